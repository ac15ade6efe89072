/*
 * Lets the user choose between two intelligent control modes, normal (1) and local (2), shown as a
 * pair of check boxes. initData fetches the current mode from the server, and each box click
 * writes the chosen mode into that fetched object and saves it. After a successful save, the boxes
 * are re-synced and the mode is set as this activity's result under the controlMode extra that the
 * caller reads.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.entity.SettingBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import okhttp3.Call;

/**
 * 智能模式
 */
public final class SmartModeActivity extends AppActivity {

    private CheckBox normalModeBox, localModeBox;

    /**
     * Holds the fetched setting and stays null until the fetch succeeds; saving and
     * updateCheckedState both depend on it.
     */
    private SettingBean.SettingDTO.IntelligentControlModeDTO controlModeSetting;

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_mode;
    }

    @Override
    public void initView() {
        normalModeBox = findViewById(R.id.btn_normal_mode);
        localModeBox = findViewById(R.id.btn_local_mode);
        setOnClickListener(normalModeBox, localModeBox);
        // This is the mode passed by the opening screen. It is applied only if controlModeSetting
        // is already set; otherwise the fetched mode sets the boxes later.
        int controlMode = getIntent().getIntExtra("controlMode", 0);
        updateCheckedState(controlMode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_normal_mode:
                // Undoes the toggle made by the tap, so the box changes only when a successful
                // save re-syncs both boxes.
                normalModeBox.setChecked(!normalModeBox.isChecked());
                // controlModeSetting stays null until initData's fetch succeeds, so a click before
                // then is ignored.
                if (controlModeSetting == null) {
                    break;
                }
                // Mode 1 is the normal mode, matching the mapping in updateCheckedState.
                controlModeSetting.setControlMode(1);
                saveControlMode();
                break;
            case R.id.btn_local_mode:
                localModeBox.setChecked(!localModeBox.isChecked());
                if (controlModeSetting == null) {
                    break;
                }
                controlModeSetting.setControlMode(2);
                saveControlMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        LLHttpManager.getIntelligentControlModeSetting(this, new HttpCallback<HttpData<SettingBean.SettingDTO.IntelligentControlModeDTO>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.common_loading));
            }

            @Override
            public void onSucceed(HttpData<SettingBean.SettingDTO.IntelligentControlModeDTO> result) {
                controlModeSetting = result.getData();
                updateCheckedState(controlModeSetting.getControlMode());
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

    private void saveControlMode() {
        LLHttpManager.setIntelligentControlModeSetting(this, controlModeSetting, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.setting));
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                toast(R.string.set_success);
                // This re-sync checks the box that onClick reverted and unchecks the other one.
                updateCheckedState(controlModeSetting.getControlMode());
                Intent intent = new Intent();
                intent.putExtra("controlMode", controlModeSetting.getControlMode());
                // The activity stays open; SettingActivity reads controlMode from this result in
                // onActivityResult once the user leaves.
                setResult(RESULT_OK, intent);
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

    private void updateCheckedState(int controlMode) {
        // Nothing changes before the fetch completes, and for modes other than 1 and 2 both boxes
        // keep their current state.
        if (controlModeSetting == null) {
            return;
        }
        switch (controlMode) {
            case 1:
                normalModeBox.setChecked(true);
                localModeBox.setChecked(false);
                break;
            case 2:
                normalModeBox.setChecked(false);
                localModeBox.setChecked(true);
                break;
            default:
                break;
        }
    }
}
