/*
 * Shared base for device control panels: holds the device bean that subclasses read and change,
 * binds its name and room display name, and keeps the panel in step with EventBus events about
 * that device. A host sets the device with loadDevice and the entry type with setEnterType before
 * the view is built; after re-creation the device is reloaded by the serial number saved in
 * onSaveInstanceState. initView registers for events and onDestroyView unregisters. Both event
 * handlers re-read the device from DeviceDbManager, then refresh through refreshData or remove the
 * panel when the device is gone, disabled or, on HomeActivity, not marked for the home page.
 */
package app.device.control.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.event.DeviceChangeEvent;
import com.veltaren.phone.event.DeviceKeyChangeEvent;
import com.veltaren.phone.event.DeviceLocalChangeEvent;
import com.veltaren.phone.ui.activity.DeviceSettingActivity;
import com.veltaren.phone.ui.activity.HomeActivity;
import com.veltaren.phone.ui.activity.LoadDeviceActivity;

import app.db.manager.DeviceDbManager;
import app.db.manager.RoomDBManager;

import com.veltaren.phone.base.AppFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class DeviceBaseFragment extends AppFragment<AppActivity> {

    /**
     * Subclasses nest their field map under this key, giving for example {"status":
     * {"temperature": 26}}.
     */
    public static final String STATUS_KEY = "status";

    /**
     * Only the value 1 shows the settings button; any other value, including the default 0, hides
     * it.
     */
    private int enterType;

    public DeviceBean device;
    public TextView nameText;
    public TextView roomText;
    public ImageView settingButton;

    private FragmentManager fragmentManager;

    /**
     * The settings button opens device settings; a tap on the content view asks the host activity,
     * by its type, to close the panel.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_setting) {
                DeviceSettingActivity.start(getContext(), device.getDeviceSerialNo(), true);
            } else if (id == R.id.content_view) {
                if (getAttachActivity() instanceof HomeActivity) {
                    ((HomeActivity)getAttachActivity()).dismissDeviceView();
                } else if (getAttachActivity() instanceof DeviceSettingActivity) {
                    ((DeviceSettingActivity) getAttachActivity()).hideDeviceFragment();
                } else if (getAttachActivity() instanceof LoadDeviceActivity) {
                    ((LoadDeviceActivity) getAttachActivity()).dismissDeviceFragment();
                }
            }
        }
    };

    @Override
    public abstract int getLayoutId();

    @Override
    public void initView() {
        // Paired with the unregister in onDestroyView so events reach the panel only while its
        // view exists.
        EventBus.getDefault().register(this);
        View contentView = findViewById(R.id.content_view);
        nameText = findViewById(R.id.tv_device_name);
        roomText = findViewById(R.id.tv_floor_room);
        settingButton = findViewById(R.id.btn_setting);

        contentView.setOnClickListener(clickListener);
        if (enterType == 1)  {
            settingButton.setVisibility(View.VISIBLE);
            settingButton.setOnClickListener(clickListener);
        } else {
            settingButton.setVisibility(View.GONE);
        }
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reloads the device by serial number after re-creation. A device deleted in the meantime
        // leaves device null, and onViewCreated then closes the panel.
        if (savedInstanceState != null) {
            String serialNo = savedInstanceState.getString("deviceSerialNo");
            device = DeviceDbManager.getInstance(getContext()).getDeviceOrNull(serialNo);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (device == null) {
            // A panel without a device removes itself; the state-loss commit lets this run even
            // after the host has saved its state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Must run before the view is created, or onViewCreated finds device null and removes the
     * panel.
     */
    public void loadDevice(String serialNo) {
        device = DeviceDbManager.getInstance(getContext()).getDeviceBySerialNo(serialNo);
    }

    private void updateDevice(DeviceBean deviceBean) {
        // Replaces the device and repaints only when the type differs or deviceEquals reports a
        // status difference; an event with identical status keeps the current object.
        if (!device.getDeviceType().equals(deviceBean.getDeviceType()) || !device.getStateData().getStatus().deviceEquals(deviceBean.getStateData().getStatus())) {
            device = deviceBean;
            refreshData();
        }
    }

    public void refreshData() {
        bindDeviceInfo();
    }

    private void bindDeviceInfo() {
        nameText.setText(device.getName());
        roomText.setText(RoomDBManager.getInstance(getContext()).getRoomDisplayName(device.getRoomSerialNo()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChangeEvent(DeviceChangeEvent event) {
        // Events for other devices are ignored.
        if (device.getDeviceSerialNo().equals(event.deviceSerialNo)) {
            DeviceBean newDevice = DeviceDbManager.getInstance(getContext()).getDeviceOrNull(device.getDeviceSerialNo());
            if (newDevice != null && !newDevice.getIsDisable()) { // 判断是否禁用
                if (getAttachActivity() != null) {
                    if (getAttachActivity() instanceof HomeActivity) {
                        // On the home screen a device no longer marked for the home page closes
                        // its panel instead of updating.
                        if (newDevice.getIsHomePage()) { // 判断是不是需要显示在首页
                            updateDevice(newDevice);
                        } else {
                            removeFragment(this); // 取消绑定的Fragment
                        }
                    } else {
                        updateDevice(newDevice);
                    }
                }
            } else {
                if (getAttachActivity() != null) {
                    removeFragment(this); // 取消绑定的Fragment
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceKeyChangeEvent(DeviceKeyChangeEvent event) {
        if (device.getDeviceSerialNo().equals(event.deviceSerialNo)) {
            // Unlike onDeviceChangeEvent, the device is replaced unconditionally and refreshData
            // runs without a status comparison.
            device = DeviceDbManager.getInstance(getContext()).getDeviceOrNull(device.getDeviceSerialNo());
            if (device == null || device.getIsDisable()) {
                if (getAttachActivity() != null) {
                    removeFragment(this);
                }
            }  else {
                if (getAttachActivity() != null) {
                    if (getAttachActivity() instanceof HomeActivity) {
                        if (device.getIsHomePage()) {
                            refreshData();
                        } else {
                            // 关闭设备控制
                            removeFragment(this);
                        }
                    } else {
                        refreshData();
                    }
                }
            }
        }
    }

    /**
     * 发送本地通知
     */
    public void notifyLocalChange() {
        // Posts nothing when hosted by HomeActivity.
        if (!(getAttachActivity() instanceof HomeActivity)) {
            EventBus.getDefault().post(new DeviceLocalChangeEvent(device.getRoomSerialNo(), device.getDeviceSerialNo(), device.getIsFavourite()));
        }
    }

    private void removeFragment(DeviceBaseFragment deviceControlFragment) {
        // The activity's fragment manager is fetched lazily and kept for later removals.
        if (fragmentManager == null) {
            fragmentManager = getAttachActivity().getSupportFragmentManager();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (deviceControlFragment != null && deviceControlFragment.isAdded()) {
            ft.remove(deviceControlFragment);
        }
        // Commits synchronously, so the panel is gone before the event handler returns; a fragment
        // not added gives an empty transaction.
        ft.commitNowAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the key onCreate reads back.
        if (device != null) {
            savedInstanceState.putString("deviceSerialNo", device.getDeviceSerialNo());
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
