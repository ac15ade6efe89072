/*
 * Base class for the device panels: it keeps the device's chosen settings as an id-to-act map and
 * tells a listener after each change. The constructors all delegate to the last one, which stores
 * type and deviceType, inflates the subclass layout into this frame and then calls initViews.
 * Callers then hand in existing acts with setDeviceActs, which makes the subclass redraw through
 * refreshState.
 */
package com.veltaren.phone.ui.shotview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.veltaren.phone.widget.SwitchDeviceView;

import app.smart.home.device.act.ActStateListener;
import app.smart.home.device.act.DeviceActItem;

import java.util.LinkedHashMap;

public abstract class BaseDeviceActView extends FrameLayout {

    public String type;
    public String deviceType;
    public ActStateListener listener;
    /**
     * Marker for "nothing chosen" used by subclasses; "-1" is used so it still parses as an int.
     */
    public String defaultValue = "-1";
    /**
     * Keys are act ids such as "power"; LinkedHashMap keeps first-insertion order, and re-putting
     * an existing id keeps its place.
     */
    public LinkedHashMap<String, DeviceActItem> deviceActs = new LinkedHashMap<>();
    private Context context;
    private SwitchDeviceView switchDeviceView;

    public BaseDeviceActView(Context context) {
        this(context, null, null, null);
    }

    public BaseDeviceActView(Context context, String deviceType) {
        this(context, null, null, deviceType);
    }

    public BaseDeviceActView(Context context, String type, String deviceType) {
        this(context, null, type, deviceType);
    }


    public BaseDeviceActView(Context context, @Nullable AttributeSet attrs, String type, String deviceType) {
        this(context, attrs, 0, type, deviceType);
    }

    public BaseDeviceActView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, String type, String deviceType) {
        this(context, attrs, defStyleAttr, 0, type, deviceType);
    }

    public BaseDeviceActView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, String type, String deviceType) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.type = type;
        this.deviceType = deviceType;
        this.context = context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // deviceType is assigned before inflation so initViews can load config for it. Subclass
        // field initializers run only after this constructor returns, so they would overwrite
        // fields set in initViews.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        initViews();
    }

    public abstract void initViews();

    public abstract int getLayoutId();

    public abstract void refreshState();

    public BaseDeviceActView setDeviceActs(LinkedHashMap<String, DeviceActItem> deviceActs) {
        // Takes the caller's map itself rather than a copy, so later puts and removes change it
        // directly; refreshState then redraws from it.
        this.deviceActs = deviceActs;
        refreshState();
        return this;
    }

    public BaseDeviceActView setListener(ActStateListener listener) {
        this.listener = listener;
        return this;
    }

    public void putValue(String id, String value) {
        // Each put replaces any act with the same id and passes the whole map to the listener,
        // even if the value is unchanged.
        deviceActs.put(id, new DeviceActItem(type, deviceType, id, value, null));
        if (listener != null) listener.onActsChanged(deviceActs);
    }

    public void putValueWithSerialNo(String id, String value, String deviceSerialNo) {
        deviceActs.put(id, new DeviceActItem(type, deviceType, id, value, deviceSerialNo));
        if (listener != null) listener.onActsChanged(deviceActs);
    }

    public void removeValue(String id) {
        deviceActs.remove(id);
        if (listener != null) listener.onActsChanged(deviceActs);
    }

    public String getValue(String id, String defaultValue) {
        DeviceActItem bean = deviceActs.get(id);
        // Gives the default only when the id is absent.
        return bean == null ? defaultValue : bean.value;
    }

}
