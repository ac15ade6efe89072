/*
 * Collects a four-digit SMS code to close the account, shows it across four boxes, and submits it
 * after a confirmation dialog. A hidden EditText holds the real text, and its TextWatcher copies
 * each character into the four CursorFrameTextView boxes. Tapping or pasting into any box routes
 * input into that EditText. The phone, SMS type and SMS id come from the start extras; sendSmsCode
 * replaces the id and restarts the 60-second resend countdown, and one Handler runs both the
 * countdown and the delayed keyboard request. On confirmation, closeAccount posts the phone, code
 * and current smsId, and calls logOff on success.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltaren.api.entity.LoginBean;
import com.veltaren.api.entity.SmsBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.widget.CursorFrameTextView;

import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallback;
import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.aop.SingleClick;
import com.veltaren.phone.ui.dialog.ConfirmDialog.ConfirmDialogBuilder;
import com.veltaren.phone.ui.dialog.ConfirmDialog.ConfirmDialogListener;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public final class Captcha2Activity extends AppActivity {

    /**
     * Intent extra keys: start writes and initView reads the same names, and smsType is written as
     * a literal in both places.
     */
    private static final String phoneKey = "phone";

    private static final String smsIdKey = "smsId";

    /**
     * Packs phone, SMS type and SMS id as extras for initView. When context is not an Activity,
     * such as an application context, FLAG_ACTIVITY_NEW_TASK is added because Android needs a task
     * to start an activity from outside one.
     */
    @Logged
    public static void start(Context context, String phone, String smsType, String smsId) {
        Intent intent = new Intent(context, Captcha2Activity.class);
        intent.putExtra(phoneKey, phone);
        intent.putExtra("smsType", smsType);
        intent.putExtra(smsIdKey, smsId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 联系电话
     */
    private String phoneNumber;

    /**
     * 验证码ID
     */
    private String smsId;
    /**
     * 发送验证码短信类型
     */
    private String smsType;

    /**
     * 提交验证码按钮
     */
    private TextView submitButton;

    /**
     * 当前输入的验证码
     */
    private String smsCode;
    /**
     * 验证码框
     */

    private CursorFrameTextView codeView1;

    private CursorFrameTextView codeView2;

    private CursorFrameTextView codeView3;

    private CursorFrameTextView codeView4;

    /**
     * 验证码输入框
     */
    private EditText codeInput;

    /**
     * Created once in bindCodeInputs and shared by all four boxes, so a paste into any box fills
     * the hidden input.
     */
    private CursorFrameTextView.PasteCallback pasteCallback;

    /**
     * Created in initView before first use, and runs both the delayed keyboard request and every
     * countdown tick.
     */
    private Handler handler;

    /**
     * 再次获取验证码
     */
    private TextView countDownView;

    private View loadingView;
    /**
     * Built lazily on the first showLogoffDialog and reused after that; dialogBuilder is kept so
     * its listener can be replaced and so it can dismiss the dialog.
     */
    private BaseDialog dialog;
    private ConfirmDialogBuilder dialogBuilder;

    /**
     * Seconds left before a resend is allowed; startCountDown resets it to 60 and each run of
     * countDownRunnable takes one off.
     */
    private int secondsLeft = 60;
    /**
     * Each run decrements first, so the first post from startCountDown shows 59 at once. While the
     * count is nonzero, the runnable disables the resend view and schedules itself again. At 0 it
     * restores the theme color, re-enables the view and stops posting. Example: starting from 60,
     * the 60th run reaches 0 and the label switches to the get-again text.
     */
    private Runnable countDownRunnable = new Runnable() {

        @Override
        public void run() {
            secondsLeft--;
            countDownView.setText(secondsLeft + getString(R.string.get_again_count_down));
            countDownView.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
            countDownView.setEnabled(false);
            if (secondsLeft == 0) {
                countDownView.setText(R.string.get_again);
                countDownView.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
                countDownView.setEnabled(true);
            } else {
                handler.postDelayed(countDownRunnable, 996);
            }
        }
    };

    /**
     * {@link OnClickListener}
     */
    @SingleClick
    @Override
    public void onClick(View view) {
        // Submit opens the confirmation dialog. Any of the four boxes refocuses the hidden input
        // and shows the keyboard. The countdown view requests a new SMS, and it gets clicks only
        // while enabled, which is after the countdown ends.
        switch (view.getId()) {
            case R.id.btn_submit:
                showLogoffDialog();
                break;
            case R.id.tv_sms_code_1:
            case R.id.tv_sms_code_2:
            case R.id.tv_sms_code_3:
            case R.id.tv_sms_code_4:
                showCodeInputKeyboard();
                break;
            case R.id.tv_count_down:
                sendSmsCode();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.captcha2_activity;
    }

    @Override
    public void initView() {
        // Reads the extras written by start; a missing extra gives null, and the phone is shown as
        // given.
        phoneNumber = getIntent().getStringExtra(phoneKey);
        smsId = getIntent().getStringExtra(smsIdKey);
        smsType = getIntent().getStringExtra("smsType");
        TextView phoneText = findViewById(R.id.tv_phone);
        phoneText.setText(phoneNumber);
        codeInput = findViewById(R.id.edit_sms_code);
        codeView1 = findViewById(R.id.tv_sms_code_1);
        codeView2 = findViewById(R.id.tv_sms_code_2);
        codeView3 = findViewById(R.id.tv_sms_code_3);
        codeView4 = findViewById(R.id.tv_sms_code_4);
        countDownView = findViewById(R.id.tv_count_down);
        loadingView = findViewById(R.id.loading_view);
        submitButton = findViewById(R.id.btn_submit);
        setOnClickListener(codeView1, codeView2, codeView3, codeView4, countDownView, submitButton);
        // Bound before the countdown starts, so the watcher is attached and the first box is
        // marked selected.
        bindCodeInputs();
        // The handler must exist before the delayed post and startCountDown below; an existing
        // handler is reused.
        if (handler == null) {
            handler = new Handler();
        }
        // Posted with a 200 ms delay, so the keyboard request runs after initView has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCodeInputKeyboard();
            }
        }, 200);
        startCountDown();
    }

    @Override
    public void initData() {
    }

    /**
     * Resets the count to 60 and posts the first tick at once; called from initView and after each
     * successful resend.
     */
    private void startCountDown() {
        secondsLeft = 60;
        handler.post(countDownRunnable);
    }

    /**
     * Clears the input, shares one paste callback across the boxes and installs the watcher that
     * mirrors the hidden EditText into them.
     */
    private void bindCodeInputs() {
        codeInput.setText(null);
        codeView1.setSelected(true);
        if (pasteCallback == null) {
            pasteCallback = new CursorFrameTextView.PasteCallback() {

                @Override
                public void onPaste(String clipsText) {
                    // A null paste is ignored. Longer text is cut to its first four characters, so
                    // "123456" becomes "1234". The cursor then moves to the end, and setting the
                    // text runs the watcher.
                    if (clipsText == null) return;
                    if (clipsText.length() > 4) {
                        clipsText = clipsText.substring(0, 4);
                    }
                    codeInput.setText(clipsText);
                    codeInput.setSelection(clipsText.length());
                }
            };
        }
        codeView1.setOnPasteCallback(pasteCallback);
        codeView2.setOnPasteCallback(pasteCallback);
        codeView3.setOnPasteCallback(pasteCallback);
        codeView4.setOnPasteCallback(pasteCallback);
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each pass writes the character at index i to box i+1, or an empty string when
                // the text is shorter. Example: with "12", boxes 1 and 2 show 1 and 2, and boxes 3
                // and 4 are cleared.
                for (int i = 0; i < 4; i++) {
                    String c = "";
                    int l = s.length();
                    if (i < l) {
                        c = String.valueOf(s.charAt(i));
                    }
                    switch (i) {
                        case 0:
                            codeView1.setText(c);
                            if (l >= i) {
                                codeView1.setSelected(true);
                            } else {
                                codeView1.setSelected(false);
                            }
                            break;
                        case 1:
                            codeView2.setText(c);
                            if (l >= i) {
                                codeView2.setSelected(true);
                            } else {
                                codeView2.setSelected(false);
                            }
                            break;
                        case 2:
                            codeView3.setText(c);
                            if (l >= i) {
                                codeView3.setSelected(true);
                            } else {
                                codeView3.setSelected(false);
                            }
                            break;
                        case 3:
                            codeView4.setText(c);
                            if (l >= i) {
                                codeView4.setSelected(true);
                            } else {
                                codeView4.setSelected(false);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Only a full four-character code is stored in smsCode. For the closeAccount type,
                // the submit button is enabled and the confirm dialog opens at once. Any other
                // length disables submit, but smsCode keeps its last full value.
                if (s.length() == 4) {
                    smsCode = s.toString();
                    if ("closeAccount".equals(smsType)) {
                        submitButton.setEnabled(true);
                        showLogoffDialog();
                    }
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        // Set to null again after the watcher is added, so the watcher runs once on empty text and
        // resets all four boxes.
        codeInput.setText(null);
    }

    /**
     * The dialog is built only once, but its listener is set on every call. Confirm dismisses the
     * dialog and sends whatever smsCode holds at that moment.
     */
    private void showLogoffDialog() {
        if (dialog == null) {
            dialogBuilder = new ConfirmDialogBuilder(getContext());
            dialogBuilder.setTitle(R.string.confirm_logoff);
            dialogBuilder.setMessage(getString(R.string.logoff_hint));
            dialog = dialogBuilder.create();
        }
        dialogBuilder.setListener(new ConfirmDialogListener() {
            @Override
            public void onCancel(BaseDialog baseDialog) {
                dialogBuilder.dismiss();
            }

            @Override
            public void onConfirm(BaseDialog baseDialog) {
                dialogBuilder.dismiss();
                closeAccount(Captcha2Activity.this.smsCode);
            }
        });
        dialog.show();
    }

    private void closeAccount(String smsCode) {
        // Posts the phone, the entered code and the current smsId. The wait dialog shows from
        // onStart to onEnd, success calls the application's logOff, and failures go to the base
        // callback handling.
        LLHttpManager.closeAccount(getAppActivity(), phoneNumber, smsCode, smsId, new HttpCallback<HttpData<LoginBean>>(getAppActivity()) {
            @Override
            public void onStart(Call call) {
                super.onStart(call);
                showWaitDialog(getString(R.string.logoffing));
            }

            @Override
            public void onSucceed(HttpData<LoginBean> data) {
                super.onSucceed(data);
                AppApplication.getInstance().logOff();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
                hideWaitDialog();
            }
        });
    }


    private void sendSmsCode() {
        // Request keys are mobile and smsType; smsType is the value received in the start extras.
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        params.put("smsType", smsType);
        LLHttpManager.sendSms(this, params, new HttpCallback<HttpData<SmsBean>>(this) {
            @Override
            public void onStart(Call call) {
                // Unlike the closeAccount callback, these onStart, onSucceed and onEnd overrides
                // do not call super; only onFail defers to the base class.
                showWaitDialog();
            }

            @Override
            public void onSucceed(HttpData<SmsBean> data) {
                // The new smsId replaces the one from the extras, so a later closeAccount sends
                // the latest id. The countdown restarts only when the response reports success.
                if (data.isRequestSucceed()) {
                    toast(R.string.sms_code_send);
                    smsId = data.getData().getSmsID();
                    startCountDown();
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onEnd(Call call) {
                hideWaitDialog();
            }
        });
    }

    /**
     * Focus must be on the hidden EditText before the keyboard shows, so typed digits reach the
     * watcher.
     */
    private void showCodeInputKeyboard() {
        codeInput.requestFocus();
        showKeyboard(codeInput);
    }

    /**
     * Hides the keyboard only when the touch falls outside the focused EditText and outside each
     * of the four code boxes. Each box is tested with its own window location plus the focused
     * view's width and height. Any exception while measuring is printed, and the keyboard is left
     * as it is.
     */
    @Override
    public void hideKeyboardOnOutsideTouch(MotionEvent event, View focusView) {
        try {
            if (focusView != null && focusView instanceof EditText) {
                int[] l;
                int left;
                int top;
                int right;
                int bootom;

                // 自己的区域外，隐藏键盘
                l = new int[]{0, 0};
                // getLocationInWindow fills l with the view's top-left corner; adding width and
                // height gives the left, top, right and bootom edges.
                focusView.getLocationInWindow(l);
                left = l[0];
                top = l[1];
                right = left + focusView.getWidth();
                bootom = top + focusView.getHeight();

                // 获取 codeView 的位置
                int[] locationCode1 = new int[]{0, 0};
                codeView1.getLocationInWindow(locationCode1);
                int[] locationCode2 = new int[]{0, 0};
                codeView2.getLocationInWindow(locationCode2);
                int[] locationCode3 = new int[]{0, 0};
                codeView3.getLocationInWindow(locationCode3);
                int[] locationCode4 = new int[]{0, 0};
                codeView4.getLocationInWindow(locationCode4);
                // 判断点击区域不在验证码输入框和各个验证码输入点则关闭软键盘
                if ((event.getRawX() < left || event.getRawX() > right
                        || event.getY() < top || event.getRawY() > bootom)
                        && (event.getRawX() < locationCode1[0] || event.getRawX() > locationCode1[0] + focusView.getWidth()
                        || event.getY() < locationCode1[1] || event.getRawY() > locationCode1[1] + focusView.getHeight())
                        && (event.getRawX() < locationCode2[0] || event.getRawX() > locationCode2[0] + focusView.getWidth()
                        || event.getY() < locationCode2[1] || event.getRawY() > locationCode2[1] + focusView.getHeight())
                        && (event.getRawX() < locationCode3[0] || event.getRawX() > locationCode3[0] + focusView.getWidth()
                        || event.getY() < locationCode3[1] || event.getRawY() > locationCode3[1] + focusView.getHeight())
                        && (event.getRawX() < locationCode4[0] || event.getRawX() > locationCode4[0] + focusView.getWidth()
                        || event.getY() < locationCode4[1] || event.getRawY() > locationCode4[1] + focusView.getHeight())
                ) {
                    hideKeyboard(focusView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
