/*
 * A settings row with a title supplied by the caller that opens DeviceShareActivity when tapped.
 * It matches the other device rows in style: full width, 12dp right-hand text and the textColor2
 * theme colour.
 */
package com.veltaren.phone.widget.setting;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.DeviceShareActivity;

import com.hjq.base.DisplayUtils;

public class DeviceSettingShare extends SettingBar implements View.OnClickListener {

    private AppActivity activity;
    private DeviceBean device;

    public DeviceSettingShare(AppActivity activity, DeviceBean device, String title) {
        this(activity, null, device, title);
    }

    public DeviceSettingShare(AppActivity activity, AttributeSet attrs, DeviceBean device, String title) {
        this(activity, attrs, 0, device, title);
    }

    public DeviceSettingShare(AppActivity activity, AttributeSet attrs, int defStyleAttr, DeviceBean device, String title) {
        this(activity, attrs, defStyleAttr, R.style.setting_item_style, device, title);
    }

    /**
     * Every shorter constructor lands here, using R.style.setting_item_style as the default style.
     */
    public DeviceSettingShare(@NonNull AppActivity activity, @Nullable AttributeSet attrs, int defStyleAttr, @StyleRes int defStyleRes, DeviceBean device, String title) {
        super(activity, attrs, defStyleAttr, defStyleRes);
        this.device = device;
        this.activity = activity;
        setLeftText(title);
        // The text colour comes from the textColor2 theme attribute, the same as the name and
        // sensitivity rows.
        setRightTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setRightTextSize(0, DisplayUtils.dp2px(activity, 12));
        setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        // Each tap opens the share screen through its static start helper, passing only the
        // activity.
        DeviceShareActivity.start(activity);
    }
}
