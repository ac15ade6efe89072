/*
 * Base class for the home screen's device rows. A subclass supplies the layout and decides how a
 * confirmed power change is shown. This class inflates that layout, wires the power switch and the
 * row click, and draws the name, room, online state and icon of the bound device. A switch tap
 * goes through togglePower into sendStatus, which sends the status to the server and, on success,
 * passes the new power state to onPowerChanged. setDevice must be called before any tap, since
 * every handler reads device.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.widget.view.SwitchButton;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.ui.activity.HomeActivity;

import app.db.manager.RoomDBManager;
import app.device.text.DeviceStatusFormatter;
import com.veltaren.phone.glide.GlideApp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Description: 联网设备列表项的公共实现
 */
public abstract class HomeDeviceBaseView extends ClickFrameLayout {

    /**
     * Filled in initViews. Every layout from getLayoutId must contain all six ids, because each
     * view is used later without a null check.
     */
    public SwitchButton switchButton;
    public TextView nameText;
    public TextView roomText;
    public ImageView deviceIcon;
    public TextView valueText;
    public TextView offlineText;
    /**
     * Set by setDevice and read by updateViews and by every listener.
     */
    public DeviceBean device;

    /**
     * When true, tv_value stays hidden and the room label becomes INVISIBLE instead of GONE.
     * initViews reads this flag, so it must be set before initViews runs; the big subclasses do
     * this by calling setBigView first in their initViews override.
     */
    private boolean bigView;
    /**
     * Only the value 1 shows the room name in updateViews. Constructors that take no viewType
     * leave it at 0.
     */
    private int viewType;

    public HomeDeviceBaseView(Context context) {
        this(context, null);
    }

    /**
     * initViews runs from this constructor, so a subclass override of it runs before the subclass
     * constructor body. The subclasses here declare their view fields without initializers, so the
     * values assigned during that call are kept.
     */
    public HomeDeviceBaseView(Context context, int viewType) {
        super(context, null);
        this.viewType = viewType;
        initViews();
    }

    /**
     * Used for XML inflation and by the subclasses' super(context, null) calls, which resolve here
     * because null cannot be an int; viewType stays 0.
     */
    public HomeDeviceBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 是否大视图
     */
    public void setBigView(boolean bigView) {
        this.bigView = bigView;
    }

    public void initViews() {
        // With attachToRoot true, the layout is added directly to this frame and the returned
        // rootView is this view itself, so the click listener below covers the whole row.
        View rootView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        deviceIcon = findViewById(R.id.icon_device);
        nameText = findViewById(R.id.tv_device_name);
        roomText = findViewById(R.id.tv_room);
        valueText = findViewById(R.id.tv_value);
        offlineText = findViewById(R.id.tv_offline);
        switchButton = findViewById(R.id.btn_switch);

        if (bigView) {
            valueText.setVisibility(GONE);
        } else {
            valueText.setVisibility(VISIBLE);
        }

        bindSwitchListeners();
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
            }
        });
    }

    /**
     * 绑定开关点击监听
     */
    private void bindSwitchListeners() {
        // A tap first flips the switch locally, then togglePower works out the requested power
        // from that flipped state.
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchButton.setChecked(!switchButton.isChecked());
                togglePower();
            }
        });

        // Swaps the icon between the device's on and off images when the checked state changes,
        // replacing the status image that updateViews loaded.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    GlideApp.with(deviceIcon)
                              .load(device.getOnImageUrl())
                              .into(deviceIcon);
                } else {
                    GlideApp.with(deviceIcon)
                              .load(device.getOffImageUrl())
                              .into(deviceIcon);
                }
            }
        });
    }

    /**
     * 打开控制电器控制页面
     */
    public void openDetail() {
        ((HomeActivity) getContext()).showDeviceView(this, DeviceStatusFormatter.createDeviceFragment(device, 1));
    }

    /**
     * 电器通电或断电：设备基础状态更新，使用电源控制，即“power”
     */
    public void togglePower() {
        // The click handler has already flipped the switch. If it now reads unchecked, power is 1;
        // if it reads checked, power is 0.
        int power = !switchButton.isChecked() ? 1 : 0;
        Map<String, Object> option = new HashMap<>();
        option.put("power", power);
        sendStatus(option);
    }

    /**
     * 电器通电或断电：网络请求，更新电器状态
     */
    public void sendStatus(Map<String, Object> option) {
        // Wraps the option under "status", so togglePower's {power: 1} is sent as {status: {power:
        // 1}} for the device's serial number.
        Map<String, Object> statusMap = new HashMap<>();
        statusMap.put("status", option);
        // The context is cast to LifecycleOwner, so the row must be hosted by such an activity;
        // openDetail likewise requires a HomeActivity.
        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), statusMap, new HttpCallback<HttpData<Void>>(null) {
            @Override
            public void onStart(Call call) {
                // The wait dialog appears only when the host is an AppActivity; onEnd hides it
                // under the same check.
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> data) {
                // 修改本地成功
                int power = (int) option.get("power");
                // Uses the power this request sent, not anything from the reply, so option must
                // hold an Integer under "power". Every caller shown puts one there.
                onPowerChanged(power == 1);
            }

            @Override
            public void onFail(Exception e) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ToastUtils.show(R.string.exec_failure);
                }
            }

            @Override
            public void onEnd(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).hideWaitDialog();
                }
            }
        });

    }

    /**
     * 重置电器设备数据，并更新视图
     */
    public void setDevice(DeviceBean device) {
        // Rebinding calls refresh, so subclasses that override refresh redraw their own state for
        // the new device.
        this.device = device;
        refresh();
    }

    /**
     * 数据刷新
     */
    public void refresh() {
        updateViews();
    }

    private void updateViews() {
        // 设备名称
        nameText.setText(device.getName());
        // 开关视图
        if ("0".equals(device.getMainControlType())) {
            // Only main control type "0" shows the switch. Other types use INVISIBLE, so the
            // switch still takes up its space in the row.
            switchButton.setVisibility(VISIBLE);
        } else {
            switchButton.setVisibility(INVISIBLE);
        }
        // 在线状态视图
        if (device.getIsOnline()) {
            // When online, the offline label is hidden. In small rows tv_value takes its place;
            // big rows leave tv_value hidden.
            offlineText.setVisibility(GONE);
            if (!bigView) {
                valueText.setVisibility(VISIBLE);
            }
        } else {
            offlineText.setVisibility(VISIBLE);
            if (!bigView) {
                valueText.setVisibility(GONE);
            }
        }
        // 设备所属房间
        LinearLayout.LayoutParams tvRoomLayoutParams = (LinearLayout.LayoutParams) roomText.getLayoutParams();
        // viewType 1 shows the room's display name with a 4dp right margin. Any other type clears
        // the text; big rows keep its space with no margin, small rows remove it.
        if (this.viewType == 1) {
            roomText.setVisibility(View.VISIBLE);
            tvRoomLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_4);
            roomText.setText(RoomDBManager.getInstance(getContext()).getRoomDisplayName(device.getRoomSerialNo()));
        } else {
            roomText.setText(null);
            if (bigView) {
                roomText.setVisibility(View.INVISIBLE);
                tvRoomLayoutParams.rightMargin = 0;
            } else {
                roomText.setVisibility(View.GONE);
            }
        }
        // 设备图标
        GlideApp.with(getContext())
                  .load(device.getStatusImageUrl())
                  .into(deviceIcon);
    }

    /**
     * Called from the base constructor through initViews, so an implementation must not depend on
     * subclass fields.
     */
    public abstract int getLayoutId();

    /**
     * Called only after the server has accepted a power request, with true when the power sent was
     * 1.
     */
    public abstract void onPowerChanged(boolean isOpen);
}
