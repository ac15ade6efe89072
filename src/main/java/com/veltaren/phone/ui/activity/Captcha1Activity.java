/*
 * An Android screen that checks a four-character SMS code for one of three flows, chosen by the
 * "type" extra: 1 submits an account appeal, 2 verifies the current phone before a new one is
 * entered, and 3 confirms the new phone and changes it. The user types into a hidden EditText, and
 * a TextWatcher copies each character into four CursorFrameTextView boxes. Pasting into any box is
 * routed into that same EditText. A Handler-driven countdown keeps the resend view disabled for
 * about a minute. Resending replaces the stored SMS id that the submit request for the current
 * type later sends.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veltaren.api.entity.SmsBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.aop.SingleClick;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.widget.CursorFrameTextView;

import com.hjq.http.listener.HttpCallback;
import com.hjq.umeng.UmengClient;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 *  验证验证码页面  1
 */
public final class Captcha1Activity extends AppActivity {
    /**
     * "smsType": "changeMobile1"  修改手机号 原手机号验证码
     * 1、原手机号发送验证码调用   发送短信接口 sendSms
     * 2、验证原手机号验证码   codeVerify
     * "smsType": "changeMobile2"  修改手机号 新手机验证码
     * 确认验证码并修改手机号 changePhone
     */

    private static final String PHONE_KEY = "phone";

    private TextView countDownView;
    /**
     * The four display boxes, in order; they only mirror codeEdit's text and are never edited
     * directly.
     */
    private CursorFrameTextView codeView1;
    private CursorFrameTextView codeView2;
    private CursorFrameTextView codeView3;
    private CursorFrameTextView codeView4;
    private EditText codeEdit;
    private TextView submitButton;
    /**
     * The number shown on screen and sent with every request; it comes from the PHONE_KEY extra.
     */
    private String phoneNumber;
    /**
     * SMS id sent by the type 2 verification and the type 3 change request; a type 2 resend
     * replaces it.
     */
    private String originalSmsId;
    /**
     * SMS id sent by the type 1 appeal and the type 3 change request; a type 1 or type 3 resend
     * replaces it.
     */
    private String smsId;
    /**
     * Flow selector read from the intent: 1, 2 or 3 as described in start(); any other value
     * leaves the submit button with no action.
     */
    private int type;
    /**
     * Set only for types 2 and 3; for type 1 it stays null and is never sent.
     */
    public String smsType;

    /**
     * Seconds left before a resend is allowed; startCountDown() resets it to 60 before each run.
     */
    private int countDown = 60;
    private Handler handler;
    /**
     * Each run counts down one step, shows the remaining value with the countdown suffix, and
     * keeps the view disabled. The first run happens at once, so it shows 59. When the value
     * reaches 0, the view shows the "get again" text in the theme color, is enabled again, and is
     * not reposted.
     */
    private Runnable countDownTask = new Runnable() {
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
                return;
            }
            // Reposts itself after 996 ms, so from 60 the chain runs 60 times in all before the
            // view is enabled.
            handler.postDelayed(this, 996);
        }


    };

    /**
     * One shared callback built lazily in initCodeInput(), so every box pastes into the same
     * EditText.
     */
    private CursorFrameTextView.PasteCallback pasteCallback;


    @Override
    public int getLayoutId() {
        return R.layout.captcha1_activity;
    }

    @Override
    public void initView() {
        // start() and startAppeal() put different extras. Values a caller did not set come back as
        // null, and type falls back to 0.
        phoneNumber = getIntent().getStringExtra(PHONE_KEY);
        smsId = getIntent().getStringExtra("smsId");
        originalSmsId = getIntent().getStringExtra("originalSmsId");
        type = getIntent().getIntExtra("type", 0);
        TextView phoneNotAvailable = findViewById(R.id.tv_phone_not_available);
        phoneNotAvailable.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneNotAvailable.getPaint().setAntiAlias(true);
        TextView phone = findViewById(R.id.tv_phone);
        phone.setText(phoneNumber);
        codeEdit = findViewById(R.id.edit_sms_code);
        codeView1 = findViewById(R.id.tv_sms_code_1);
        codeView2 = findViewById(R.id.tv_sms_code_2);
        codeView3 = findViewById(R.id.tv_sms_code_3);
        codeView4 = findViewById(R.id.tv_sms_code_4);
        countDownView = findViewById(R.id.tv_count_down);
        submitButton = findViewById(R.id.btn_submit);

        // Type 0 or any other unlisted value keeps the layout's button text and link visibility,
        // and leaves smsType null. Only type 2 shows the "phone not available" link that opens the
        // appeal screen.
        switch (type) {
            case 1:
                submitButton.setText("提交申诉");
                phoneNotAvailable.setVisibility(View.GONE);
                break;
            case 2:
                smsType = "changeMobile1";
                submitButton.setText("下一步");
                phoneNotAvailable.setVisibility(View.VISIBLE);
                break;
            case 3:
                smsType = "changeMobile2";
                submitButton.setText("完成更换");
                phoneNotAvailable.setVisibility(View.GONE);
                break;
        }

        setOnClickListener(codeView1, codeView2, codeView3, codeView4, countDownView, phoneNotAvailable, submitButton);

        initCodeInput();

        // The same Handler drives the delayed focus request and the countdown task.
        if (handler == null) {
            handler = new Handler();
        }
        // Focus and the keyboard are requested after a 200 ms delay rather than straight away.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestCodeFocus();
            }
        }, 200);
        startCountDown();
    }

    /**
     * 开始获取验证码倒计时
     */
    private void startCountDown() {
        // Resets the counter before posting. The resend view is only enabled again once a run
        // reaches 0, so a resend always starts from a finished countdown.
        countDown = 60;
        handler.post(countDownTask);
    }

    /**
     * 验证码输入框初始化
     */
    private void initCodeInput() {
        // Cleared before the watcher is attached, so this call does not update the boxes.
        codeEdit.setText(null);
        codeView1.setSelected(true);
        // Built only once, even if this method runs again.
        if (pasteCallback == null) {
            pasteCallback = new CursorFrameTextView.PasteCallback() {
                @Override
                public void onPaste(String text) {
                    if (text == null)
                        return;
                    // Longer pasted text is cut to four characters, e.g. "123456" becomes "1234";
                    // null is ignored.
                    if (text.length() > 4) {
                        text = text.substring(0, 4);
                    }
                    // Setting the text fires the watcher below, which fills the boxes. The
                    // selection puts the cursor after the last character.
                    codeEdit.setText(text);
                    codeEdit.setSelection(text.length());
                }
            };
        }
        codeView1.setOnPasteCallback(pasteCallback);
        codeView2.setOnPasteCallback(pasteCallback);
        codeView3.setOnPasteCallback(pasteCallback);
        codeView4.setOnPasteCallback(pasteCallback);
        // Only afterTextChanged does work. It redraws all four boxes from the full current text on
        // every change.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each box i gets the character at i or an empty string when the text is shorter.
                // For "12" the boxes read "1", "2", "", "".
                for (int i = 0; i < 4; i++) {
                    char c;
                    String value = "";
                    if (i < s.length()) {
                        c = s.charAt(i);
                        value = String.valueOf(c);
                    }
                    switch (i) {
                        case 0:
                            codeView1.setText(value);
                            // A box is selected when the text length is at least its index. For
                            // "12", boxes 1 to 3 are selected and box 4 is not, so the next empty
                            // box is highlighted.
                            if (s.length() >= i) {
                                codeView1.setSelected(true);
                            } else {
                                codeView1.setSelected(false);
                            }
                            break;
                        case 1:
                            codeView2.setText(value);
                            if (s.length() >= i) {
                                codeView2.setSelected(true);
                            } else {
                                codeView2.setSelected(false);
                            }
                            break;
                        case 2:
                            codeView3.setText(value);
                            if (s.length() >= i) {
                                codeView3.setSelected(true);
                            } else {
                                codeView3.setSelected(false);
                            }
                            break;
                        case 3:
                            codeView4.setText(value);
                            if (s.length() >= i) {
                                codeView4.setSelected(true);
                            } else {
                                codeView4.setSelected(false);
                            }
                            break;
                    }
                    // Submit is enabled only when the text is exactly four characters long, and
                    // then the keyboard is hidden. For any other length, including zero, submit is
                    // disabled.
                    if (s.length() == 4) {
                        hideKeyboard(codeEdit);
                        submitButton.setEnabled(true);
                    }else {
                        submitButton.setEnabled(false);
                    }
                }
            }
        });
        // Cleared again now that the watcher is attached, so it runs once on empty text: the boxes
        // are blanked and submit starts disabled.
        codeEdit.setText(null);
    }

    @Override
    public void initData() {

    }

    @Override
    @SingleClick
    public void onClick(View view) {
        // Tapping any box only moves focus to the hidden EditText, which is where input actually
        // goes.
        switch (view.getId()) {
            case R.id.tv_sms_code_1:
            case R.id.tv_sms_code_2:
            case R.id.tv_sms_code_3:
            case R.id.tv_sms_code_4:
                requestCodeFocus();
                break;
            case R.id.tv_count_down:
                requestSmsCode();
                break;
            case R.id.tv_phone_not_available:
                PhoneAppealActivity.start(this);
                break;
            // The action taken by submit depends only on type. With any other type, tapping it
            // does nothing.
            case R.id.btn_submit:
                switch (type) {
                    case 1:
                        submitAppeal();
                        break;
                    case 2:
                        verifyCodeStep();
                        break;
                    case 3:
                        submitChangePhone();
                        break;

                }
                break;
        }
    }

    /**
     * 第一步 验证码并修改新手机号
     */
    private void verifyCodeStep() {
        // Type 2 check of the current phone's code. The request uses the key "mobile" and "smsID",
        // unlike the change request below.
        Map<String, Object> options = new HashMap<>();
        options.put("mobile", phoneNumber);
        options.put("code", codeEdit.getText().toString());
        options.put("smsType", smsType);
        // Sends originalSmsId, the id from the launching intent or from a later type 2 resend.
        options.put("smsID", originalSmsId);
        LLHttpManager.codeVerify(this, options, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog();
            }

            @Override
            public void onSucceed(HttpData<Void> baseResult) {
                // On success, moves on to entering a new phone. The same number, originalSmsId and
                // type are passed along, and this screen stays in place.
                EnterNewPhoneActivity.start(getContext(), phoneNumber, originalSmsId, type);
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
     * 第二步  更换手机号
     */

    private void submitChangePhone() {
        // Type 3 change request. It sends both SMS ids, and its keys "phone", "smsId" and
        // "originalSmsId" differ from those in verifyCodeStep().
        Map<String, Object> options = new HashMap<>();
        options.put("phone", phoneNumber);
        options.put("code", codeEdit.getText().toString());
        options.put("smsType", smsType);
        options.put("smsId", smsId);
        options.put("originalSmsId", originalSmsId);
        LLHttpManager.changePhone(this, options, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog();
            }

            @Override
            public void onSucceed(HttpData<Void> baseResult) {
                toast(R.string.change_phone_success);
                // Stores the phone this screen was started with, then sends the user back to
                // login.
                AppApplication.getInstance().setPhone(phoneNumber);
                AppApplication.getInstance().logoutToLogin();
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
     * 提交申诉
     */
    private void submitAppeal() {
        // Type 1 appeal. Only startAppeal() puts the "oldPhone", "description" and "accountInfo"
        // extras, so when the screen is opened through start() these fields are sent as null.
        Map<String, Object> options = new HashMap<>();
        // The appeal's contact phone is the old phone, while phoneNumber is sent as the account
        // phone.
        options.put("contactPhone", getIntent().getStringExtra("oldPhone"));
        options.put("accountPhone", phoneNumber);
        options.put("code", codeEdit.getText().toString());
        options.put("content", getIntent().getStringExtra("description"));
        options.put("contentExtension", getIntent().getStringExtra("accountInfo"));
        options.put("smsID", smsId);
        LLHttpManager.createAccountQuestion(this, options, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog();
            }

            @Override
            public void onSucceed(HttpData<Void> baseResult) {
                // A user who is logged in goes to account management; anyone else goes to login.
                // The toast is shown afterwards in both cases.
                if (AppApplication.getInstance().getLoginBean() != null) {
                    startActivity(AccountManagerActivity.class);
                } else {
                    startActivity(LoginActivity.class);
                }
                toast(R.string.phone_appeal_submitted_hint);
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
     * 重新请求验证码
     */
    private void requestSmsCode() {
        // Both branches send the number under "mobile". Only the non-appeal branch adds smsType.
        Map<String, Object> options = new HashMap<>();
        options.put("mobile", phoneNumber);
        // Type 1 uses the after-sales SMS endpoint. On success it replaces smsId, which the appeal
        // then sends.
        if (type == 1) {
            LLHttpManager.aftersalesSendSms(this, options, new HttpCallback<HttpData<SmsBean>>(this) {
                @Override
                public void onStart(Call call) {

                }

                @Override
                public void onEnd(Call call) {
                    hideWaitDialog();
                }

                @Override
                public void onSucceed(HttpData<SmsBean> baseResult) {
                    // The id is taken and the countdown restarted only when the response reports
                    // success. Otherwise the resend view stays enabled.
                    if (baseResult.isRequestSucceed()) {
                        toast(R.string.sms_code_send);
                        smsId = baseResult.getData().getSmsID();
                        startCountDown();
                    }
                }

                @Override
                public void onFail(Exception e) {
                    super.onFail(e);
                }
            });
        } else {
            options.put("smsType", smsType);
            LLHttpManager.sendSms(this, options, new HttpCallback<HttpData<SmsBean>>(this) {
                @Override
                public void onStart(Call call) {
                    showWaitDialog();
                }

                @Override
                public void onSucceed(HttpData<SmsBean> baseResult) {
                    if (baseResult.isRequestSucceed()) {
                        toast(R.string.sms_code_send);
                      // The new id replaces the one the next submit for this type uses:
                      // originalSmsId for verification, smsId for the change.
                      switch (type){
                          case 2:
                              originalSmsId = baseResult.getData().getSmsID();
                              break;
                          case 3:
                              smsId = baseResult.getData().getSmsID();
                              break;
                      }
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

    }

    /**
     * 请求验证码焦点
     */
    private void requestCodeFocus() {
        // Focus alone does not open the keyboard, so it is shown explicitly for the EditText.
        codeEdit.requestFocus();
        showKeyboard(codeEdit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed to the superclass and also to UmengClient.
        UmengClient.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * 验证验证码
     *
     * @param context
     * @param phone
     * @param originalSmsId
     * @param smsId
     * @param type          1.申诉验证码页面  2.修改原手机号 3.修改新手机验证码页面
     */

    @Logged
    public static void start(Context context, String phone, String originalSmsId, String smsId, int type) {
        // Opens the screen for any type, but puts no appeal extras. It is used for the
        // phone-change steps, while appeals go through startAppeal().
        Intent intent = new Intent(context, Captcha1Activity.class);
        intent.putExtra(PHONE_KEY, phone);
        intent.putExtra("type", type);
        intent.putExtra("originalSmsId", originalSmsId);
        intent.putExtra("smsId", smsId);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * @param context
     * @param phone          申诉 新手机号
     * @param oldPhone       旧手机号
     * @param description    申诉原因
     * @param accountInfo    账号信息
     * @param smsId          短信id
     * @param type           类型
     */

    public static void startAppeal(Context context, String phone, String oldPhone, String description, String accountInfo, String smsId, int type) {
        // Carries the appeal fields that submitAppeal() reads back, but puts no originalSmsId. The
        // type passed in decides which submit action the screen runs.
        Intent intent = new Intent(context, Captcha1Activity.class);
        intent.putExtra(PHONE_KEY, phone);
        intent.putExtra("type", type);
        intent.putExtra("oldPhone", oldPhone);
        intent.putExtra("description", description);
        intent.putExtra("accountInfo", accountInfo);
        intent.putExtra("smsId", smsId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
