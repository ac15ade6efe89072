/*
 * Screen where the user enters a four-character SMS code for a phone number and then moves on to
 * changing the password. A hidden EditText holds the typed code, and four framed text views each
 * show one of its characters. A text watcher keeps the boxes in step with the EditText. Once four
 * characters are present, the watcher clicks the next button, which sends the verify request. A
 * Handler-driven countdown keeps the resend view disabled until it reaches zero; tapping it then
 * requests a new SMS, stores the returned id and restarts the countdown.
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

import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.entity.SmsBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.widget.CursorFrameTextView;

import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.aop.SingleClick;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public final class Captcha3Activity extends AppActivity {

    private static final String EXTRA_PHONE = "phone";
    private static final String EXTRA_SMS_ID = "smsId";

    private EditText codeInput;
    private CursorFrameTextView codeBox1;
    private CursorFrameTextView codeBox2;
    private CursorFrameTextView codeBox3;
    private CursorFrameTextView codeBox4;
    private int countDown = 60;
    private View loadingView;
    private String phone;
    private String verifyCode;

    private Handler handler;
    private String smsId;
    private TextView countDownView;
    /**
     * Each run first decrements and then displays, so a restart from 60 shows 59 straight away.
     * After 59 more runs, rescheduled 996 ms apart, it reaches 0, shows the "get again" text in
     * the theme colour and re-enables the view. The chain stops there because nothing more is
     * posted.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countDown--;
            countDownView.setText(countDown + getString(R.string.get_again_count_down));
            countDownView.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
            countDownView.setEnabled(false);
            if (countDown == 0) {
                countDownView.setText(R.string.get_again);
                countDownView.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
                countDownView.setEnabled(true);
            } else {
                handler.postDelayed(countDownRunnable, 996);
            }
        }
    };
    private TextView nextButton;
    private CursorFrameTextView.PasteCallback pasteCallback;
    private String smsType;

    @Logged
    public static void start(Context context, String phone,String smsType,String smsId) {
        Intent intent = new Intent(context, Captcha3Activity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_SMS_ID,smsId);
        intent.putExtra("smsType",smsType);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.captcha3_activity;
    }

    @Override
    public void initView() {
        phone = getIntent().getStringExtra(EXTRA_PHONE);
        smsId = getIntent().getStringExtra(EXTRA_SMS_ID);
        smsType = getIntent().getStringExtra("smsType");
        TextView phoneView = findViewById(R.id.tv_phone);
        phoneView.setText(phone);
        codeInput = findViewById(R.id.edit_sms_code);
        codeBox1 = findViewById(R.id.tv_sms_code_1);
        codeBox2 = findViewById(R.id.tv_sms_code_2);
        codeBox3 = findViewById(R.id.tv_sms_code_3);
        codeBox4 = findViewById(R.id.tv_sms_code_4);
        countDownView = findViewById(R.id.tv_count_down);
        loadingView = findViewById(R.id.loading_view);
        nextButton = findViewById(R.id.btn);
        setOnClickListener(codeBox1, codeBox2, codeBox3, codeBox4, countDownView, nextButton);
        setOnClickListener(R.id.tv_phone_not_available);

        bindCodeInput();
        if (handler == null) {
            handler = new Handler();
        }
        // Focus and the soft keyboard are requested 200 ms later instead of inside initView
        // itself.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusCodeInput();
            }
        }, 200);

        restartCountDown();
    }

    /**
     * Resetting to 60 and posting again is only reached when no run is pending. The resend view is
     * disabled while counting, so it gets no clicks, and sendSmsCode is the only other caller.
     */
    private void restartCountDown() {
        countDown = 60;
        handler.post(countDownRunnable);
    }

    /**
     * The paste callback is created once and shared by all four boxes. Pasting writes into the
     * hidden EditText, so the same text watcher handles typed and pasted input alike.
     */
    private void bindCodeInput() {
        codeInput.setText(null);
        codeBox1.setSelected(true);
        if (pasteCallback == null) {
            pasteCallback = new CursorFrameTextView.PasteCallback() {
                @Override
                public void onPaste(String text) {
                    if (text == null) {
                        return;
                    }
                    // Only the first four characters are kept, so pasting "123456" yields "1234".
                    // That completes the code and triggers automatic submission through the
                    // watcher.
                    if (text.length() > 4) {
                        text = text.substring(0, 4);
                    }
                    codeInput.setText(text);
                    codeInput.setSelection(text.length());
                }
            };
        }
        codeBox1.setOnPasteCallback(pasteCallback);
        codeBox2.setOnPasteCallback(pasteCallback);
        codeBox3.setOnPasteCallback(pasteCallback);
        codeBox4.setOnPasteCallback(pasteCallback);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each pass puts character i into box i+1, or an empty string past the end, and
                // marks the box selected while length >= i. For "12" (length 2), boxes 1 to 3 are
                // selected and box 4 is not, so the first empty box is highlighted as well. With
                // four characters, all boxes are selected.
                for (int i = 0; i < 4; i++) {
                    int length = s.length();
                    String text = i < length ? String.valueOf(s.charAt(i)) : "";
                    switch (i) {
                        case 0:
                            codeBox1.setText(text);
                            if (length >= i) {
                                codeBox1.setSelected(true);
                            } else {
                                codeBox1.setSelected(false);
                            }
                            break;
                        case 1:
                            codeBox2.setText(text);
                            if (length >= i) {
                                codeBox2.setSelected(true);
                            } else {
                                codeBox2.setSelected(false);
                            }
                            break;
                        case 2:
                            codeBox3.setText(text);
                            if (length >= i) {
                                codeBox3.setSelected(true);
                            } else {
                                codeBox3.setSelected(false);
                            }
                            break;
                        case 3:
                            codeBox4.setText(text);
                            if (length >= i) {
                                codeBox4.setSelected(true);
                            } else {
                                codeBox4.setSelected(false);
                            }
                            break;
                        default:
                    }
                }
                // On the fourth character the keyboard is hidden and the button is enabled before
                // performClick, so onClick runs verifySmsCode with the full text. Any shorter
                // entry keeps the button disabled.
                if (s.length() == 4) {
                    hideKeyboard(codeInput);
                    verifyCode = s.toString();
                    nextButton.setEnabled(true);
                    nextButton.performClick();
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        // Clearing again after the watcher is attached makes it run on empty text. This resets
        // every box and starts with the next button disabled.
        codeInput.setText(null);
    }

    @Override
    public void initData() {

    }

    @Override
    @SingleClick
    public void onClick(View view) {
        // Tapping any box only moves focus back to the hidden EditText, since the boxes themselves
        // just display characters.
        switch (view.getId()) {
            case R.id.tv_sms_code_1:
            case R.id.tv_sms_code_2:
            case R.id.tv_sms_code_3:
            case R.id.tv_sms_code_4:
                focusCodeInput();
                break;
            case R.id.btn:
                verifySmsCode();
                break;
            case R.id.tv_phone_not_available:
                PhoneAppealActivity.start(this);
                break;
            case R.id.tv_count_down:
                sendSmsCode();
                break;
            default:
        }
    }

    private void sendSmsCode() {
        Map<String, Object> param = new HashMap<>();
        param.put("mobile", phone);
        param.put("smsType", smsType);
        // The wait dialog is shown in onStart and hidden in onEnd around the request.
        LLHttpManager.sendSms(this, param, new HttpCallback<HttpData<SmsBean>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog();
            }

            @Override
            public void onSucceed(HttpData<SmsBean> result) {
                // The countdown restarts only when the response reports success. smsId is replaced
                // so that the next verify call sends the id of the most recent SMS.
                if (result.isRequestSucceed()) {
                    toast(R.string.sms_code_send);
                    smsId = result.getData().getSmsID();
                    restartCountDown();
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
     * Sends the current EditText text, not verifyCode, along with phone, type and smsID. Only
     * success is handled here, by opening the password change screen with the same smsId and
     * phone.
     */
    private void verifySmsCode() {
        Map<String, Object> param = new HashMap<>();
        param.put("mobile",phone);
        param.put("code",codeInput.getText().toString());
        param.put("smsType",smsType);
        param.put("smsID",smsId);
        LLHttpManager.codeVerify(getAppActivity(), param, new HttpCallback<HttpData<Void>>(getAppActivity()) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                ChangePwdActivity.startFromForgetPwd(getAppActivity(),smsId,phone);
            }
        });
    }

    private void focusCodeInput() {
        codeInput.requestFocus();
        showKeyboard(codeInput);
    }

    @Override
    public void hideKeyboardOnOutsideTouch(MotionEvent event, View view) {
        try {
            if (view != null && view instanceof EditText) {
                int[] location = {0, 0};
                view.getLocationInWindow(location);
                int left = location[0], top = location[1], right = left
                        + view.getWidth(), bootom = top + view.getHeight();
                int box1[] = {0, 0};
                codeBox1.getLocationInWindow(box1);
                int box2[] = {0, 0};
                codeBox2.getLocationInWindow(box2);
                int box3[] = {0, 0};
                codeBox3.getLocationInWindow(box3);
                int box4[] = {0, 0};
                codeBox4.getLocationInWindow(box4);
                // 点击位置不在输入框和四个验证码框内时隐藏键盘
                if (event.getRawX() < left || event.getRawX() > right
                        || event.getY() < top || event.getRawY() > bootom) {
                    if (event.getRawX() < box1[0] || event.getRawX() > box1[0]+view.getWidth()
                            || event.getY() < box1[1] || event.getRawY() > box1[1]+view.getHeight()) {
                        if (event.getRawX() < box2[0] || event.getRawX() > box2[0]+view.getWidth()
                                || event.getY() < box2[1] || event.getRawY() > box2[1]+view.getHeight()) {
                            if (event.getRawX() < box3[0] || event.getRawX() > box3[0]+view.getWidth()
                                    || event.getY() < box3[1] || event.getRawY() > box3[1]+view.getHeight()) {
                                if (event.getRawX() < box4[0] || event.getRawX() > box4[0]+view.getWidth()
                                        || event.getY() < box4[1] || event.getRawY() > box4[1]+view.getHeight()) {
                                    hideKeyboard(view);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
