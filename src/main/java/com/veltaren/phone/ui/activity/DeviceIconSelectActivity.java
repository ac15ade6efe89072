/*
 * Shows a three-column grid of icon resource names suited to the device's category or type, both
 * passed as intent extras. The grid preselects the "selectIcon" extra when one is given. Pressing
 * the right title button returns the adapter's selected icon in the "DATA" extra with RESULT_OK
 * and closes the screen. The category ("type") is tested before the device type, so a category
 * match decides the icon set whatever the device type is.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import app.device.text.DeviceCategory;
import app.device.text.DeviceType;
import app.ui.adapter.IconSelectAdapter;

import com.hjq.base.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class DeviceIconSelectActivity extends AppActivity {

    private RecyclerView iconList;
    private IconSelectAdapter iconAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_icon_select;
    }

    @Override
    public void initView() {

        iconList = findViewById(R.id.image_list);
        iconList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Each cell's width is the screen width minus the list's horizontal padding, divided by
        // three with integer division. For example, 1080 minus 24 and 24 gives 1032, so each cell
        // is 344. A width of 1000 gives 333, and the remainder of 1 is dropped.
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        int imageListWidth = screenWidth - iconList.getPaddingLeft() - iconList.getPaddingRight();
        iconList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The selection callback does nothing, because the choice is read from the adapter only
        // when the right button is pressed.
        iconAdapter = new IconSelectAdapter(imageListWidth / 3, IconSelectAdapter.TYPE_RESOURCE) {
            @Override
            public void onIconSelected(String mSelectedIcon) {
            }
        };
        iconList.setAdapter(iconAdapter);

        // An empty or missing extra leaves the adapter's own default selection untouched.
        String selectIcon = getIntent().getStringExtra("selectIcon");
        if (!TextUtils.isEmpty(selectIcon)) {
            iconAdapter.setSelectedIcon(selectIcon);
        }
    }

    @Override
    public void onRightClick(View view) {
        Intent intent = new Intent();
        // Returns the adapter's current selection, which may be the preselected icon if the user
        // changed nothing.
        intent.putExtra("DATA", iconAdapter.getSelectedIcon());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void initData() {
        String type = getIntent().getStringExtra("type");
        String deviceType = getIntent().getStringExtra("deviceType");
        // Both extras must be non-empty, even though the first five branches test only the
        // category. A missing device type therefore leaves the grid empty, even for a known
        // category.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(deviceType)) return;
        String[] iconNames = null;
        // The three wireless and infrared categories share the same six icons. The four light
        // types share seven, the two curtain types share five, and each sensor, heating and
        // fresh-air type has a single icon.
        if (type.equals(DeviceCategory.AIRCONDITIONER.stringType)) {
            iconNames = new String[]{"icon_device_airconditioner", "icon_device_verticalair"};
        } else if (type.equals(DeviceCategory.WALL_SWITCH.stringType)) {
            iconNames = new String[]{"icon_device_panelswitch"};
        } else if (type.equals(DeviceCategory.WIRELESS_433.stringType)) {
            iconNames = new String[]{"icon_device_infrared_airconditioner", "icon_device_infrared_curtain", "icon_device_infrared_freshair", "icon_device_infrared_other", "icon_device_infrared_remotecontrol", "icon_device_infrared_television"};
        } else if (type.equals(DeviceCategory.WIRELESS_315.stringType)) {
            iconNames = new String[]{"icon_device_infrared_airconditioner", "icon_device_infrared_curtain", "icon_device_infrared_freshair", "icon_device_infrared_other", "icon_device_infrared_remotecontrol", "icon_device_infrared_television"};
        } else if (type.equals(DeviceCategory.INFRARED.stringType)) {
            iconNames = new String[]{"icon_device_infrared_airconditioner", "icon_device_infrared_curtain", "icon_device_infrared_freshair", "icon_device_infrared_other", "icon_device_infrared_remotecontrol", "icon_device_infrared_television"};
        } else if (deviceType.equals(DeviceType.SWITCH.stringType)) {
            iconNames = new String[]{"icon_device_light", "icon_device_light_chandelier", "icon_device_light_desklamp", "icon_device_light_spotlight", "icon_device_light_walllamp", "icon_device_light_downlight", "icon_device_light_lightstrip"};
        } else if (deviceType.equals(DeviceType.ADJUST_LIGHT.stringType)) {
            iconNames = new String[]{"icon_device_light", "icon_device_light_chandelier", "icon_device_light_desklamp", "icon_device_light_spotlight", "icon_device_light_walllamp", "icon_device_light_downlight", "icon_device_light_lightstrip"};
        } else if (deviceType.equals(DeviceType.ADJUST_COLOR.stringType)) {
            iconNames = new String[]{"icon_device_light", "icon_device_light_chandelier", "icon_device_light_desklamp", "icon_device_light_spotlight", "icon_device_light_walllamp", "icon_device_light_downlight", "icon_device_light_lightstrip"};
        } else if (deviceType.equals(DeviceType.TCT_DL.stringType)) {
            iconNames = new String[]{"icon_device_light", "icon_device_light_chandelier", "icon_device_light_desklamp", "icon_device_light_spotlight", "icon_device_light_walllamp", "icon_device_light_downlight", "icon_device_light_lightstrip"};
        } else if (deviceType.equals(DeviceType.ROLLER_SHUTTER.stringType)) {
            iconNames = new String[]{"icon_device_curtain", "icon_device_curtain_left", "icon_device_curtain_right", "icon_device_jalousie", "icon_device_rollerblind"};
        } else if (deviceType.equals(DeviceType.WINDOW_CURTAINS.stringType)) {
            iconNames = new String[]{"icon_device_curtain", "icon_device_curtain_left", "icon_device_curtain_right", "icon_device_jalousie", "icon_device_rollerblind"};
        } else if (deviceType.equals(DeviceType.HAILIN_FLOOR_HEATING.stringType)) {
            iconNames = new String[]{"icon_device_floorheating"};
        } else if (deviceType.equals(DeviceType.YILIN_FLOOR_HEATING.stringType)) {
            iconNames = new String[]{"icon_device_floorheating"};
        } else if (deviceType.equals(DeviceType.LANSHE_FRESHAIR.stringType)) {
            iconNames = new String[]{"icon_device_freshair"};
        } else if (deviceType.equals(DeviceType.HUODESENG_FRESHAIR.stringType)) {
            iconNames = new String[]{"icon_device_freshair"};
        } else if (deviceType.equals(DeviceType.HUMAN_BODY_SENSOR.stringType)) {
            iconNames = new String[]{"icon_device_humanbodyinduction"};
        } else if (deviceType.equals(DeviceType.HUMAN_BODY_SENSOR2.stringType)) {
            iconNames = new String[]{"icon_device_humanbodyinduction"};
        } else if (deviceType.equals(DeviceType.HUMAN_BODY_SENSOR_RADAR.stringType)) {
            iconNames = new String[]{"icon_device_humanbodyinduction"};
        }

        // Device types without a dedicated icon set leave the list empty
        if (iconNames != null) {
            // Copies the names into a resizable ArrayList, because Arrays.asList alone returns a
            // fixed-size view backed by the array.
            ArrayList<String> iconArray = new ArrayList<>(Arrays.asList(iconNames));
            iconAdapter.setList(iconArray);
        }
    }
}
