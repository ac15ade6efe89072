/*
 * Lets the user change a device's sensitivity, then polls the server until the device confirms or
 * rejects it. Saving sends the value and records the send time. It then hands each reply to
 * handleQueryResult. While the state is pending, that method schedules queryResult a second later,
 * which feeds the next reply back into handleQueryResult. The loop stops on success, failure, a
 * null reply or once 20 s have passed since the send.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.entity.QueryCodeResultBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import app.db.manager.DeviceDbManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 灵敏度设置: sends the device's sensitivity in seconds, waits for the device to confirm it, stores
 * it and returns its text ("5s") under "sensitivity".
 */
public final class SensitivitySettingActivity extends AppActivity {

    /**
     * Without a final state after 20 s the setting counts as failed.
     */
    private static final long TIMEOUT_MILLIS = 20000;

    /**
     * Holds the value to send; it is filled from the "value" extra when the screen opens.
     */
    private EditText sensitivityView;

    /**
     * Serial number of the device being set, from the "deviceSerialNo" extra; it is used both for
     * the request and for the local database update.
     */
    private String deviceSerialNo;
    /**
     * The value last sent; it is kept so that a later success can store and return the same number
     * the device confirmed.
     */
    private int sensitivity;
    /**
     * Taken just before the first request, so the 20 s limit counts the whole polling loop, not
     * each query.
     */
    private long sendTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sensitivity_setting;
    }

    @Override
    public void initView() {
        setTitle(R.string.sensitivity);
        getTitleBar().setRightTitle(R.string.save);
        sensitivityView = findViewById(R.id.et_sensitivity);
    }

    @Override
    public void initData() {
        deviceSerialNo = getString("deviceSerialNo");
        // Shows the current sensitivity; a missing "value" extra is shown as whatever getInt
        // returns, as a number.
        sensitivityView.setText(String.valueOf(getInt("value")));
    }

    @Override
    public void onRightClick(View view) {
        // Trimmed so that input made only of spaces counts as empty and is refused.
        String text = sensitivityView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            toast(R.string.please_enter_sensitivity);
            return;
        }
        sensitivity = Integer.parseInt(text);
        Map<String, Object> settings = new HashMap<>();
        settings.put("sensitivity", sensitivity);
        Map<String, Object> stateData = new HashMap<>();
        stateData.put("settings", settings);
        // Set on every save, so saving again restarts the timeout for the new attempt.
        sendTime = System.currentTimeMillis();
        // Only successful replies are handled here; a failed request goes to the callback's
        // default handling and starts no polling.
        LLHttpManager.sendDeviceSetting(this, deviceSerialNo, stateData, new HttpCallback<HttpData<QueryCodeResultBean<String, Object>>>(this) {
            @Override
            public void onSucceed(HttpData<QueryCodeResultBean<String, Object>> result) {
                handleQueryResult(result.getData());
            }
        });
    }

    /**
     * States 0 and 1 are pending and are queried again a second later; 2 is success; 3 to 5 are
     * failures.
     */
    private void handleQueryResult(QueryCodeResultBean<String, Object> data) {
        // A reply without data ends the polling without any message.
        if (data == null) {
            return;
        }
        switch (data.getQueryStateType()) {
            case 0:
            case 1:
                // The time is checked only when a pending reply arrives; for example, a pending
                // reply at 19.5 s queries again, but one at 20.5 s shows the failure.
                if (System.currentTimeMillis() - sendTime > TIMEOUT_MILLIS) {
                    toast(R.string.set_failed);
                } else {
                    // The next query uses the query code from this reply, and its reply comes back
                    // into this method.
                    postDelayed(() -> queryResult(data.getQueryCode()), 1000);
                }
                break;
            case 2:
                // The local device record is updated before the result is returned, so screens
                // that read the database see the new value.
                DeviceDbManager.getInstance(this).setSensitivity(deviceSerialNo, sensitivity);
                toast(R.string.set_success);
                Intent intent = new Intent();
                // The caller gets display text, not a number: 5 becomes "5s".
                intent.putExtra("sensitivity", sensitivity + "s");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 3:
            case 4:
            case 5:
                toast(R.string.set_failed);
                break;
        }
    }

    private void queryResult(String queryCode) {
        LLHttpManager.querySendDeviceSetting(this, queryCode, new HttpCallback<HttpData<QueryCodeResultBean<String, Object>>>(this) {
            @Override
            public void onSucceed(HttpData<QueryCodeResultBean<String, Object>> result) {
                handleQueryResult(result.getData());
            }
        });
    }
}
