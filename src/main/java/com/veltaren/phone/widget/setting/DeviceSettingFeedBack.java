/*
 * A settings row that opens the in-app browser on a feedback questions page for this device. On a
 * tap it builds query parameters from the login token, the current house serial number, the device
 * serial number, a top offset in pixels and the user's phone number. Each value is wrapped in
 * single quotes and appended to the page address.
 */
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
import com.veltaren.phone.ui.activity.BrowserActivity;

import com.hjq.base.DisplayUtils;

public class DeviceSettingFeedBack extends SettingBar implements View.OnClickListener {

    private AppActivity activity;
    private DeviceBean device;

    public DeviceSettingFeedBack(AppActivity context, DeviceBean deviceBean) {
        this(context, null, deviceBean);
    }

    public DeviceSettingFeedBack(AppActivity context, AttributeSet attrs, DeviceBean deviceBean) {
        this(context, attrs, 0, deviceBean);
    }

    public DeviceSettingFeedBack(AppActivity context, AttributeSet attrs, int defStyleAttr, DeviceBean deviceBean) {
        this(context, attrs, defStyleAttr, R.style.setting_item_style,  deviceBean);
    }

    public DeviceSettingFeedBack(@NonNull AppActivity context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, DeviceBean deviceBean) {
        super(context, attrs, defStyleAttr, defStyleRes);
        device = deviceBean;
        activity = context;

        setLeftText(R.string.feedback_questions);

        setRightTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));

        //设置宽高
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value that dp2px returns.
        setRightTextSize(0, DisplayUtils.dp2px(context, 12));

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The status bar height plus 16dp, in pixels. For example, a 72 px status bar and a 48 px
        // dp_16 give 120, which is sent as '120'.
        int androidHeight = DisplayUtils.getStatusBarHeight(activity) + getResources().getDimensionPixelSize(R.dimen.dp_16);
        // String concatenation puts single quotes around each value. A serial number ABC becomes
        // 'ABC', and a null value becomes 'null'.
        String token = "'" + AppApplication.getInstance().getLoginBean().getToken() + "'";
        String houseId = "'" + AppApplication.getInstance().getCurrentHouseSerialNo() + "'";
        String deviceSerialNo = "'" + device.getDeviceSerialNo() + "'";
        String quotedHeight = "'" + androidHeight + "'";
        String phone = "'" + AppApplication.getInstance().getLoginBean().getUserInfo().getPhone() + "'";

        // The parameters are joined in a fixed order: token, houseId, serialNo, androidHeight,
        // phone.
        BrowserActivity.start(getContext(),
                "https://help-center.example/#/pages/index/questions/questions" +"?token=" + token
                        + "&houseId=" + houseId
                        + "&serialNo=" + deviceSerialNo
                        + "&androidHeight=" + quotedHeight
                        + "&phone=" + phone
                );
    }
}
