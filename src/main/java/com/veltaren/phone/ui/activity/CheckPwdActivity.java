/*
 * Checks the current password against the server before a password change. On success it opens
 * ChangePwdActivity with that password as the old one, then closes itself. The confirm button is
 * enabled only while the field has text. The rsa, re_rsa, rsa1, rsa2 and rsa3 methods take a View
 * and exercise RSA requests and local RSA operations. They share the publicKey, cipherText and
 * encryptedPwd fields: rsa and rsa3 fill them from server replies, and re_rsa and rsa1 read them.
 */
package com.veltaren.phone.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.huawei.hms.common.util.Base64Utils;
import com.huawei.hms.framework.common.StringUtils;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.EditTextLayout;

import app.crypto.rsa.RsaCipher;
import com.hjq.http.listener.HttpCallback;
import com.veltaren.phone.util.ClickTracker;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;

public class CheckPwdActivity extends AppActivity implements TextWatcher {

    private EditTextLayout pwdLayout;
    private TextView confirmButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_pwd;
    }

    @Override
    public void initView() {
        pwdLayout = findViewById(R.id.edit_text1);
        confirmButton = findViewById(R.id.btn);
        pwdLayout.getEditText().addTextChangedListener(this);
        setOnClickListener(confirmButton);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        ClickTracker.trackClick(this, v);
        if (v == confirmButton) {
            // Sends the typed password as entered.
            LLHttpManager.checkPwd(getAppActivity(), pwdLayout.getText().toString(), new HttpCallback<HttpData<Void>>(getAppActivity()) {
                @Override
                public void onSucceed(HttpData<Void> result) {
                    super.onSucceed(result);
                    // The same text becomes oldPwd for the reset entry of ChangePwdActivity.
                    ChangePwdActivity.startFromReset(getAppActivity(), pwdLayout.getText().toString());
                    // finish is queued through post instead of being called directly, so it runs
                    // after this callback has returned and the next screen has been asked to
                    // start.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            finishActivity();
                        }
                    });
                }

                private void finishActivity() {
                    finish();
                }

                @Override
                public void onFail(Exception e) {
                    // Overriding onFail without calling super replaces the default failure
                    // handling with one fixed message for every kind of failure.
                    toast(R.string.check_error);
                }
            });
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The button is enabled only while the password field is non-empty.
        confirmButton.setEnabled(!TextUtils.isEmpty(editable.toString()));
    }


    /**
     * Written by the rsa and rsa3 replies and read by re_rsa and rsa1. They stay null until one of
     * those requests succeeds.
     */
    private String publicKey;
    private String cipherText;
    private String encryptedPwd;

    public void rsa(View view) {
        // Sends a fixed sample input and keeps the cipher text and public key from the reply.
        LLHttpManager.rsa(getAppActivity(), "123456", new HttpCallback<HttpData<LLHttpManager.RSA>>(getAppActivity()) {
            @Override
            public void onSucceed(HttpData<LLHttpManager.RSA> result) {
                super.onSucceed(result);
                cipherText = result.getData().cipherText;
                publicKey = result.getData().publicKey;
            }
        });
    }

    public void re_rsa(View view){
        // Sends whatever cipherText currently holds. The callback overrides nothing, so the reply
        // gets only the default handling.
        LLHttpManager.re_rsa(getAppActivity(), cipherText, new HttpCallback<HttpData<LLHttpManager.RE_RSA>>(getAppActivity()) {
        });

    }
    public void rsa1(View view) {
        byte[] cipherArray;
        try {
            String public_key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDK0/7M0UG6n/GH8Kl02dIvPqs0GI1rGFzaGnRl/mIg9Gg5Gml3UYcCNOlUexaPbETgR3KHEN058kdzao63/M60aNeg61+PJxZgPJCELaECVEtr9krdTfDWsqYp733qIwr5sOS26zOzD2jdMoUhetBWqnxvKo/EbQLbUMNKyjwdaQIDAQAB";
            byte[] public_key_byte = public_key.getBytes();
            // The key string is Base64-decoded to bytes before encryption. The result is
            // Base64-encoded with DEFAULT flags, which can insert line breaks into the string.
            cipherArray = RsaCipher.encryptRsa("123456".getBytes(), Base64.decode(public_key,Base64.DEFAULT));
            encryptedPwd = Base64.encodeToString(cipherArray, Base64.DEFAULT);
            LLHttpManager.re_rsa(getAppActivity(), encryptedPwd, new HttpCallback<HttpData<LLHttpManager.RE_RSA>>(getAppActivity()) {
                @Override
                public void onSucceed(HttpData<LLHttpManager.RE_RSA> result) {
                    super.onSucceed(result);
                }
            });
            Log.i("rsa1", encryptedPwd);
            // Logs whether the local cipher text equals the one stored by rsa or rsa3. It logs
            // false whenever neither has succeeded, because cipherText is then null.
            Log.i("equal",String.valueOf(encryptedPwd.equals(cipherText)));
        } catch (Exception e) {
            // If key decoding or encryption throws, the request above is never sent and only the
            // stack trace is printed.
            e.printStackTrace();
        }

    }

    public void rsa2(View view) {
        KeyPair keyPair = null;
        String publicStr = "ytP+zNFBup/xh/CpdNnSLz6rNBiNaxhc2hp0Zf5iIPRoORppd1GHAjTpVHsWj2xE4EdyhxDdOfJHc2qOt/zOtGjXoOtfjycWYDyQhC2hAlRLa/ZK3U3w1rKmKe996iMK+bDktuszsw9o3TKFIXrQVqp8byqPxG0C21DDSso8HWk=";
        byte[] public_key_byte = Base64.decode(publicStr,Base64.NO_WRAP);
        String public_key = Base64.encodeToString(public_key_byte,Base64.NO_WRAP);
        public_key.equals(publicStr);
        try {
            int keySize = 1024;
            // Builds a new 1024-bit pair on every call, so the logged keys differ each time.
            keyPair = RsaCipher.generateKeyPair(keySize);
            // 获取公钥,并以base64格式打印出来
            byte[] publicKey = RsaCipher.getPublicKeyEncoded(keyPair);
            Log.d("TAG", "公钥：" + StringUtils.byte2Str(publicKey));
            String publicKeyBase64 = Base64Utils.encode(publicKey);
            Log.d("TAG", "base64编码的公钥：" + publicKeyBase64);

            // 获取私钥，并以base64格式打印出来
            byte[] privateKey = RsaCipher.getPrivateKeyEncoded(keyPair);
            Log.d("TAG", "私钥：" + StringUtils.byte2Str(privateKey));
            String privateKeyBase64 = Base64Utils.encode(privateKey);
            Log.d("TAG", "base64编码的私钥：" + privateKeyBase64);
            try {
                String inputStr = "111111";
                byte[] dataBytes = inputStr.getBytes();
                // RSA加密
                byte[] encodedData = RsaCipher.encryptRsa(dataBytes, publicKey);
                String encodeStr = Base64Utils.encode(encodedData);
                byte[] input = Base64Utils.decode(encodeStr);
                // rsa解密
                byte[] decodedData = RsaCipher.decryptRsa(encodedData, privateKey);
                String outputStr = StringUtils.byte2Str(decodedData);
                String base64Out = Base64Utils.encode(decodedData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e) {
            // This outer catch covers key-pair generation. Errors from encryption or decryption
            // are caught by the inner try.
            e.printStackTrace();
        }
    }

    public void rsa3(View view) {
        // Same as rsa but through the rsa_pk request. It writes the same fields, so whichever
        // reply succeeds last wins.
        LLHttpManager.rsa_pk(getAppActivity(), "123456", new HttpCallback<HttpData<LLHttpManager.RSA>>(getAppActivity()) {
            @Override
            public void onSucceed(HttpData<LLHttpManager.RSA> result) {
                super.onSucceed(result);
                cipherText = result.getData().cipherText;
                publicKey = result.getData().publicKey;
            }
        });
    }


}
