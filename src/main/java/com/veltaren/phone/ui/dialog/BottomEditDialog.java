/*
 * Shows a bottom sheet with a label, a single text field, a unit label and a confirm button. Each
 * setter stores its value and, once onCreate has bound the views, also applies it directly.
 * onCreate applies the stored values, so the setters work both before and after the sheet is
 * built. The button is enabled only while the field holds text. Pressing it hides the keyboard,
 * optionally dismisses the sheet, and then calls OnConfirmListener, which can read the entered
 * value through getText.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.text.Editable;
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

import com.veltaren.phone.other.TextLengthWatcher;

/**
 * desc   : 编辑框
 */
public class BottomEditDialog extends BottomPopupView {
    private OnConfirmListener listener;
    private TextView labelView;
    private TextView unitView;
    private EditTextLayout editLayout;
    private TextView btnView;
    private String label;
    private String btnText;
    private String hint;
    private String unit;
    private String text;
    /**
     * -1 marks that no input type was set, so onCreate keeps the input type the layout defines.
     */
    private int inputType = -1;
    /**
     * 0 means no length limit; any other value attaches a TextLengthWatcher to the field.
     */
    private int maxLength;
    private boolean confirmDismiss = true;  //点击保存按钮，是否关闭对话框

    public BottomEditDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_edit;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        labelView = findViewById(R.id.tv_label);
        editLayout = findViewById(R.id.edit_name);
        btnView = findViewById(R.id.btn_save);
        btnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When confirmDismiss is set, dismiss is requested before onConfirm is called.
                // getText still reads the live field inside the listener.
                KeyboardUtils.hideSoftInput(editLayout.getEditText());

                if (confirmDismiss) dismiss();
                if (null != listener) {
                    listener.onConfirm();
                }
            }
        });
        unitView = findViewById(R.id.unit);

        labelView.setText(label);
        unitView.setText(unit);
        if (!TextUtils.isEmpty(btnText))
            btnView.setText(btnText);
        if (!TextUtils.isEmpty(hint))
            editLayout.setHint(hint);
        if (inputType != -1)
            editLayout.getEditText().setInputType(inputType);
        if (maxLength != 0)
            editLayout.getEditText().addTextChangedListener(new TextLengthWatcher(editLayout.getEditText(), maxLength));
        editLayout.setText(text);
        // The cursor moves to the end of any preset text, and the button state matches whether a
        // value is present, because the watcher below only reacts to later edits.
        if (!TextUtils.isEmpty(text)) {
            editLayout.getEditText().setSelection(editLayout.getText().length());
            btnView.setEnabled(true);
        } else {
            btnView.setEnabled(false);
        }

        editLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                if (content.isEmpty()) {
                    btnView.setEnabled(false);
                } else {
                    btnView.setEnabled(true);
                }
            }
        });

    }

    /**
     * With false, the button only calls onConfirm and leaves the sheet open.
     */
    public void setOnConfirmDismiss(boolean confirmDismiss) {
        this.confirmDismiss = confirmDismiss;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
        if (editLayout != null)
            editLayout.getEditText().setInputType(inputType);
    }

    public void setLabel(String label) {
        this.label = label;
        if (labelView != null)
            labelView.setText(label);
    }

    public void setUnit(String unit) {
        this.unit = unit;
        if (unitView != null)
            unitView.setText(unit);
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
        if (btnView != null)
            btnView.setText(btnText);
    }

    /**
     * After onCreate, each call attaches another watcher alongside any earlier one.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (editLayout != null)
            editLayout.getEditText().addTextChangedListener(new TextLengthWatcher(editLayout.getEditText(), maxLength));
    }

    public void setText(String text) {
        this.text = text;
        if (editLayout != null) {
            editLayout.setText(text);
            editLayout.getEditText().setSelection(editLayout.getText().length());
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
        if (editLayout != null)
            editLayout.setHint(hint);
    }

    /**
     * Once the views exist this reads the live field; before that, it returns the value last
     * passed to setText.
     */
    public String getText() {
        if (editLayout != null)
            text = editLayout.getText().toString();
        return text;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void beforeShow() {
        super.beforeShow();
        // showSoftInput receives the edit field when the sheet is shown; the keyboard is hidden again when the
        // dialog goes away.
        showSoftInput(editLayout.getEditText());
    }

    /**
     * The keyboard is hidden on every dismissal, including ones not started by the button.
     */
    @Override
    public void beforeDismiss() {
        super.beforeDismiss();
        KeyboardUtils.hideSoftInput(editLayout.getEditText());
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

    public void setDialogClickListener(@Nullable OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {

        void onConfirm();
    }
}
