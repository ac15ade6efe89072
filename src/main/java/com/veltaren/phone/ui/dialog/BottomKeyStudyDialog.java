/*
 * Shows a bottom sheet for the key-learning steps that contains a TotalBtnView of buttons. The key
 * count and the two click listeners are stored and pushed into the button view when onCreate binds
 * it. After that, the key count, custom keys and key names are forwarded to the button view
 * directly.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.phone.R;
import com.veltaren.phone.widget.btnview.TotalBtnView;
import com.lxj.xpopup.core.BottomPopupView;

import com.veltaren.phone.widget.listener.OnBtnClickListener;
import com.veltaren.phone.widget.listener.OnBtnLongClickListener;

import java.util.List;

/**
 * desc   :学习界面提示弹窗
 */
public class BottomKeyStudyDialog extends BottomPopupView {
    private ImageView step1Check;
    private LinearLayoutCompat step1Text;
    private ImageView step2Check;
    private LinearLayout step2Text;
    private ImageView step3Check;
    private LinearLayout step3Text;
    /**
     * These are set through setOnBtnClickListener and setOnBtnLongClickListener but are only
     * handed to the button view in initViews, so assignments made after onCreate do not reach it.
     */
    public OnBtnClickListener clickListener;
    public OnBtnLongClickListener longClickListener;
    private TotalBtnView buttonsView;
    private int keyCount;

    public BottomKeyStudyDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_key_study;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initViews();
    }

    private void initViews() {

        step1Check = findViewById(R.id.step_1_check);
        step1Text = findViewById(R.id.step_1_text);
        step2Check = findViewById(R.id.step_2_check);
        step2Text = findViewById(R.id.step_2_text);
        step3Check = findViewById(R.id.step_3_check);
        step3Text = findViewById(R.id.step_3_text);

        buttonsView = findViewById(R.id.btns);
        // This applies values stored before creation; keyCount is 0 if setKeyCount was never
        // called.
        buttonsView.setKeyCount(keyCount);
        buttonsView.setOnBtnClickListener(clickListener);
        buttonsView.setOnBtnLongClickListener(longClickListener);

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

    public void setOnBtnLongClickListener(OnBtnLongClickListener listener){
        longClickListener = listener;
    }

    public void setOnBtnClickListener(OnBtnClickListener listener){
        clickListener = listener;
    }

    /**
     * 设置按键数量
     * @param num
     */
    public void setKeyCount(int num) {
        // The count is stored so that initViews can apply it when this is called before onCreate.
        keyCount = num;
        if (null != buttonsView)
            buttonsView.setKeyCount(num);
    }

    public void setCustomKeys(List<DeviceCustomKeyBean.KeyData> keyInfos){
        // Unlike setKeyCount, nothing is stored here, so a call made before onCreate, or with a
        // null or empty list, has no effect.
        if (null != buttonsView && null != keyInfos && !keyInfos.isEmpty())
            buttonsView.setKeyInfos(keyInfos);
    }

    public void updateKeyName(String value, String name){
        // This has no effect until the button view exists.
        if (null != buttonsView)
            buttonsView.setKeyName(value, name);
    }
}
