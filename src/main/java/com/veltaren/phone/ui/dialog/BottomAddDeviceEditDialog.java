/*
 * Collects a device name with icon and floor/room choices, or a gateway choice, and forwards
 * button taps to a DeviceEditListener set by the caller. The caller configures the sheet through
 * setters. It reads results back with getText() and getSelectedGateway(), and reacts to
 * onSaveClick, onIconClick and onFloorRoomClick. One sheet holds two layouts, the name form and
 * the gateway list, which showDeviceForm() and showGatewaySelection() switch between. Whether save
 * is enabled depends on the name text, the stored floor/room value and whether the floor/room
 * button is visible.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.ScanWirelessControllerBean;
import com.veltaren.phone.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.KeyboardUtils;

import app.ui.adapter.GatewaySelectAdapter;
import com.veltaren.phone.glide.GlideApp;

import java.util.List;

/**
 * Bottom sheet for naming a new device, choosing its icon and floor/room, or picking a gateway.
 * Setters may be called before or after the views exist: each stores the value in a field and
 * pushes it to the view only when the view is already bound, and onCreate() replays the stored fields.
 */
public class BottomAddDeviceEditDialog extends BottomPopupView {

    private TextView saveButton;
    private EditText deviceNameEdit;
    private View deviceNameLayout;
    private View deviceIconButton;
    private ImageView deviceIconView;
    private View floorRoomButton;
    private TextView floorRoomText;
    private TextView gatewayTitle;
    private RecyclerView gatewayRecyclerView;
    private GatewaySelectAdapter gatewayAdapter;
    private String deviceName;
    /**
     * Drawable resource id for the icon; 0 means none was set, and onCreate skips it.
     */
    private int deviceIconRes;
    private String deviceIcon;
    private String floorRoom;
    /**
     * Value 1 hides the icon and floor/room buttons, which also drops the floor/room requirement
     * for enabling save in the text watcher; any other value shows them.
     */
    private int addDeviceType;
    private String btnText;
    /**
     * A non-null list switches the sheet into gateway-picking mode when onCreate runs.
     */
    private List<ScanWirelessControllerBean.MasterController> gatewayData;

    private String hint;
    /**
     * 0 means onCreate installs no length filter and keeps the layout's own filters.
     */
    private int maxLength;
    private DeviceEditListener dialogClickListener;

    public BottomAddDeviceEditDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_add_device_edit;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        deviceNameLayout = findViewById(R.id.device_name_layout);
        deviceNameEdit = findViewById(R.id.edit_device_name);
        deviceIconButton = findViewById(R.id.btn_device_icon);
        deviceIconView = findViewById(R.id.icon_device);
        floorRoomButton = findViewById(R.id.btn_floor_room);
        floorRoomText = findViewById(R.id.tv_floor_room);
        gatewayTitle = findViewById(R.id.select_gateway_title);
        gatewayRecyclerView = findViewById(R.id.gateway_recycler_view);
        saveButton = findViewById(R.id.btn_save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogClickListener != null) {
                    dialogClickListener.onSaveClick();
                }
            }
        });

        deviceIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogClickListener != null) {
                    dialogClickListener.onIconClick();
                }
            }
        });
        floorRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogClickListener != null) {
                    dialogClickListener.onFloorRoomClick();
                }
            }
        });

        // Same visibility rule as setAddDeviceType, replayed here because that setter may have run
        // before the views existed.
        if (addDeviceType == 1) {
            deviceIconButton.setVisibility(View.GONE);
            floorRoomButton.setVisibility(View.GONE);
        } else {
            deviceIconButton.setVisibility(View.VISIBLE);
            floorRoomButton.setVisibility(View.VISIBLE);
        }

        deviceNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String trim = editable.toString();
                if (trim.isEmpty()) {
                    saveButton.setEnabled(false);
                } else {
                    // With the floor/room button hidden (type 1 or gateway mode), a non-empty name
                    // is enough; otherwise floorRoom must also be set. For example, type 0 with
                    // name "Lamp" and no floor/room keeps save disabled until setFloorRoom
                    // supplies one.
                    if (floorRoomButton.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(floorRoom)) {
                        saveButton.setEnabled(true);
                    } else {
                        saveButton.setEnabled(false);
                    }
                }

            }
        });

        // Replays values that setters stored before the views existed.
        if (!TextUtils.isEmpty(floorRoom)) {
            floorRoomText.setText(floorRoom);
        }
        if (!TextUtils.isEmpty(deviceIcon)) {
            GlideApp.with(deviceIconView).load(deviceIcon).into(deviceIconView);
        }
        if (deviceIconRes != 0) {
            deviceIconView.setImageResource(deviceIconRes);
        }

        if (!TextUtils.isEmpty(deviceIcon)) {
            GlideApp.with(deviceIconView).load(deviceIcon).into(deviceIconView);
        }

        if (!TextUtils.isEmpty(btnText)) {
            setBtnText(btnText);
        }
        // The watcher is already attached, so setting the stored name here also runs the
        // save-enablement check; a null or empty name leaves save disabled.
        deviceNameEdit.setText(deviceName);
        if (!TextUtils.isEmpty(hint)) {
            deviceNameEdit.setHint(hint);
        }

        // setFilters replaces every filter the layout declared, so the LengthFilter is installed
        // only when a limit was given.
        if (maxLength != 0) {
            InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
            deviceNameEdit.setFilters(filters);
        }
        // Puts the cursor at the end of the prefilled name.
        if (!TextUtils.isEmpty(deviceName)) {
            deviceNameEdit.setSelection(deviceName.length());
        }

        // Gateway mode is applied last, so it overrides the form visibility and button text set
        // above.
        if (gatewayData != null) {
            showGatewaySelection();
        }
    }


    /**
     * Stores the text so onCreate can replay it; showGatewaySelection also goes through here.
     */
    public void setBtnText(String text) {
        btnText = text;
        if (saveButton != null) {
            saveButton.setText(text);
        }
    }

    /**
     * Returns to the name form from gateway mode. Does nothing before onCreate, and leaves the
     * button text and enabled state as they were.
     */
    public void showDeviceForm() {
        if (deviceNameLayout != null) {
            deviceNameLayout.setVisibility(VISIBLE);
            deviceNameEdit.setVisibility(VISIBLE);
            deviceIconButton.setVisibility(VISIBLE);
            floorRoomButton.setVisibility(VISIBLE);
            gatewayTitle.setVisibility(GONE);
            gatewayRecyclerView.setVisibility(GONE);
        }
    }

    /**
     * Reads from the view, so it returns null before onCreate even when setBtnText stored a value.
     */
    public String getBtnText() {
        if (saveButton != null) {
            return saveButton.getText().toString();
        }
        return null;
    }

    public void setFloorRoom(String floorRoom) {
        this.floorRoom = floorRoom;
        if (floorRoomText != null) {
            floorRoomText.setText(floorRoom);
            // This check ignores whether the floor/room button is visible: save is enabled only
            // when both the name field and floorRoom are non-empty.
            if (TextUtils.isEmpty(deviceNameEdit.getText()) || TextUtils.isEmpty(this.floorRoom)) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }
        }
    }

    public void setDeviceIcon(String icon) {
        this.deviceIcon = icon;
        if (deviceIconView != null) {
            GlideApp.with(deviceIconView).load(icon).into(deviceIconView);
        }
    }

    public void setDeviceIcon(int id) {
        this.deviceIconRes = id;
        if (deviceIconView != null) {
            deviceIconView.setImageResource(id);
        }
    }


    /**
     * Stores the type and, once the views exist, applies the visibility rule immediately; the save
     * button's enabled state is not recomputed here.
     */
    public void setAddDeviceType(int type) {
        this.addDeviceType = type;
        if (deviceIconButton != null) {
            if (type == 1) {
                deviceIconButton.setVisibility(View.GONE);
                floorRoomButton.setVisibility(View.GONE);
            } else {
                deviceIconButton.setVisibility(View.VISIBLE);
                floorRoomButton.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Before onCreate the list is only stored; onCreate later calls showGatewaySelection because
     * gatewayData is non-null.
     */
    public void setGatewayData(List<ScanWirelessControllerBean.MasterController> data) {
        this.gatewayData = data;
        if (gatewayRecyclerView != null) {
            showGatewaySelection();
        }
    }

    /**
     * Swaps the form for the gateway list and enables save at once because the first gateway is
     * preselected, so the list must hold at least one entry. The adapter and layout manager are
     * created on the first call and reused afterwards, and the data is replaced on each call.
     */
    private void showGatewaySelection() {
        deviceNameLayout.setVisibility(GONE);
        deviceNameEdit.setVisibility(GONE);
        deviceIconButton.setVisibility(GONE);
        floorRoomButton.setVisibility(GONE);
        gatewayTitle.setVisibility(VISIBLE);
        gatewayRecyclerView.setVisibility(VISIBLE);
        setBtnText(getResources().getString(R.string.finish_add));
        saveButton.setEnabled(true);
        if (gatewayAdapter == null) {
            gatewayAdapter = new GatewaySelectAdapter(getContext());
            gatewayRecyclerView.setAdapter(gatewayAdapter);
            gatewayRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        gatewayAdapter.setSelectedController(gatewayData.get(0));
        gatewayAdapter.setData(gatewayData);
    }

    /**
     * Null until gateway mode has been shown at least once.
     */
    public ScanWirelessControllerBean.MasterController getSelectedGateway() {
        return gatewayAdapter != null ? gatewayAdapter.getSelectedController() : null;
    }

    /**
     * Once the views exist, installs the filter for any value, including 0, whereas onCreate
     * treats 0 as no limit.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (deviceNameEdit != null) {
            InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
            deviceNameEdit.setFilters(filters);
        }
    }

    /**
     * Once the field is bound, setText triggers the watcher, so save enablement follows the new
     * name.
     */
    public void setDeviceName(String name) {
        deviceName = name;
        if (deviceNameEdit != null) {
            deviceNameEdit.setText(deviceName);
            if (!TextUtils.isEmpty(name)) {
                deviceNameEdit.setSelection(deviceName.length());
            }
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
        if (deviceNameEdit != null) {
            deviceNameEdit.setHint(hint);
        }
    }

    /**
     * Refreshes deviceName from the field when it is bound, so after onCreate the typed text
     * replaces whatever was passed to setDeviceName.
     */
    public String getText() {
        if (deviceNameEdit != null) {
            deviceName = deviceNameEdit.getText().toString();
        }
        return deviceName;
    }

    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    public int getPopupWidth() {
        return 0;
    }

    @Override
    public int getPopupHeight() {
        return 0;
    }

    /**
     * 设置对话框的按钮点击监听器
     *
     * @param listener
     */
    public void setDialogClickListener(@Nullable DeviceEditListener listener) {
        // Null is accepted; each click handler checks for it before calling.
        dialogClickListener = listener;
    }


    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void beforeShow() {
        super.beforeShow();
        // No keyboard in gateway mode, where the name field is hidden; relies on onCreate having
        // bound deviceNameEdit.
        if (deviceNameEdit.getVisibility() == VISIBLE){
            showSoftInput(deviceNameEdit);
        }

    }

    @Override
    public void beforeDismiss() {
        super.beforeDismiss();
        // Closes the keyboard that beforeShow may have opened on the name field.
        com.lxj.xpopup.util.KeyboardUtils.hideSoftInput(deviceNameEdit);
    }

    public void hideKeyboard() {
        com.lxj.xpopup.util.KeyboardUtils.hideSoftInput(deviceNameEdit);
    }

    /**
     * Callbacks for the three buttons. The sheet dismisses itself on none of them, so the listener
     * decides when to close it.
     */
    public interface DeviceEditListener {
        void onSaveClick();

        void onIconClick();

        void onFloorRoomClick();
    }
}
