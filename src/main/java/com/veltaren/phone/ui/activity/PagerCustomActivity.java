/*
 * Lets the user view and change interface customization: the outdoor environment data and push
 * banner switches, room-or-device sorting and the scene recommendation switch, and it opens the
 * theme switching screen. initData fetches the server's customization setting into
 * interfaceCustomization, and syncViewsWithSetting mirrors it onto the switches and check boxes.
 * Clicks on server-backed controls edit that object, record which one changed in changedSetting
 * and call saveSetting, which uploads it, stores it in the application-wide settings and posts the
 * matching refresh event. The scene recommendation switch is kept only in local preferences.
 */
package com.veltaren.phone.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.view.SwitchButton;
import com.veltaren.api.entity.SettingBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.RefreshHomeDeviceSortSettingEvent;
import com.veltaren.phone.event.RefreshHomeWeatherSettingEvent;
import com.veltaren.phone.event.RefreshPushBannerSettingEvent;
import com.veltaren.phone.event.RefreshRecommendSceneSwitchEvent;

import device.storage.ThemeConfig;
import app.scene.support.SpUtils;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

public final class PagerCustomActivity extends AppActivity {


    private SwitchButton environmentDataSwitch;
    private SwitchButton pushBannerSwitch;
    private SwitchButton sceneRecommendSwitch;
    private TextView currentStyleView;
    private CheckBox roomTypeCheckBox;
    private CheckBox deviceTypeCheckBox;
    /**
     * Holds the server-side customization. It is null until the fetch in initData succeeds, and
     * every server-backed click handler depends on it.
     */
    private SettingBean.SettingDTO.InterfaceCustomizationDTO interfaceCustomization;
    // 1 = environment data, 2 = push banner, 3 = device sort
    private int changedSetting;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pager_custom;
    }

    @Override
    public void initView() {
        environmentDataSwitch = findViewById(R.id.switch_home_outdoor_environment_data);
        pushBannerSwitch = findViewById(R.id.switch_custom_push_banner);
        sceneRecommendSwitch = findViewById(R.id.switch_scene_recommend);
        currentStyleView = findViewById(R.id.tv_current_style);
        roomTypeCheckBox = findViewById(R.id.btn_room_type);
        deviceTypeCheckBox = findViewById(R.id.btn_device_type);
        // Restored from local preferences rather than the server, so this switch shows its state
        // even before the network fetch finishes.
        sceneRecommendSwitch.setChecked(SpUtils.getDefault().getBoolean("switchSceneRecommend"));
        setOnClickListener(R.id.switch_home_outdoor_environment_data, R.id.switch_custom_push_banner, R.id.switch_scene_recommend, R.id.btn_select_style, R.id.btn_room_type, R.id.btn_device_type);
    }

    @Override
    public void initData() {
        // Only theme ids 0, 1 and 2 get a label; any other id leaves the text view as the layout
        // defines it.
        switch (ThemeConfig.themeId) {
            case 0 ->
                    currentStyleView.setText("科技蓝");
            case 1 ->
                    currentStyleView.setText("黑金");
            case 2 ->
                    currentStyleView.setText("橙色");
            default -> {
            }
        }
        // The wait dialog opened in onStart is closed in onEnd, which runs whether the request
        // succeeds or fails.
        LLHttpManager.getInterfaceCustomizationSetting(this, new HttpCallback<HttpData<SettingBean.SettingDTO.InterfaceCustomizationDTO>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.common_loading));
            }

            @Override
            public void onSucceed(HttpData<SettingBean.SettingDTO.InterfaceCustomizationDTO> result) {
                interfaceCustomization = result.getData();
                syncViewsWithSetting();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onEnd(Call call) {
                hideWaitDialog();
            }
        });
    }

    /**
     * Pushes the loaded setting onto the controls. It is called after the initial fetch and again
     * after each successful save, so it overwrites whatever toggling the click handlers did.
     */
    private void syncViewsWithSetting() {
        if (interfaceCustomization == null) {
            return;
        }

        environmentDataSwitch.setChecked(interfaceCustomization.isEnvironmentalData());
        pushBannerSwitch.setChecked(interfaceCustomization.isPushBanner());
        // Typesetting 1 means room sorting and 2 means device sorting, and exactly one box ends up
        // checked. Any other value leaves both boxes as they were.
        switch (interfaceCustomization.getTypesetting()) {
            case 1 -> {
                roomTypeCheckBox.setChecked(true);
                deviceTypeCheckBox.setChecked(false);
            }
            case 2 -> {
                roomTypeCheckBox.setChecked(false);
                deviceTypeCheckBox.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        boolean beChecked;
        switch (view.getId()) {
            case R.id.switch_home_outdoor_environment_data -> {
                // The state read here, before the switch is flipped, is the value stored and
                // uploaded. For example, reading true sends environmentalData = true and sets the
                // switch to false; once the save succeeds, syncViewsWithSetting sets it back to
                // true.
                beChecked = environmentDataSwitch.isChecked();
                environmentDataSwitch.setChecked(!beChecked);
                // The environment, banner and typesetting branches write into
                // interfaceCustomization, so they do nothing until initData has loaded it.
                if (interfaceCustomization == null) return;
                interfaceCustomization.setEnvironmentalData(beChecked);
                changedSetting = 1;
                saveSetting();
            }
            case R.id.switch_custom_push_banner -> {
                beChecked = pushBannerSwitch.isChecked();
                pushBannerSwitch.setChecked(!beChecked);
                if (interfaceCustomization == null) return;
                interfaceCustomization.setPushBanner(beChecked);
                changedSetting = 2;
                saveSetting();
            }
            case R.id.switch_scene_recommend -> {
                // Saves the switch's current state locally and announces it by event. No request
                // is made, and this works even when interfaceCustomization is null.
                SpUtils.getDefault().putBoolean("switchSceneRecommend", sceneRecommendSwitch.isChecked());
                EventBus.getDefault().post(new RefreshRecommendSceneSwitchEvent());
            }
            case R.id.btn_select_style -> startActivity(SwitchThemeActivity.class);
            case R.id.btn_room_type -> {
                // Only the clicked box is toggled here. The other box is cleared by
                // syncViewsWithSetting once the save succeeds, because typesetting 1 then checks
                // room and unchecks device.
                roomTypeCheckBox.setChecked(!roomTypeCheckBox.isChecked());
                if (interfaceCustomization == null) return;
                interfaceCustomization.setTypesetting(1);
                changedSetting = 3;
                saveSetting();
            }
            case R.id.btn_device_type -> {
                deviceTypeCheckBox.setChecked(!deviceTypeCheckBox.isChecked());
                if (interfaceCustomization == null) return;
                interfaceCustomization.setTypesetting(2);
                changedSetting = 3;
                saveSetting();
            }
            default -> {
            }
        }
    }

    private void saveSetting() {
        // Sends the whole customization object, not just the changed field, so every field set
        // earlier is uploaded too.
        LLHttpManager.setInterfaceCustomizationSetting(this, interfaceCustomization, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.setting));
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                toast(R.string.set_success);
                // The app-wide settings may not exist yet, so an empty bean with an empty setting
                // is created before the customization is attached.
                if (AppApplication.getInstance().settings == null) {
                    AppApplication.getInstance().settings = new SettingBean();
                    AppApplication.getInstance().settings.setSetting(new SettingBean.SettingDTO());
                }
                AppApplication.getInstance().settings.getSetting().setInterfaceCustomization(interfaceCustomization);
                // changedSetting is read when the response arrives, so the event follows the last
                // click that set it. For example, a push banner save (2) posts only the push
                // banner refresh.
                switch (changedSetting) {
                    case 1 -> EventBus.getDefault().post(new RefreshHomeWeatherSettingEvent());
                    case 2 -> EventBus.getDefault().post(new RefreshPushBannerSettingEvent());
                    case 3 -> EventBus.getDefault().post(new RefreshHomeDeviceSortSettingEvent());
                }
                syncViewsWithSetting();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onEnd(Call call) {
                hideWaitDialog();
            }
        });
    }
}
