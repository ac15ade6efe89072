/*
 * Collects an old phone number, a reason the old number can no longer be used, and a description
 * of the old account, then passes all three to EnterNewPhoneActivity. The phone field is prefilled
 * with the phone held by AppApplication, and a text watcher keeps the next button enabled only
 * while that field has exactly 11 characters. Tapping next checks the fields in a fixed order and
 * stops at the first failure, showing either an inline error or a toast.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.umeng.UmengClient;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;

import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.aop.SingleClick;
import com.veltaren.phone.helper.KeyboardHelper;
import com.veltaren.phone.other.TextLengthWatcher;
import com.veltaren.phone.util.PhoneUtils;

/**
 * Registers itself as the keyboard listener once initData's delayed call runs; both keyboard
 * callbacks below are empty.
 */
public final class PhoneAppealActivity extends AppActivity
        implements KeyboardHelper.OnKeyboardListener, TextView.OnEditorActionListener {

    private View nextButton;
    private EditText oldPhoneEdit;
    private EditText descriptionEdit;
    private EditText accountInfoEdit;
    private TextView oldPhoneErrorView;

    /**
     * Launches this screen from any Context, so it can be called from an Activity or from
     * elsewhere.
     */
    @Logged
    public static void start(Context context) {
        Intent intent = new Intent(context, PhoneAppealActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-Activity
        // context; an Activity context keeps the new screen in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.replace_phone_activity;
    }

    @Override
    public void initView() {
        nextButton = findViewById(R.id.btn_next);
        oldPhoneEdit = findViewById(R.id.edit_old_phone);
        descriptionEdit = findViewById(R.id.edit_description);
        accountInfoEdit = findViewById(R.id.edit_account_info);
        oldPhoneErrorView = findViewById(R.id.tv_old_phone_error_hint);

        setOnClickListener(nextButton);

        oldPhoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only length is checked here, not format; e.g. 10 or 12 characters disable the
                // button, 11 enables it, and onClick still runs PhoneUtils.isValidPhone
                // afterwards.
                if (s.length() == 11) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        oldPhoneEdit.setText(AppApplication.getInstance().getPhone());

        descriptionEdit.addTextChangedListener(new TextLengthWatcher(descriptionEdit, 1000));

        accountInfoEdit.addTextChangedListener(new TextLengthWatcher(accountInfoEdit, 1000));
    }

    @Override
    public void initData() {
        // Attaches the keyboard helper 500 ms after data init instead of immediately.
        postDelayed(() -> {
            showAppealDialog();
        }, 500);
    }

    private void showAppealDialog() {
        // Attaches KeyboardHelper to this activity and routes its shown/hidden callbacks to this
        // class.
        KeyboardHelper.attach(this).setListener(this);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_next) {
            // The value is trimmed, so leading or trailing spaces counted by the length watcher
            // are dropped before validation.
            String oldPhone = oldPhoneEdit.getText() == null ? null : oldPhoneEdit.getText().toString().trim();
            if (!PhoneUtils.isValidPhone(oldPhone)) {
                oldPhoneEdit.setSelected(true);
                oldPhoneErrorView.setText(R.string.phone_error_hint);
                return;
            }
            oldPhoneErrorView.setText(null);
            oldPhoneEdit.setSelected(false);

            // Reached only after the phone is valid; an empty or whitespace-only reason stops here
            // with a toast.
            String description = descriptionEdit.getText() == null ? null : descriptionEdit.getText().toString().trim();
            if (TextUtils.isEmpty(description)) {
                toast(R.string.please_enter_unavailable_reason);
                return;
            }

            String accountInfo = accountInfoEdit.getText() == null ? null : accountInfoEdit.getText().toString().trim();
            if (TextUtils.isEmpty(accountInfo)) {
                toast(R.string.please_enter_old_account_situation);
                return;
            }

            // All three values passed on are trimmed and non-empty at this point.
            EnterNewPhoneActivity.start(this, oldPhone, description, accountInfo, 1);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UmengClient as well as to the superclass.
        UmengClient.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * 键盘监听回调
     *
     * @param keyboardHeight    键盘高度
     */
    @Override
    public void onKeyboardShown(int keyboardHeight) {

    }

    @Override
    public void onKeyboardHidden() {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true, consuming the event, only for the Done action while the phone field is
        // enabled; other actions fall through to default handling.
        return actionId == EditorInfo.IME_ACTION_DONE && oldPhoneEdit.isEnabled();
    }
}
