/*
 * Shows a bottom sheet where the user picks one of two share scopes with a pair of checkboxes that
 * behave like radio buttons, and can type a phone number. Tapping either box records the scope in
 * scopeType: 1 for the public box and 2 for the assign box. Tapping save reads that value and the
 * trimmed phone text and passes both to the registered ShareScopeListener. If no listener is set,
 * save does nothing; a scope of 2 with an invalid phone shows a toast instead of calling back.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltaren.phone.R;
import com.lxj.xpopup.core.BottomPopupView;

import com.hjq.toast.ToastUtils;
import com.veltaren.phone.util.PhoneUtils;

public class BottomShareScopeDialog extends BottomPopupView {
    /**
     * 选中公开内容类型
     */
    private CheckBox publicCheckBox;

    /**
     * 选中指定人类型
     */
    private CheckBox assignCheckBox;

    /**
     * 输入指定人类型下的用户手机号
     */
    private EditText phoneEdit;

    /**
     * 回调
     */
    private ShareScopeListener dialogClickListener;

    /**
     * 类型
     */
    private int scopeType;

    public BottomShareScopeDialog(@NonNull Context context) {
        super(context);
    }

    public interface ShareScopeListener {
        /**
         * scopeType arrives as 0, 1 or 2. phone is the trimmed text, which may be empty, or null
         * when the EditText returns no text.
         */
        void onScopeSelected(int scopeType, String phone);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_share_scope;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        publicCheckBox = findViewById(R.id.btn_public_type);
        assignCheckBox = findViewById(R.id.btn_assign_type);
        phoneEdit = findViewById(R.id.edit_phone);
        View saveBtn = findViewById(R.id.btn_save);

        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogClickListener != null) {
                    // Trimming keeps leading and trailing spaces out of both the validation and
                    // the callback; the value is null only when getText() returns null.
                    String phone = (phoneEdit.getText() == null) ? null : phoneEdit.getText().toString().trim();
                    // The phone only has to be valid when scopeType is 2; for any other scope,
                    // including 0 with no box tapped, the text is passed on unchecked and may be
                    // empty.
                    if (PhoneUtils.isValidPhone(phone) || scopeType != 2) {
                        dialogClickListener.onScopeSelected(scopeType, phone);
                    } else {
                        ToastUtils.show(R.string.phone_error_hint);
                    }
                }
            }
        });
        // Both boxes share one listener, which tells them apart by view id.
        publicCheckBox.setOnClickListener(toggleListener);
        assignCheckBox.setOnClickListener(toggleListener);
    }

    /**
     * CheckBox flips its own checked state before this runs, so isChecked() is already the new
     * state. A newly checked box clears the other one. A tap that just unchecked a box checks it
     * again, so the tapped box always ends up checked.
     */
    private OnClickListener toggleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_public_type:
                    if (publicCheckBox.isChecked()) {
                        assignCheckBox.setChecked(false);
                    } else {
                        publicCheckBox.setChecked(true);
                    }
                    // This is set on every tap of the box, even one that only restores its check,
                    // so scopeType always follows the last box tapped.
                    scopeType = 1;
                    break;
                case R.id.btn_assign_type:
                    if (assignCheckBox.isChecked()) {
                        publicCheckBox.setChecked(false);
                    } else {
                        assignCheckBox.setChecked(true);
                    }
                    scopeType = 2;
                    break;
            }
        }
    };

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

    public void setDialogClickListener(@Nullable ShareScopeListener listener) {
        this.dialogClickListener = listener;
    }
}
