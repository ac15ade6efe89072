/*
 * Reads a device serial number typed into one field. On confirm, it passes the number, marked as a
 * wired link, to AddDevice3Activity and closes this screen.
 */
package com.veltaren.phone.scan;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.ui.activity.AddDevice1Activity;
import com.veltaren.phone.ui.activity.AddDevice3Activity;

/**
 * 扫一扫: takes the code on the device, its serial number, typed in instead of read by the camera,
 * and adds the device by wire with it.
 */
public final class ScanCodeActivity extends AppActivity {

    private EditText codeView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_code;
    }

    @Override
    public void initView() {
        setTitle(R.string.scan_code);
        codeView = findViewById(R.id.et_code);
        setOnClickListener(R.id.btn_confirm);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // Trimming makes a blank entry count as empty, so it is rejected with a prompt.
        String code = codeView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            toast(R.string.please_enter_serial_number);
            return;
        }
        Intent intent = new Intent(this, AddDevice3Activity.class);
        // AddDevice3Activity receives the serial number as "deviceSn" and the wired link type as
        // "productLinkType".
        intent.putExtra("deviceSn", code);
        intent.putExtra("productLinkType", AddDevice1Activity.LINK_TYPE_WIRED);
        startActivity(intent);
        // This screen is finished, so going back from the device flow does not return to it.
        finish();
    }
}
