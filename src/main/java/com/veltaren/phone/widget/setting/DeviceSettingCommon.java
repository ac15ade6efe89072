/*
 * A settings row whose switch marks one device as a favourite. The constructor inflates the
 * layout, pads the row and sets the switch from the device bean's flag. Clicking the switch sends
 * its current checked state to the server for that one device serial number. On a confirmed
 * success the bean and the local database are updated and three events are posted. On a request
 * failure the switch goes back to the bean's flag, so the bean holds the last value the server
 * accepted.
 */
package com.veltaren.phone.widget.setting;

import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.widget.view.SwitchButton;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.event.DeviceChangeEvent;
import com.veltaren.phone.event.RefreshDeviceEvent;
import com.veltaren.phone.event.UpdateFavouriteEvent;

import com.hjq.http.listener.HttpCallback;
import app.db.manager.DeviceDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DeviceSettingCommon extends LinearLayout {
    private AppActivity activity;
    private DeviceBean device;

    public ImageView icon;
    private final SwitchButton switchButton;

    public DeviceSettingCommon(AppActivity context, DeviceBean deviceBean) {
        this(context, deviceBean, null);
    }

    public DeviceSettingCommon(AppActivity context, DeviceBean deviceBean, @Nullable AttributeSet attrs) {
        this(context, deviceBean, attrs, 0);
    }

    public DeviceSettingCommon(AppActivity context, DeviceBean deviceBean, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, deviceBean, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor ends here. The AppActivity is kept because the HTTP callback, the
     * toast and the database lookup in postFavourite all need it.
     */
    public DeviceSettingCommon(AppActivity context, DeviceBean deviceBean, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        activity = context;
        device = deviceBean;
        LayoutInflater.from(getContext()).inflate(R.layout.device_setting_common, this, true);

        int dp_16 = getResources().getDimensionPixelSize(R.dimen.dp_16);
        int dp_14 = getResources().getDimensionPixelSize(R.dimen.dp_14);
        setPadding(dp_16, dp_14, dp_16, dp_14);
        setGravity(Gravity.CENTER_VERTICAL);


        switchButton = findViewById(R.id.btn_set_common_switch);
        // Only the click listener below sends a request. Setting the checked state here and in
        // onFail only changes what the switch shows.
        switchButton.setChecked(device.getIsFavourite());
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                postFavourite();
            }
        });
    }


    private void postFavourite() {
        Map<String, Object> data = new HashMap<>();
        // The value sent is whatever the switch shows when the click is handled. The callbacks
        // reuse this captured value, not a fresh read of the switch.
        boolean isFavourite = switchButton.isChecked();
        data.put("isFavourite", isFavourite);

        // The server takes a list of serial numbers, but this row always sends exactly one. The
        // same list is reused for the database write.
        List<String> selectedSerialNos = new ArrayList<>();
        selectedSerialNos.add(device.getDeviceSerialNo());
        data.put("deviceSerialNoList", selectedSerialNos);
        LLHttpManager.deviceIsFavourite(activity, data, new HttpCallback<HttpData<Void>>(activity) {
            @Override
            public void onSucceed(@NonNull HttpData<Void> result) {
                if (result.isRequestSucceed()){
                    // This flag is true only when the confirmed value differs from the bean. For
                    // example, if the bean is false and the request sent true, it is true. Sending
                    // the value the bean already holds gives false.
                    boolean needUpdateFavourite = false;
                    // Compared against the bean's flag before the database write; the bean is
                    // then updated, so a later toggle compares against the current value.
                    if (isFavourite != device.getIsFavourite()){
                        needUpdateFavourite = true;
                    }
                    device.setIsFavourite(isFavourite);
                    DeviceDbManager.getInstance(DeviceSettingCommon.this.getContext()).setFavouriteBatch(isFavourite, selectedSerialNos);
                    activity.toast(R.string.set_success);
                    EventBus.getDefault().post(new RefreshDeviceEvent(device.getRoomSerialNo(), needUpdateFavourite));
                    EventBus.getDefault().post(new DeviceChangeEvent(device.getRoomSerialNo(), device.getDeviceSerialNo(), needUpdateFavourite));
                    // The favourite state is passed as a number: 1 means it is now a favourite and
                    // 2 means it is not.
                    EventBus.getDefault().post(new UpdateFavouriteEvent(isFavourite?1:2));

                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                // Nothing has changed the bean since the click, so this puts the switch back to
                // the last confirmed state.
                switchButton.setChecked(device.getIsFavourite());

            }
        });
    }
}
