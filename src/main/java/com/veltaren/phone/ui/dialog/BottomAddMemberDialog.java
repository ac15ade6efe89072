/*
 * Collects a member's phone number and remark, enables save only while both are non-empty, and
 * notifies a MemberDialogListener when save is tapped. Values set before the views exist are
 * stored and placed into the two EditTextLayout fields in onCreate; after that, setters write
 * straight to the fields. The keyboard opens on the phone field before showing and is hidden from
 * the host window on save and before dismissal. getText() returns the two entered values as an
 * array.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltaren.phone.R;
import com.veltaren.phone.widget.EditTextLayout;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.KeyboardUtils;

public class BottomAddMemberDialog extends BottomPopupView {

    private EditTextLayout phoneLayout;
    private EditTextLayout remarkLayout;
    private TextView saveButton;
    private String phoneText;
    private String remarkText;
    private String extraText;
    private String btnText;

    /**
     * Remark length limit; no setter changes it, so onCreate installs 16 on the remark field.
     */
    private int maxLength =16;
    private int extraInt = -1;
    /**
     * When true, a save tap dismisses the sheet before calling onConfirm; when false, the sheet
     * stays open and the caller closes it.
     */
    private boolean confirmDismiss = true;
    private MemberDialogListener dialogClickListener;

    public BottomAddMemberDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_add_member;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        phoneLayout = findViewById(R.id.edit_phone);
        remarkLayout = findViewById(R.id.edit_remark);
        saveButton = findViewById(R.id.btn_save);

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first and dismissal comes before the callback, so
                // onConfirm runs while the sheet is already closing; the field references stay
                // set, so getText() can still read them there.
                KeyboardUtils.hideSoftInput(getHostWindow());
                if (confirmDismiss) dismiss();
                if (dialogClickListener != null) {
                    dialogClickListener.onConfirm();
                }
            }
        });
        // Initial texts are placed before the watcher is attached below, so placing them does not
        // pass through the enablement check.
        phoneLayout.setText(phoneText);
        remarkLayout.setText(remarkText);
        // Only the remark field gets the length filter here; the phone field is not filtered.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        remarkLayout.getEditText().setFilters(filters);

        if (!TextUtils.isEmpty(phoneText)) {
            phoneLayout.getEditText().setSelection(phoneText.length());
        }
        phoneLayout.getEditText().addTextChangedListener(textWatcher);
        remarkLayout.getEditText().addTextChangedListener(textWatcher);
    }

    /**
     * Shared by both fields: each edit re-checks both, so a typed phone with an empty remark keeps
     * save disabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (phoneLayout.getText().length() > 0 && remarkLayout.getText().length() > 0) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
        }
    };


    /**
     * Read at click time, so it only needs to be set before save is tapped.
     */
    public void setOnConfirmDismiss(boolean confirmDismiss) {
        this.confirmDismiss = confirmDismiss;
    }

    public void setBtnText(String text) {
        btnText = text;
        if (saveButton != null) {
            saveButton.setText(text);
        }
    }

    /**
     * Moves the cursor to the end of the new text; before onCreate the text is only stored.
     */
    public void setPhoneText(String text) {
        phoneText = text;
        if (phoneLayout != null) {
            phoneLayout.setText(text);
            if (!TextUtils.isEmpty(text)) {
                phoneLayout.getEditText().setSelection(text.length());
            }
        }
    }
    public void setRemarkText(String text) {
        remarkText = text;
        if (remarkLayout != null) {
            remarkLayout.setText(text);
            if (!TextUtils.isEmpty(text)) {
                remarkLayout.getEditText().setSelection(text.length());
            }
        }
    }

    /**
     * Returns {phone, remark} from the live fields; needs onCreate to have bound them.
     */
    public String[] getText() {
        String[] data = new String[] {
                phoneLayout.getText().toString(),
                remarkLayout.getText().toString()
        };
        return data;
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
    public void setDialogClickListener(@Nullable MemberDialogListener listener) {
        dialogClickListener = listener;
    }


    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void beforeShow() {
        super.beforeShow();
        // Focus and keyboard go to the phone field first.
        showSoftInput(phoneLayout.getEditText());
    }

    @Override
    public void beforeDismiss() {
        super.beforeDismiss();
        // Hides through the host window rather than through one field, whichever field has focus.
        KeyboardUtils.hideSoftInput(getHostWindow());
    }

    public interface MemberDialogListener {
        void onConfirm();
    }
}
