/*
 * Shows and saves the touch feedback settings: follow system, vibration and sound. initView starts
 * from values passed in the intent, initData replaces them with the server's copy, and updateViews
 * draws the three switches from the followSystem, shock and voice fields. A tap writes the
 * requested value into the fetched setting and sends it through saveSetting; the switch shows the
 * new state only once the save succeeds, and the values are then handed back to the caller as the
 * result.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.view.SwitchButton;
import com.veltaren.api.entity.SettingBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import okhttp3.Call;

/**
 * desc   : 触觉反馈
 */
public final class TouchFeedbackActivity extends AppActivity {

    private TextView followSystemText;
    private SwitchButton followSystemSwitch;
    private TextView vibrateText;
    private SwitchButton vibrateSwitch;
    private TextView soundEffectText;
    private SwitchButton soundEffectSwitch;

    /**
     * These three fields are what updateViews draws and what a successful save returns to the
     * caller.
     */
    private boolean followSystem;// 是否跟随系统
    private boolean shock;// 是否开启震动
    private boolean voice;// 是否开启声音

    /**
     * Null until the fetch succeeds; onClick writes to it, so a tap before loading finishes only
     * restores the switches.
     */
    private SettingBean.SettingDTO.TouchFeedbackDTO setting;

    @Override
    public int getLayoutId() {
        return R.layout.activity_touch_feedback;
    }

    @Override
    public void initView() {
        // Extras give a first display before the server values arrive in initData.
        followSystem = getIntent().getBooleanExtra("isFollowSystem", false);
        shock = getIntent().getBooleanExtra("isShock", false);
        voice = getIntent().getBooleanExtra("isVoice", false);

        followSystemText = findViewById(R.id.tv_follow_system);
        followSystemSwitch = findViewById(R.id.switch_follow_system);

        vibrateText = findViewById(R.id.tv_vibrate);
        vibrateSwitch = findViewById(R.id.switch_vibrate);

        soundEffectText = findViewById(R.id.tv_sound_effect);
        soundEffectSwitch = findViewById(R.id.switch_sound_effect);

        setOnClickListener(R.id.switch_follow_system, R.id.switch_vibrate, R.id.switch_sound_effect);

        updateViews();
    }

    /**
     * While following the system, vibration and sound are forced off and disabled whatever shock
     * and voice hold; each label's selected state mirrors its switch.
     */
    private void updateViews() {
        if (followSystem) {
            vibrateSwitch.setEnabled(false);
            soundEffectSwitch.setEnabled(false);
            vibrateSwitch.setChecked(false);
            soundEffectSwitch.setChecked(false);
        } else {
            vibrateSwitch.setEnabled(true);
            soundEffectSwitch.setEnabled(true);
            vibrateSwitch.setChecked(shock);
            soundEffectSwitch.setChecked(voice);
        }
        followSystemSwitch.setChecked(followSystem);
        followSystemText.setSelected(followSystemSwitch.isChecked());
        vibrateText.setSelected(vibrateSwitch.isChecked());
        soundEffectText.setSelected(soundEffectSwitch.isChecked());
    }

    @Override
    public void initData() {
        // 获取设置
        LLHttpManager.getTouchFeedbackSetting(this, new HttpCallback<HttpData<SettingBean.SettingDTO.TouchFeedbackDTO>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.common_loading));
            }

            @Override
            public void onSucceed(HttpData<SettingBean.SettingDTO.TouchFeedbackDTO> data) {
                // The server copy becomes the object that onClick edits and saveSetting sends
                // back.
                setting = data.getData();
                followSystem = setting.isFollowSystem();
                shock = setting.isShock();
                voice = setting.isVoice();
                updateViews();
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
     * Sends the whole setting object; on success it redraws from the fields and sets RESULT_OK
     * with the three values under the same keys initView reads.
     */
    private void saveSetting() {
        // 保存设置
        LLHttpManager.setTouchFeedbackSetting(this, setting, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.setting));
            }

            @Override
            public void onSucceed(HttpData<Void> data) {
                toast(R.string.set_success);
                updateViews();

                Intent intent = new Intent();
                intent.putExtra("isFollowSystem", followSystem);
                intent.putExtra("isShock", shock);
                intent.putExtra("isVoice", voice);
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

    @Override
    public void onClick(View v) {
        if (setting == null) {
            updateViews();
            return;
        }
        // The switch's state after the tap is taken as the requested value and stored in the field
        // and in setting; the switch is then set to the opposite, so on screen it changes only
        // when saveSetting succeeds and calls updateViews.
        switch (v.getId()) {
            case R.id.switch_follow_system:
                followSystem = followSystemSwitch.isChecked();
                setting.setFollowSystem(followSystem);
                followSystemSwitch.setChecked(!followSystem);
                saveSetting();
                break;
            case R.id.switch_vibrate:
                shock = vibrateSwitch.isChecked();
                setting.setShock(shock);
                vibrateSwitch.setChecked(!shock);
                saveSetting();
                break;
            case R.id.switch_sound_effect:
                voice = soundEffectSwitch.isChecked();
                setting.setVoice(voice);
                soundEffectSwitch.setChecked(!voice);
                saveSetting();
                break;
            default:
                break;
        }
    }
}
