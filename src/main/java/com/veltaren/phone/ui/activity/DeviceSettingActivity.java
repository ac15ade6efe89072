/*
 * Shows the settings screen for one device, identified by the serial number in the launch intent.
 * initView reads the intent extras and finds the containers, and initData relies on serialNo being
 * set there. initData takes the device from the local database, then asks the server for its
 * settings. On success it copies some fields onto that device, saves it, and builds rows of
 * setting views from the config for the device's type. The title bar's right button opens a device
 * fragment that slides up over the settings, and the back key slides that fragment away before it
 * leaves the screen.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.entity.DeviceBaseConfigInfo;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.setting.DeviceSettingArea;
import com.veltaren.phone.widget.setting.DeviceSettingBinding;
import com.veltaren.phone.widget.setting.DeviceSettingCodeMatching;
import com.veltaren.phone.widget.setting.DeviceSettingCodeMotorReverse;
import com.veltaren.phone.widget.setting.DeviceSettingCommon;
import com.veltaren.phone.widget.setting.DeviceSettingCoor;
import com.veltaren.phone.widget.setting.DeviceSettingDimmingCycle;
import com.veltaren.phone.widget.setting.DeviceSettingFeedBack;
import com.veltaren.phone.widget.setting.DeviceSettingIcon;
import com.veltaren.phone.widget.setting.DeviceSettingKeyChange;
import com.veltaren.phone.widget.setting.DeviceSettingKeyStudy;
import com.veltaren.phone.widget.setting.DeviceSettingModifyKeyName;
import com.veltaren.phone.widget.setting.DeviceSettingName;
import com.veltaren.phone.widget.setting.DeviceSettingPanelLock;
import com.veltaren.phone.widget.setting.DeviceSettingSensitivity;
import com.veltaren.phone.widget.setting.DeviceSettingShare;
import com.veltaren.phone.widget.setting.DeviceSettingShowInMainView;
import com.veltaren.phone.widget.setting.DeviceSettingTODO;
import com.veltaren.phone.widget.setting.DeviceSettingTriggerMode;
import com.veltaren.phone.widget.setting.DeviceSettingUpgrade;
import com.veltaren.phone.widget.setting.SettingAreaView;
import com.veltaren.phone.widget.setting.SettingDeleteBtn;
import com.veltaren.phone.widget.setting.SettingStopBtn;

import app.db.manager.DeviceDbManager;
import device.storage.DeviceConfigLoader;
import app.device.text.DeviceCategory;
import app.device.text.DeviceStatusFormatter;
import com.veltaren.phone.aop.Logged;

import java.util.List;

import okhttp3.Call;

/**
 *
 *    desc   : 设备设置界面
 */
public final class DeviceSettingActivity extends AppActivity {

    /**
     * Set from the intent extra, and forced to true in initData for body-induction and
     * presence-induction devices. While it is true, updateDisableState never changes the right
     * button.
     */
    private boolean needHideRightBtn = false;
    private String serialNo;
    /**
     * Loaded from the database in initData and then updated in place by the server reply. Every
     * setting view gets this same instance.
     */
    private DeviceBean device;
    private FragmentManager fragmentManager;
    /**
     * The fragment currently added to device_view_container. hideDeviceFragment reads it again by
     * tag, and the hide animation's end listener removes whatever it holds at that moment.
     */
    private Fragment fragment;
    private View deviceViewContainer;
    private ViewGroup settingContainer;

    /**
     * startActivity from a context that is not an Activity, such as an application context, needs
     * FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
     */
    public static void launch(Context context, String serialNo) {
        Intent intent = new Intent(context, DeviceSettingActivity.class);
        intent.putExtra("serialNo", serialNo);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as launch, but also passes the flag that keeps the title bar's right button hidden.
     */
    public static void launchWithHiddenRightBtn(Context context, String serialNo, boolean needHideRightBtn) {
        Intent intent = new Intent(context, DeviceSettingActivity.class);
        intent.putExtra("serialNo", serialNo);
        intent.putExtra("needHideRightBtn", needHideRightBtn);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Logged
    public static void start(Context context, String serialNo) {
        launch(context, serialNo);
    }

    @Logged
    public static void start(Context context, String serialNo, boolean needHideRightBtn) {
        launchWithHiddenRightBtn(context, serialNo, needHideRightBtn);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_setting;
    }

    @Override
    public void initView() {
        serialNo = getString("serialNo");
        // Defaults to false when the extra is missing, as it is for intents built by launch().
        needHideRightBtn = getBoolean("needHideRightBtn", false);
        this.settingContainer = findViewById(R.id.content);
        this.deviceViewContainer = findViewById(R.id.device_view_container);
        if (needHideRightBtn) {
            getTitleBar().getRightView().setVisibility(View.GONE);
        } else {
            getTitleBar().getRightView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        device = DeviceDbManager.getInstance(getContext()).getDeviceBySerialNo(serialNo);
        // Induction-type devices never show the right button. The flag is set as well, so
        // updateDisableState does not make the button visible again.
        if (this.device.getEnvironmentType() == DeviceBean.ENVIRONMENT_TYPE_HUMAN_BODY_INDUCTION || this.device.getEnvironmentType() == DeviceBean.ENVIRONMENT_TYPE_HUMAN_PRESENCE_INDUCTION) {
            getTitleBar().getRightView().setVisibility(View.GONE);
            needHideRightBtn = true;
        }
        loadDeviceSettings();
    }

    /**
     * The start, fail and end overrides only call super. Only a successful reply rebuilds the
     * rows, so after a failure the container keeps its layout contents.
     */
    private void loadDeviceSettings() {
        LLHttpManager.getDeviceSettings(this, serialNo, new HttpCallback<HttpData<DeviceBean>>(this) {

            @Override
            public void onStart(Call call) {
                super.onStart(call);
            }

            @Override
            public void onSucceed(HttpData<DeviceBean> result) {
                super.onSucceed(result);
                DeviceBean newDevice = result.getData();
                // Only these fields are copied. Fields such as type, product model and disable
                // state keep their database values, and bindSettings reads those.
                device.setName(newDevice.getName());
                device.setImageUrl(newDevice.getImageUrl());
                device.setFloorName(newDevice.getFloorName());
                device.setFloorSerilaNo(newDevice.getFloorSerilaNo());
                device.setRoomName(newDevice.getRoomName());
                device.setRoomSerialNo(newDevice.getRoomSerialNo());
                device.setIsFavourite(newDevice.getIsFavourite());
                device.setStateData(newDevice.getStateData());
                // Saved before bindSettings, so the views built from the bean match what is
                // stored.
                DeviceDbManager.getInstance(DeviceSettingActivity.this.getContext()).saveDevice(device);
                bindSettings();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
            }
        });
    }

    /**
     * Returns early, without touching the container, when the device or its type's config is
     * missing. The container is cleared first, so calling this again does not duplicate rows.
     * Example: setting data [[Name, Icon], [Share]] gives two areas, one with two rows and one
     * with one, then the stop button, plus a delete button for a wall switch.
     */
    private void bindSettings() {
        if (device == null) return;
        DeviceBaseConfigInfo configInfo = DeviceConfigLoader.loadDeviceConfig(this, device.getDeviceType(), DeviceBaseConfigInfo.class);
        if (configInfo == null) return;
        List<List<String>> settingData = configInfo.getSettingData();
        settingContainer.removeAllViews();
        for (List<String> settings : settingData) {
            // create a new setting area each time
            SettingAreaView deviceSettingAreaView = new SettingAreaView(this);
            for (String settingName : settings) {
                // Product models "0x0008" and "0x0005" skip the dimming-cycle row even when the
                // config lists it.
                if (("0x0008".equals(device.getProductModel()) || "0x0005".equals(device.getProductModel())) && "Device_Setting_DimmingCycle".equals(settingName)) {
                    continue;
                }
                View settingView = createSettingView(settingName);
                deviceSettingAreaView.addView(settingView);
            }
            settingContainer.addView(deviceSettingAreaView);
        }
        // add delete and stop buttons to the final
        SettingStopBtn btnStopStartUsing = new SettingStopBtn(this, device);
        settingContainer.addView(btnStopStartUsing);

        if (DeviceCategory.WALL_SWITCH.stringType.equals(device.getType())) {
            SettingDeleteBtn btnDelete = new SettingDeleteBtn(this, device);
            settingContainer.addView(btnDelete);
        }
        // Runs after the loop so the ShowInMainView row, created during the loop, reflects the
        // device's disabled state.
        updateDisableState();
    }

    /**
     * Kept so updateDisableState can show or hide it. It stays null when the config has no such
     * row, and updateDisableState checks for that.
     */
    private DeviceSettingShowInMainView showInMainView;

    /**
     * Hides the show-in-main-view row and the right button while the device is disabled, and shows
     * them otherwise. The right button is changed only when needHideRightBtn is false.
     */
    public void updateDisableState() {
        if (device.getIsDisable()) {
            if (showInMainView != null)
                showInMainView.setVisibility(View.GONE);
        } else {
            if (showInMainView != null)
                showInMainView.setVisibility(View.VISIBLE);
        }
        if (!needHideRightBtn)
            getTitleBar().getRightView().setVisibility(device.getIsDisable() ? View.GONE : View.VISIBLE);
    }

    /**
     * Maps a config setting name to its row view. Any name that no branch returns for gets a
     * DeviceSettingTODO row carrying that name.
     */
    private View createSettingView(String settingName) {
        if ("Device_Setting_Name".equals(settingName)) {
            return new DeviceSettingName(this, device);
        } else if ("Device_Setting_Icon".equals(settingName)) {
            return new DeviceSettingIcon(this, device);
        } else if ("Device_Setting_Area".equals(settingName)) {
            return new DeviceSettingArea(this, device);
        } else if ("Device_Setting_Common".equals(settingName)) {
            return new DeviceSettingCommon(this, device);
        } else if ("Device_Setting_ShowInMainView".equals(settingName)) {
            // Stored in the field as well as returned, so updateDisableState can reach this row
            // later.
            this.showInMainView = new DeviceSettingShowInMainView(this, device);
            return this.showInMainView;
        } else if ("Device_Setting_Coor".equals(settingName)) {
            return new DeviceSettingCoor(this, device);
        } else if ("Device_Setting_Binging".equals(settingName)) {
            return new DeviceSettingBinding(this, device);
        } else if ("Device_Setting_FeedBack".equals(settingName)) {
            return new DeviceSettingFeedBack(this, device);
        } else if ("Device_Setting_Share".equals(settingName)) {
            return new DeviceSettingShare(this, device, getString(R.string.device_share));
        } else if ("Device_Setting_KeyChange".equals(settingName)) {
            return new DeviceSettingKeyChange(this, device, getString(R.string.key_change));
        } else if ("Device_Setting_InfraredStudy".equals(settingName)) {
            return new DeviceSettingKeyStudy(this, device, getString(R.string.key_study));
        } else if ("Device_Setting_CodeMatching".equals(settingName)) {
            return new DeviceSettingCodeMatching(this, device, getString(R.string.code_matching));
        } else if ("Device_Setting_MotorReverse".equals(settingName)) {
            return new DeviceSettingCodeMotorReverse(this, device, getString(R.string.motor_reverse));
        } else if ("Device_Setting_DimmingCycle".equals(settingName)) {
            return new DeviceSettingDimmingCycle(this, device, getString(R.string.dimming_cycle));
        } else if ("Device_Setting_KeyName".equals(settingName)) {
            return new DeviceSettingModifyKeyName(this, device, getString(R.string.modify_key_name));
        } else if ("Device_Setting_Update".equals(settingName)) {
            return new DeviceSettingUpgrade(this, device);
        } else if ("Device_Setting_PanelLock".equals(settingName)) {
            return new DeviceSettingPanelLock(this, device);
        } else if ("Device_Setting_Sensitivity".equals(settingName)) {
            return new DeviceSettingSensitivity(this, device, getString(R.string.sensitivity));
        } else if ("Device_Setting_Triggered".equals(settingName)) {
            return new DeviceSettingTriggerMode(this, device);
        } else if ("Device_Setting_Sensitivity_Range".equals(settingName)) {

        }
        return new DeviceSettingTODO(this, device, settingName);
    }

    @Override
    public void onRightClick(View view) {
        Fragment fragment = DeviceStatusFormatter.createDeviceFragment(device, 2);
        showFragment(fragment);
    }

    /**
     * Removes any earlier fragment and adds the new one under the tag "device_view" in one
     * transaction. The commit runs at once, so the fragment's view is already in content_view when
     * the first child is looked up and slid in.
     */
    public void showFragment(Fragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (this.fragment != null && this.fragment.isAdded()) {
            transaction.remove(this.fragment);
        }
        this.fragment = fragment;
        transaction.add(R.id.device_view_container, fragment, "device_view");
        // commitNowAllowingStateLoss runs the transaction synchronously and does not throw if
        // state was already saved.
        transaction.commitNowAllowingStateLoss();

        deviceViewContainer.setVisibility(View.VISIBLE);
        ViewGroup contentView = deviceViewContainer.findViewById(R.id.content_view);
        if (contentView.getChildCount() > 0) {
            View view = contentView.getChildAt(0);
            showDeviceView(view);
        }
    }

    /**
     * Returns true only when a tagged fragment exists and content_view has a child to animate. The
     * actual removal happens when the hide animation ends. Returning false lets onBackPressed fall
     * through to the default.
     */
    public boolean hideDeviceFragment() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // Reads the fragment again from the manager, so the end listener removes the fragment that
        // is actually attached.
        fragment =  fragmentManager.findFragmentByTag("device_view");
        if (fragment != null) {
            ViewGroup contentView = deviceViewContainer.findViewById(R.id.content_view);
            if (contentView.getChildCount() > 0) {
                View view = contentView.getChildAt(0);
                hideDeviceView(view);
                return true;
            }
        }
        return false;
    }

    /**
     * Both animations are created on first use and reused afterwards.
     */
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;

    private void showDeviceView(View deviceView) {
        if (showAnimation == null) {
            // Y moves from one full own height below (1f relative to self) to the resting place,
            // over 300 ms.
            showAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f);
            showAnimation.setDuration(300);
            showAnimation.setInterpolator(new FastOutSlowInInterpolator());
        }
        deviceView.setVisibility(View.VISIBLE);
        deviceView.startAnimation(showAnimation);
    }

    private void hideDeviceView(View deviceView) {
        if (hideAnimation == null) {
            // The reverse of the show animation: from the resting place down by one own height.
            hideAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f);
            hideAnimation.setDuration(300);
            hideAnimation.setInterpolator(new FastOutSlowInInterpolator());
            // The listener is attached only once, when the animation is created. It reads
            // fragmentManager and fragment when the animation ends, so it removes whichever
            // fragment is current at that time.
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (fragment != null && fragment.isAdded()) {
                        transaction.remove(fragment);
                    }
                    transaction.commitNowAllowingStateLoss();
                    // Hidden after the removal so the empty container stops covering the settings.
                    deviceViewContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        deviceView.startAnimation(hideAnimation);
    }

    @Override
    public void onBackPressed() {
        // The first back press only dismisses an open device view. The screen closes only when
        // there is nothing to hide.
        boolean wasHide = hideDeviceFragment();
        if (wasHide) return;
        super.onBackPressed();
    }
}
