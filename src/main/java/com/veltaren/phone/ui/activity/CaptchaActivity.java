/*
 * Screen where the user enters a four-character SMS code sent to a phone number. A single EditText
 * holds what is typed, and four box views mirror its characters. Text pasted into any box is
 * routed into that EditText. Once four characters are present and the sms type is "login", the
 * code is sent with the sms id and device identifiers, and the registration progress in the
 * response picks the next screen. A countdown keeps the resend label disabled, and tapping it once
 * it is enabled requests a new code and restarts the count.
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

import androidx.annotation.Nullable;

import com.hjq.http.listener.HttpCallback;
import com.hjq.umeng.UmengClient;
import com.veltaren.api.entity.LoginBean;
import com.veltaren.api.entity.SmsBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.widget.CursorFrameTextView;

import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.aop.SingleClick;
import com.veltaren.phone.manager.ActivityStack;
import app.scene.support.DeviceIdUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 *    desc   : 验证码
 */
public final class CaptchaActivity extends AppActivity {

    private static final String PHONE_EXTRA = "phone";
    private static final String SMS_ID_EXTRA = "smsId";

    /**
     * Packs the phone, sms type and sms id as extras, which initView reads back under the same
     * keys. The sms type decides whether a complete code triggers login.
     */
    @Logged
    public static void start(Context context, String phone, String smsType, String smsId) {
        Intent intent = new Intent(context, CaptchaActivity.class);
        intent.putExtra(PHONE_EXTRA, phone);
        intent.putExtra("smsType", smsType);
        intent.putExtra(SMS_ID_EXTRA, smsId);
        if (!(context instanceof Activity)) {
            // 如果不是在 Activity 中启动 Activity 必须要加一个标记
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Filled from the launching intent in initView. smsId is replaced after each successful
     * resend, so a login always sends the id from the most recent send.
     */
    private String phone;
    private String smsId;
    private String smsType;

    private EditText smsCodeEdit;
    private CursorFrameTextView smsCodeView1;
    private CursorFrameTextView smsCodeView2;
    private CursorFrameTextView smsCodeView3;
    private CursorFrameTextView smsCodeView4;
    private TextView countDownView;
    private View loadingView;

    /**
     * Seconds left before resending is allowed. It is reset to 60 by startCountDown and
     * decremented once per tick.
     */
    private int countDown = 60;
    /**
     * Created once and shared by all four boxes, so a paste into any box is handled the same way.
     */
    private CursorFrameTextView.PasteCallback pasteCallback;
    /**
     * Created on the thread running initView. It runs both the delayed focus request and every
     * countdown tick.
     */
    private Handler handler;

    @Override
    public int getLayoutId() {
        return R.layout.captcha_activity;
    }

    @Override
    public void initView() {
        phone = getIntent().getStringExtra(PHONE_EXTRA);
        smsId = getIntent().getStringExtra(SMS_ID_EXTRA);
        smsType = getIntent().getStringExtra("smsType");
        TextView phoneView = findViewById(R.id.tv_phone);
        phoneView.setText(phone);

        smsCodeEdit = findViewById(R.id.edit_sms_code);
        smsCodeView1 = findViewById(R.id.tv_sms_code_1);
        smsCodeView2 = findViewById(R.id.tv_sms_code_2);
        smsCodeView3 = findViewById(R.id.tv_sms_code_3);
        smsCodeView4 = findViewById(R.id.tv_sms_code_4);
        countDownView = findViewById(R.id.tv_count_down);
        loadingView = findViewById(R.id.loading_view);
        // Each box and the countdown label report clicks to onClick. A box click refocuses the
        // input, and a countdown click requests a new code.
        setOnClickListener(smsCodeView1, smsCodeView2, smsCodeView3, smsCodeView4, countDownView);
        // Must run before the focus request below, because it installs the watcher and clears the
        // input so the boxes start empty.
        setupCodeInputs();
        if (handler == null) {
            handler = new Handler();
        }
        // Focus and keyboard are deferred by 200 ms instead of being requested immediately during
        // view setup.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCodeInput();
            }
        }, 200);
        startCountDown();
    }

    @Override
    public void initData() {

    }
    /**
     * Each tick decrements first, so a count started at 60 shows 59 on its first run. It reposts
     * itself every 996 ms until the count reaches 0, which takes 59 reposts. At 0 it switches to
     * the "get again" text, uses the theme color and enables the label.
     */
    private Runnable countDownRunnable = new Runnable() {

        @Override
        public void run() {
            countDown--;
            countDownView.setText(countDown +
                    getString(R.string.get_again_count_down));
            countDownView.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
            countDownView.setEnabled(false);
            // Stopping here ends the reposting chain. Nothing further changes the label until
            // startCountDown is called again.
            if (countDown == 0 ) {
                countDownView.setText(R.string.get_again);
                countDownView.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
                countDownView.setEnabled(true);
            } else {
                handler.postDelayed(countDownRunnable, 996);
            }
        }
    };

    /**
     * Posts the first tick immediately rather than delayed, so the disabled state and the number
     * appear at once.
     */
    private void startCountDown() {
        countDown = 60;
        handler.post(countDownRunnable);
    }

    private void setupCodeInputs() {
        // Clears any earlier text before the boxes are wired up and marks the first box as the
        // active one.
        smsCodeEdit.setText(null);
        smsCodeView1.setSelected(true);

        if (pasteCallback == null) {
            pasteCallback = new CursorFrameTextView.PasteCallback() {
                @Override
                public void onPaste(String text) {
                    // Keeps only the first four characters, so "123456" becomes "1234". Setting
                    // that text fires the watcher below, which can immediately start a login.
                    if (text == null) {
                        return;
                    }
                    if (text.length() > 4) {
                        text = text.substring(0, 4);
                    }
                    smsCodeEdit.setText(text);
                    // Moves the cursor to the end so that typing continues after the pasted text.
                    smsCodeEdit.setSelection(text.length());
                }
            };
        }
        smsCodeView1.setOnPasteCallback(pasteCallback);
        smsCodeView2.setOnPasteCallback(pasteCallback);
        smsCodeView3.setOnPasteCallback(pasteCallback);
        smsCodeView4.setOnPasteCallback(pasteCallback);
        // 监听验证码输入
        smsCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                for (int i = 0; i < 4; i++) {
                    int length = editable.length();
                    String element;
                    if (i < length) {
                        element = String.valueOf(editable.charAt(i));
                    } else {
                        element = "";
                    }
                    switch (i) {
                        case 0:
                            smsCodeView1.setText(element);
                            if (length >= i) {
                                smsCodeView1.setSelected(true);
                            } else {
                                smsCodeView1.setSelected(false);
                            }
                            break;
                        case 1:
                            smsCodeView2.setText(element);
                            if (length >= i) {
                                smsCodeView2.setSelected(true);
                            } else {
                                smsCodeView2.setSelected(false);
                            }
                            break;
                        case 2:
                            smsCodeView3.setText(element);
                            if (length >= i) {
                                smsCodeView3.setSelected(true);
                            } else {
                                smsCodeView3.setSelected(false);
                            }
                            break;
                        case 3:
                            smsCodeView4.setText(element);
                            if (length >= i) {
                                smsCodeView4.setSelected(true);
                            } else {
                                smsCodeView4.setSelected(false);
                            }
                            break;
                    }
                }
                // Login fires on every change that leaves exactly four characters, and only for
                // the "login" sms type. For any other type, a complete code does nothing here.
                if (editable.length() == 4 && "login".equals(smsType)) {
                    loginWithCode(editable.toString());
                }
            }
        });
        // Clearing again after the watcher is attached makes it run once on empty text, blanking
        // all four boxes and selecting only the first.
        smsCodeEdit.setText(null);
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sms_code_1:
            case R.id.tv_sms_code_2:
            case R.id.tv_sms_code_3:
            case R.id.tv_sms_code_4:
                showCodeInput();
                break;
            case R.id.tv_count_down:
                sendSmsCode();
                break;
            default:
                break;
        }
    }

    private void loginWithCode(String code) {
        // Sends the phone, the typed code, the sms id from the latest send, a device uuid and the
        // app's push device id.
        String flag = DeviceIdUtils.getDeviceUuid(AppApplication.getInstance());
        LLHttpManager.applogin(this, phone, code, smsId, flag, AppApplication.getInstance().pushDeviceId,
                new HttpCallback<HttpData<LoginBean>>(this) {
                    @Override
                    public void onStart(Call call) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onSucceed(HttpData<LoginBean> data) {
                        super.onSucceed(data);
                        AppApplication.getInstance().onLoginSuccess(phone, data.getData());
                        smsCodeEdit.clearFocus();
                        hideKeyboard(smsCodeEdit);
                        // Progress 3, or progress 2 with a house, reloads house data. Progress 2
                        // without a house opens family info, and progress 1 opens info supplement.
                        // Both of those branches then finish every activity in the stack. Any
                        // other value takes no branch.
                        int registrationProgress = data.getData().getRegistrationProgress();
                        switch (registrationProgress) {
                            case 3:
                                AppApplication.getInstance().reloadHouse(CaptchaActivity.this,true, getString(R.string.init_house_info));
                                break;
                            case 2:
                                if (data.getData().isOwnHouse()) {
                                    AppApplication.getInstance().reloadHouse(CaptchaActivity.this,true, getString(R.string.init_house_info));
                                } else {
                                    FamilyInfoActivity.start(CaptchaActivity.this);
                                    ActivityStack.getInstance().finishAllActivities();
                                }
                                break;
                            case 1:
                                InfoSupplementActivity.start(CaptchaActivity.this);
                                ActivityStack.getInstance().finishAllActivities();
                                break;
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // Clearing the code re-runs the watcher, which empties the boxes so the
                        // user can retype. The loading view shown in onStart is hidden again.
                        smsCodeEdit.setText(null);
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    private void sendSmsCode() {
        // The request carries only the phone and sms type. The server's reply supplies the new sms
        // id used by later logins.
        Map<String, Object> data = new HashMap<>();
        data.put("mobile", phone);
        data.put("smsType", smsType);
        LLHttpManager.sendSms(this, data, new HttpCallback<HttpData<SmsBean>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog();
            }
            @Override
            public void onSucceed(HttpData<SmsBean> data) {
                // The toast, the new sms id and the countdown restart happen only when the
                // response reports success. The wait dialog is closed in onEnd in every case.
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
     * Focusing the EditText is what lets the keyboard input reach the boxes, since the boxes only
     * display its text.
     */
    private void showCodeInput() {
        smsCodeEdit.requestFocus();
        showKeyboard(smsCodeEdit);
    }

    @Override
    public void hideKeyboardOnOutsideTouch(MotionEvent ev, View v) {
        try {
            if (v != null && v instanceof EditText) {
                int[] l = {0, 0};
                v.getLocationInWindow(l);
                int left = l[0], top = l[1], right = left + v.getWidth(), bootom = top + v.getHeight();
                int[] location1 = {0, 0};
                smsCodeView1.getLocationInWindow(location1);
                int[] location2 = {0, 0};
                smsCodeView2.getLocationInWindow(location2);
                int[] location3 = {0, 0};
                smsCodeView3.getLocationInWindow(location3);
                int[] location4 = {0, 0};
                smsCodeView4.getLocationInWindow(location4);
                // 触点落在输入框和四个验证码框之外时才隐藏键盘
                if ((ev.getRawX() < left || ev.getRawX() > right ||
                        ev.getY() < top || ev.getRawY() > bootom) &&
                        (ev.getRawX() < location1[0] || ev.getRawX() > location1[0] + v.getWidth() ||
                                ev.getY() < location1[1] || ev.getRawY() > location1[1] + v.getHeight()) &&
                        (ev.getRawX() < location2[0] || ev.getRawX() > location2[0] + v.getWidth() ||
                                ev.getY() < location2[1] || ev.getRawY() > location2[1] + v.getHeight()) &&
                        (ev.getRawX() < location3[0] || ev.getRawX() > location3[0] + v.getWidth() ||
                                ev.getY() < location3[1] || ev.getRawY() > location3[1] + v.getHeight()) &&
                        (ev.getRawX() < location4[0] || ev.getRawX() > location4[0] + v.getWidth() ||
                                ev.getY() < location4[1] || ev.getRawY() > location4[1] + v.getHeight())){
                    hideKeyboard(v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to the Umeng client after the default handling has run.
        UmengClient.onActivityResult(this, requestCode, resultCode, data);
    }
}
