/*
 * Collects the Wi-Fi name and password for adding a device over Wi-Fi. It can also switch the add
 * flow back to the wired steps. Next passes both values and the wireless link type to
 * AddDevice3Activity. The wired button is shown only when the "hasWiredAdd" extra is true. That
 * button reopens the running AddDevice2Activity with the wired link type.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

/**
 * 设置设备联网的 Wi-Fi: asks for the Wi-Fi name and password that AddDevice3Activity gives the device.
 * With "hasWiredAdd" the product can also be added by wire, which goes back to AddDevice2Activity.
 */
public final class SetNetWorkWifiActivity extends AppActivity {

    private EditText ssidView;
    private EditText passwordView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_network_wifi;
    }

    @Override
    public void initView() {
        setTitle(R.string.wifi_add);
        ssidView = findViewById(R.id.et_wifi_ssid);
        passwordView = findViewById(R.id.et_wifi_password);
        // One listener serves both buttons, and onClick tells them apart by view id.
        setOnClickListener(R.id.btn_next, R.id.btn_wired_add);
        // A missing "hasWiredAdd" extra is read as false, so the wired option stays hidden.
        findViewById(R.id.btn_wired_add).setVisibility(getBoolean("hasWiredAdd") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_next) {
            // The name is not trimmed, so spaces count as content and are passed on as typed.
            String ssid = ssidView.getText().toString();
            if (TextUtils.isEmpty(ssid)) {
                toast(R.string.please_enter_wifi_name);
                return;
            }
            // Only the name is required: an empty password is passed on as an empty string, as for
            // an open network.
            Intent intent = new Intent(this, AddDevice3Activity.class);
            intent.putExtra("productLinkType", AddDevice1Activity.LINK_TYPE_WIRELESS);
            intent.putExtra("wifi_ssid", ssid);
            intent.putExtra("wifi_password", passwordView.getText().toString());
            startActivity(intent);
        } else if (view.getId() == R.id.btn_wired_add) {
            // Back to the open AddDevice2Activity, whose onNewIntent shows the wired steps
            Intent intent = new Intent(this, AddDevice2Activity.class);
            intent.putExtra("productLinkType", AddDevice1Activity.LINK_TYPE_WIRED);
            // CLEAR_TOP closes this screen and every other screen above AddDevice2Activity, and
            // SINGLE_TOP makes the existing instance take the intent instead of a new one being
            // created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
}
