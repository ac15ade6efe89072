package com.veltaren.phone.widget.setting;

import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;

import com.hjq.base.DisplayUtils;

public class DeviceSettingTODO extends SettingBar implements View.OnClickListener {

    private DeviceBean device;
    private AppActivity activity;

    public DeviceSettingTODO(AppActivity context, DeviceBean deviceBean, String s) {
        this(context, null, deviceBean, s);
    }

    public DeviceSettingTODO(AppActivity context, @Nullable AttributeSet attrs, DeviceBean deviceBean, String s) {
        this(context, attrs, 0, deviceBean, s);
    }

    /**
     * Constructors without a style resource fall back to R.style.setting_item_style; the label
     * string is always the last argument.
     */
    public DeviceSettingTODO(AppActivity context, @Nullable AttributeSet attrs, int defStyleAttr, DeviceBean deviceBean, String s) {
        this(context, attrs, defStyleAttr, R.style.setting_item_style, deviceBean, s);
    }


    public DeviceSettingTODO(@NonNull AppActivity context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, DeviceBean deviceBean, String s) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.device = deviceBean;
        this.activity = context;
        setLeftText(s);
        setRightText("TODO");
        setRightTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the 12dp that dp2px converts is applied as
        // pixels.
        setRightTextSize(0, DisplayUtils.dp2px(context, 12));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

    }
}
