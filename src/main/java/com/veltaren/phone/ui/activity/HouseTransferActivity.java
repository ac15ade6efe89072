/*
 * Runs a three-step house transfer flow on one screen, with a single action button whose meaning
 * follows currentStep. On start it fetches the latest transfer for the current house. State 1
 * opens step 3, while states 2 to 4 or error code 12018 open step 1. Step 1 takes a target phone
 * number and sends an SMS code to the logged-in user's own phone; the returned smsId moves the
 * screen to step 2. In step 2 a hidden field feeds four code boxes while a resend countdown runs.
 * A verified code then sends the transfer request, and step 3 shows the recipient and offers
 * cancellation through a dialog.
 */
package com.veltaren.phone.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltaren.api.entity.ApplyTransferBean;
import com.veltaren.api.entity.SmsBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.exception.ResultException;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.widget.CursorFrameTextView;
import com.veltaren.phone.widget.EditTextLayout;

import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.veltaren.phone.aop.SingleClick;
import com.veltaren.phone.other.TextLengthWatcher;
import com.veltaren.phone.ui.dialog.MessageDialog;
import com.veltaren.phone.util.PhoneUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * desc   : 房屋转让申请界面
 */
public class HouseTransferActivity extends AppActivity {

    private TextView titleText;
    private TextView subtitleText;

    private TextView minePhoneText;
    private LinearLayout stepOneLayout;
    private EditText smsCodeInput;
    /**
     * Each box shows one character of smsCodeInput; the EditText holds the real text, and the
     * boxes only mirror it.
     */
    private CursorFrameTextView smsCodeBox1, smsCodeBox2, smsCodeBox3, smsCodeBox4;
    private TextView countDownText;
    /**
     * Seconds left before a new code may be requested; startCountDown sets it to 60 and each
     * countDownRunnable run subtracts one.
     */
    private int countDownSeconds;

    private View stepTwoLayout;
    private EditTextLayout otherPhoneLayout;
    private CheckBox keepMemberCheckBox;
    private EditText congratulationsInput;

    private View stepThreeLayout;
    private TextView accountText;
    private TextView nicknameText;

    /**
     * The single action button: a click sends the code in step 1, verifies it in step 2 and opens
     * the cancel dialog in step 3.
     */
    private TextView getCodeButton;

    private BaseDialog cancelDialog;
    private MessageDialog.Builder cancelDialogBuilder;

    /**
     * Written only by updateStepView and read by onClick to pick what the action button does.
     */
    private int currentStep = 1;
    private String userPhone;
    /**
     * Returned by sendSms in step 1 and sent again by both verifySmsCode and applyTransfer, so
     * those calls depend on a successful code request.
     */
    private String smsId;
    /**
     * The same type is sent when requesting and when verifying the code, so both calls refer to
     * the same code.
     */
    private String smsType = "transfer";
    private Handler handler;
    private CursorFrameTextView.PasteCallback pasteListener;
    /**
     * Set by loadTransferDetail or by a successful applyTransfer; step 3 reads its recipient
     * fields and the cancel dialog reads its serial number.
     */
    private ApplyTransferBean transferInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_house_transfer;
    }


    @Override
    public void initView() {
        titleText = findViewById(R.id.text1);
        subtitleText = findViewById(R.id.text2);
        minePhoneText = findViewById(R.id.mine_phone);
        stepOneLayout = findViewById(R.id.step_1_ly);
        smsCodeInput = findViewById(R.id.edit_sms_code);
        smsCodeBox1 = findViewById(R.id.tv_sms_code_1);
        smsCodeBox2 = findViewById(R.id.tv_sms_code_2);
        smsCodeBox3 = findViewById(R.id.tv_sms_code_3);
        smsCodeBox4 = findViewById(R.id.tv_sms_code_4);
        countDownText = findViewById(R.id.tv_count_down);
        stepTwoLayout = findViewById(R.id.step_2_ly);
        otherPhoneLayout = findViewById(R.id.other_phone);
        congratulationsInput = findViewById(R.id.congratulations);
        keepMemberCheckBox = findViewById(R.id.checkbox);
        stepThreeLayout = findViewById(R.id.step_3_ly);
        accountText = findViewById(R.id.tv_account);
        nicknameText = findViewById(R.id.tv_nickname);
        getCodeButton = findViewById(R.id.btn_get_code);

        // The user's own number is only displayed here, never edited.
        minePhoneText.setEnabled(false);
        // Passes a limit of 200 to TextLengthWatcher for the congratulations text.
        congratulationsInput.addTextChangedListener(new TextLengthWatcher(congratulationsInput, 200));
        // All four code boxes route to the same handler, which focuses the hidden input.
        setOnClickListener(R.id.tv_sms_code_1, R.id.tv_sms_code_2, R.id.tv_sms_code_3, R.id.tv_sms_code_4, R.id.btn_get_code, R.id.tv_count_down, R.id.send_msg_tv);
    }

    @Override
    public void initData() {
        // The logged-in user's phone receives the SMS code and is sent as the mobile in
        // verification.
        userPhone = AppApplication.getInstance().getLoginBean().getUserInfo().getPhone();
        loadTransferDetail();
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // The action button's branch depends on currentStep, while the code boxes and the
        // countdown text act the same in every step.
        switch (view.getId()) {
            case R.id.btn_get_code:
                if (1 == currentStep) {
                    requestSmsCode();
                } else if (2 == currentStep) {
                    verifySmsCode();
                } else if (3 == currentStep) {
                    showCancelDialog();
                }
                break;
            case R.id.tv_sms_code_1:
            case R.id.tv_sms_code_2:
            case R.id.tv_sms_code_3:
            case R.id.tv_sms_code_4:
                focusSmsCodeInput();
                break;
            // The countdown text is enabled only once the countdown reaches zero; a successful
            // resend re-enters step 2, which clears the code and restarts the countdown at 60.
            case R.id.tv_count_down:
                requestSmsCode();
                break;
            default:
                break;
        }
    }

    /**
     * All three layouts are hidden first so that only the chosen one shows; a step outside 1 to 3
     * still sets currentStep but shows none.
     */
    private void updateStepView(int step) {
        this.currentStep = step;
        stepOneLayout.setVisibility(View.GONE);
        stepTwoLayout.setVisibility(View.GONE);
        stepThreeLayout.setVisibility(View.GONE);
        if (1 == step) {
            stepOneLayout.setVisibility(View.VISIBLE);
            getCodeButton.setText(R.string.verify_and_transfer);
            minePhoneText.setText(userPhone);
            // The button's enabled state is left to the watcher, so it changes only when the
            // target phone text changes.
            watchPhoneInput();
        } else if (2 == step) {
            stepTwoLayout.setVisibility(View.VISIBLE);
            getCodeButton.setText(R.string.common_step_next);
            // Stays disabled until exactly four code characters are present.
            getCodeButton.setEnabled(false);
            setupSmsCodeInput();
            focusSmsCodeInput();
            startCountDown();
        } else if (3 == step) {
            stepThreeLayout.setVisibility(View.VISIBLE);
            getCodeButton.setText(R.string.cancel_transfer);
            getCodeButton.setEnabled(true);
            // Reads transferInfo, so it must be set before step 3 is shown.
            accountText.setText(getString(R.string.transfer_account_holder, transferInfo.getRecipientPhone()));
            nicknameText.setText(getString(R.string.transfer_nickname_holder, transferInfo.getRecipientName()));
        }
    }

    private void watchPhoneInput() {
        otherPhoneLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked here, and exactly 11 characters enables the button;
                // the number itself is checked by PhoneUtils in applyTransfer.
                if (s.length() == 11) {
                    getCodeButton.setEnabled(true);
                } else {
                    getCodeButton.setEnabled(false);
                }
            }
        });
    }

    private void setupSmsCodeInput() {
        // Clearing first resets any code and box text left from an earlier pass through step 2.
        smsCodeInput.setText(null);
        smsCodeBox1.setSelected(true);
        // Built once and shared by all four boxes, so pasting into any box fills the whole code.
        if (pasteListener == null) {
            pasteListener = new CursorFrameTextView.PasteCallback() {
                @Override
                public void onPaste(String clip) {
                    if (clip == null) {
                        return;
                    }
                    // Pasted text longer than four characters is cut, e.g. "123456" becomes
                    // "1234"; the cursor goes to the end so typing continues after it.
                    if (clip.length() > 4) {
                        clip = clip.substring(0, 4);
                    }
                    smsCodeInput.setText(clip);
                    smsCodeInput.setSelection(clip.length());
                }
            };
        }
        smsCodeBox1.setOnPasteCallback(pasteListener);
        smsCodeBox2.setOnPasteCallback(pasteListener);
        smsCodeBox3.setOnPasteCallback(pasteListener);
        smsCodeBox4.setOnPasteCallback(pasteListener);

        smsCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For input "12": box 1 shows "1", box 2 shows "2", and boxes 3 and 4 are empty; a
                // box is selected when length >= its index, so boxes 1 to 3 are selected and box 4
                // is not, marking the filled boxes plus the next one.
                for (int i = 0; i < 4; i++) {
                    int inputLength = s.length();
                    String code = i < inputLength ? String.valueOf(s.charAt(i)) : "";
                    switch (i) {
                        case 0:
                            smsCodeBox1.setText(code);
                            if (inputLength >= i) {
                                smsCodeBox1.setSelected(true);
                            } else {
                                smsCodeBox1.setSelected(false);
                            }
                            break;
                        case 1:
                            smsCodeBox2.setText(code);
                            if (inputLength >= i) {
                                smsCodeBox2.setSelected(true);
                            } else {
                                smsCodeBox2.setSelected(false);
                            }
                            break;
                        case 2:
                            smsCodeBox3.setText(code);
                            if (inputLength >= i) {
                                smsCodeBox3.setSelected(true);
                            } else {
                                smsCodeBox3.setSelected(false);
                            }
                            break;
                        case 3:
                            smsCodeBox4.setText(code);
                            if (inputLength >= i) {
                                smsCodeBox4.setSelected(true);
                            } else {
                                smsCodeBox4.setSelected(false);
                            }
                            break;
                        default:
                            break;
                    }
                    // Exactly four characters hides the keyboard and enables the button; any other
                    // length disables it.
                    if (s.length() == 4) {
                        hideKeyboard(smsCodeInput);
                        getCodeButton.setEnabled(true);
                    } else {
                        getCodeButton.setEnabled(false);
                    }
                }
            }
        });
    }

    private void startCountDown() {
        // The first run is posted at once and decrements immediately, so the first value shown is
        // 59.
        countDownSeconds = 60;
        if (handler == null) {
            handler = new Handler();
        }
        handler.post(countDownRunnable);
    }

    /**
     * 每秒刷新一次重新获取验证码的倒计时
     */
    private final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run shows the remaining seconds in a muted, disabled state; at zero it switches
            // to the get-again text in the theme color and enables the text.
            countDownSeconds--;
            countDownText.setText(countDownSeconds + getString(R.string.get_again_count_down));
            countDownText.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
            countDownText.setEnabled(false);
            if (countDownSeconds == 0) {
                countDownText.setText(R.string.get_again);
                countDownText.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
                countDownText.setEnabled(true);
            } else {
                // Reposts itself every 996 ms until the count reaches zero, so from 60 there are
                // 59 delayed runs after the first.
                handler.postDelayed(this, 996);
            }
        }
    };

    /**
     * 校验短信验证码
     */
    private void verifySmsCode() {
        // Sends the user's phone, the typed code, the SMS type and the smsId from step 1.
        Map<String, Object> data = new HashMap<>();
        data.put("mobile", userPhone);
        data.put("code", smsCodeInput.getText().toString());
        data.put("smsType", smsType);
        data.put("smsID", smsId);
        LLHttpManager.codeVerify(this, data, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> data) {
                // The transfer request is sent only after the server accepts the code.
                applyTransfer();
            }
        });
    }

    /**
     * 发送转让申请
     */
    private void applyTransfer() {
        String phone = otherPhoneLayout.getText().toString();
        // The target phone is validated only here, after verification; an invalid number shows a
        // toast and the screen stays on step 2.
        if (!PhoneUtils.isValidPhone(phone)) {
            toast(R.string.phone_error_hint);
            return;
        }
        boolean keepMember = keepMemberCheckBox.isChecked();
        Map<String, Object> data = new HashMap<>();
        data.put("houseSerialNo", AppApplication.getInstance().getCurrentHouseSerialNo());
        data.put("phone", phone);
        data.put("isKeepMember", keepMember);
        data.put("smsId", smsId);
        data.put("congratulations", congratulationsInput.getText().toString());
        LLHttpManager.applyTransfer(this, data, new HttpCallback<HttpData<ApplyTransferBean>>(this) {
            @Override
            public void onSucceed(HttpData<ApplyTransferBean> data) {
                // If the response carries no data, transferInfo keeps whatever it held before.
                if (data != null && data.getData() != null) {
                    transferInfo = data.getData();
                }
                // Step 3 is shown even when transferInfo was not updated by this response.
                updateStepView(3);
            }

            @Override
            public void onFail(Exception e) {
                // Failures show the exception's message as a toast.
                ToastUtils.show(e.getMessage());
            }
        });
    }

    /**
     * 展示取消转让对话框
     */
    private void showCancelDialog() {
        // The dialog is built once and reused for later clicks.
        if (cancelDialog == null) {
            cancelDialogBuilder = new MessageDialog.Builder(this)
                    .setTitle(getString(R.string.cancel_transfer_process))
                    .setCancel(getString(R.string.close))
                    .setConfirm(getString(R.string.cancel_transfer))
                    .setMessage(R.string.cancel_transfer_hint)
                    .setListener(new MessageDialog.OnListener() {
                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // Cancels using the serial number of the transfer held in
                            // transferInfo.
                            LLHttpManager.cancelTransfer(HouseTransferActivity.this, transferInfo.getTransferSerialNo(), new HttpCallback<HttpData<Void>>(HouseTransferActivity.this) {
                                @Override
                                public void onSucceed(HttpData<Void> data) {
                                    ToastUtils.show(R.string.cancel_success);
                                    // After a successful cancel the screen closes.
                                    finish();
                                }

                                @Override
                                public void onFail(Exception e) {
                                    // A ResultException shows the server's message; any other
                                    // failure shows a generic cancel-failed text.
                                    if (e instanceof ResultException) {
                                        ToastUtils.show(((ResultException) e).getHttpData().getMessage());
                                    } else {
                                        ToastUtils.show(R.string.cancel_failed);
                                    }
                                }
                            });
                        }
                    });
            cancelDialog = cancelDialogBuilder.create();
        }
        cancelDialog.show();
    }

    /**
     * 查询当前转让数据
     */
    private void loadTransferDetail() {
        // The wait dialog is shown and hidden through onStart and onEnd, so it covers the whole
        // request.
        LLHttpManager.getLatestTransferDetail(this, AppApplication.getInstance().getCurrentHouseSerialNo(), new HttpCallback<HttpData<ApplyTransferBean>>(null) {
            @Override
            public void onStart(Call call) {
                showWaitDialog();
            }

            @Override
            public void onSucceed(HttpData<ApplyTransferBean> data) {
                if (data != null) {
                    transferInfo = data.getData();
                    if (transferInfo != null) {
                        // State 1 goes to step 3 and states 2 to 4 go to step 1; any other state
                        // changes no step.
                        switch (transferInfo.getState()) {
                            case 1:
                                updateStepView(3);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                updateStepView(1);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            @Override
            public void onFail(Exception e) {
                if (e instanceof ResultException) {
                    ResultException resultException = (ResultException) e;
                    // Only failure code 12018 opens step 1; any other failure leaves the steps as
                    // they are.
                    if (resultException.getHttpData().getCode() == 12018) {
                        updateStepView(1);
                    }
                }
            }
            @Override
            public void onEnd(Call call) {
                hideWaitDialog();
            }
        });
    }

    /**
     * 聚焦短信验证码输入框，直接弹起键盘
     */
    private void focusSmsCodeInput() {
        smsCodeInput.requestFocus();
        // Focuses the hidden input before showing the keyboard, so typed digits reach it.
        showKeyboard(smsCodeInput);
    }

    /**
     * 请求短信验证码
     */
    private void requestSmsCode() {
        Map<String, Object> data = new HashMap<>();
        data.put("mobile", userPhone);
        data.put("smsType", smsType);
        LLHttpManager.sendSms(this, data, new HttpCallback<HttpData<SmsBean>>(this) {
            @Override
            public void onSucceed(HttpData<SmsBean> data) {
                // The toast, smsId and step change happen only when isRequestSucceed is true;
                // smsId is stored before step 2 so verification can use it.
                if (data.isRequestSucceed()) {
                    toast(R.string.sms_code_send);

                    smsId = data.getData().getSmsID();
                    updateStepView(2);
                }
            }
        });
    }
}
