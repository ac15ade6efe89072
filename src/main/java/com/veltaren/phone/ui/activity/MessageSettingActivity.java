/*
 * Loads the user's message-notification preferences from the server, shows them on three switches
 * and a do-not-disturb period row, and sends the whole preference set back after every change.
 * initData fetches the preferences into the messageSetting model, and bindMessageSetting copies
 * that model onto the views. Each switch tap or period choice edits the model first, then
 * uploadMessageSetting posts every field and rebinds the views on success. The period row's text
 * also holds state: showTimePeriod writes it as "start~end", and showTimePeriodDialog parses it
 * back to seed the dialog.
 */
package com.veltaren.phone.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.view.SwitchButton;
import com.lxj.xpopup.XPopup;
import com.veltaren.api.entity.SettingBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.ui.dialog.BottomTimePeriodDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 消息设置
 */
public final class MessageSettingActivity extends AppActivity {

    private SwitchButton smartSwitch;
    private SwitchButton alarmSwitch;
    private SwitchButton noticeSwitch;
    private TextView periodText;
    private View undisturbedView;
    /**
     * Created on the first tap of the period row and reused afterwards, so its selection listener
     * is registered only once.
     */
    private BottomTimePeriodDialog timePeriodDialog;
    /**
     * Model that every upload sends in full; it starts empty in initData and is replaced by the
     * server copy when the fetch succeeds.
     */
    private SettingBean.SettingDTO.MessageDTO messageSetting;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_setting;
    }

    @Override
    public void initView() {
        smartSwitch = findViewById(R.id.btn_smart_message_switch);
        alarmSwitch = findViewById(R.id.btn_alarm_message_switch);
        noticeSwitch = findViewById(R.id.btn_notice_message_switch);
        periodText = findViewById(R.id.tv_undisturbed_period);
        undisturbedView = findViewById(R.id.btn_undisturbed);
        setOnClickListener(R.id.btn_smart_message_switch, R.id.btn_alarm_message_switch, R.id.btn_notice_message_switch, R.id.btn_undisturbed);
    }

    @Override
    public void initData() {
        // An empty model is set before the request so that taps made before the response arrives
        // have an object to write to.
        messageSetting = new SettingBean.SettingDTO.MessageDTO();
        LLHttpManager.getMessageSetting(this, new HttpCallback<HttpData<SettingBean.SettingDTO.MessageDTO>>(this) {

            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.common_loading));
            }

            @Override
            public void onSucceed(HttpData<SettingBean.SettingDTO.MessageDTO> result) {
                // If getData() returns null, bindMessageSetting does nothing and the views keep
                // their previous state.
                messageSetting = result.getData();
                bindMessageSetting();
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
     * Copies the model onto the views, and runs again after each successful upload; a null model
     * leaves every view untouched.
     */
    private void bindMessageSetting() {
        if (messageSetting != null) {
            smartSwitch.setChecked(messageSetting.isReceiveIntelligent());
            alarmSwitch.setChecked(messageSetting.isReceiveWarning());
            noticeSwitch.setChecked(messageSetting.isReceiveNotice());
            // The do-not-disturb row is hidden when all three switches are off and shown when at
            // least one is on.
            if (!smartSwitch.isChecked() && !alarmSwitch.isChecked() && !noticeSwitch.isChecked()) {
                undisturbedView.setVisibility(View.GONE);
            } else {
                undisturbedView.setVisibility(View.VISIBLE);
            }
            // With mute on, the row shows the formatted period; if either time is empty,
            // showTimePeriod returns early and the previous text stays.
            if (messageSetting.isOpenMute()) {
                showTimePeriod(messageSetting.getStartTime(), messageSetting.getEndTime());
            } else {
                periodText.setText(R.string.not_enabled);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_smart_message_switch:
                // Stores the switch's current checked state in the model, then inverts the switch,
                // so the state it finally shows comes from bindMessageSetting after a successful
                // upload rather than from the tap; the alarm and notice cases follow the same
                // pattern.
                messageSetting.setReceiveIntelligent(smartSwitch.isChecked());
                smartSwitch.setChecked(!smartSwitch.isChecked());
                uploadMessageSetting();
                break;

            case R.id.btn_alarm_message_switch:
                messageSetting.setReceiveWarning(alarmSwitch.isChecked());
                alarmSwitch.setChecked(!alarmSwitch.isChecked());
                uploadMessageSetting();
                break;
            case R.id.btn_notice_message_switch:
                messageSetting.setReceiveNotice(noticeSwitch.isChecked());
                noticeSwitch.setChecked(!noticeSwitch.isChecked());
                uploadMessageSetting();
                break;

            case R.id.btn_undisturbed:
                showTimePeriodDialog();
                break;
        }

    }

    /**
     * Sends every preference, not just the changed one. Times are "HH:mm" strings split on the
     * colon: "22:30" sends startHour "22" and startMinute "30" as strings, while an empty or null
     * time sends the integers 0 and 0. A non-empty time must contain a colon, or split[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    private void uploadMessageSetting() {
        Map<String, Object> map = new HashMap<>();
        map.put("receiveIntelligent", messageSetting.isReceiveIntelligent());
        map.put("receiveWarning", messageSetting.isReceiveWarning());
        map.put("receiveNotice", messageSetting.isReceiveNotice());
        map.put("openMute", messageSetting.isOpenMute());
        if (TextUtils.isEmpty(messageSetting.getStartTime())) {
            map.put("startHour", 0);
            map.put("startMinute", 0);
        } else {
            String[] split = messageSetting.getStartTime().split(":");
            map.put("startHour", split[0]);
            map.put("startMinute", split[1]);
        }

        if (TextUtils.isEmpty(messageSetting.getEndTime())) {
            map.put("endHour", 0);
            map.put("endMinute", 0);
        } else {
            String[] split = messageSetting.getEndTime().split(":");
            map.put("endHour", split[0]);
            map.put("endMinute", split[1]);
        }
        LLHttpManager.setMessageSetting(this, map, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.setting));
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                MessageSettingActivity.this.toast(R.string.set_success);
                // Rebinding pushes the model's values back onto the switches and the period text.
                bindMessageSetting();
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
     * Builds the dialog once, then seeds it from the period row's current text every time it
     * opens.
     */
    private void showTimePeriodDialog() {
        if (timePeriodDialog == null) {
            timePeriodDialog = new BottomTimePeriodDialog(this);
            timePeriodDialog.setDialogClickListener(new BottomTimePeriodDialog.OnPeriodSelectedListener() {
                @Override
                public void onSelected(boolean periodOnOfOff, String timeFrom, String timeTo) {
                    if (periodOnOfOff) {
                        messageSetting.setStartTime(timeFrom);
                        messageSetting.setEndTime(timeTo);
                    } else {
                        messageSetting.setStartTime(null);
                        messageSetting.setEndTime(null);
                    }
                    messageSetting.setOpenMute(periodOnOfOff);
                    timePeriodDialog.dismiss();
                    uploadMessageSetting();
                }
            });
            // Wraps the dialog in an XPopup container with back-press dismissal and dragging
            // enabled; the builder's result is not kept, and only timePeriodDialog is shown later.
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(timePeriodDialog);
        }
        String period = periodText.getText().toString();
        String timeFrom = "00:00";
        String timeTo = "00:00";
        boolean periodOnOfOff = false;
        // Any text without "~" seeds the dialog as off, from 00:00 to 00:00. Text such as
        // "22:00~次日07:00" splits into "22:00" and "次日07:00", and removing the next-day marker
        // leaves "07:00".
        if (period.contains("~")) {
            periodOnOfOff = true;
            timeFrom = period.split("~")[0];
            timeTo = period.split("~")[1].replace("次日", "");
        }
        timePeriodDialog.setPeriod(periodOnOfOff, timeFrom, timeTo);
        timePeriodDialog.show();
    }

    /**
     * Formats the row as "start~end" and marks the end with 次日 when it does not fall after the
     * start on the same day. Both times need numeric parts around a colon, or Integer.valueOf
     * throws NumberFormatException.
     */
    private void showTimePeriod(String timeFrom, String timeTo) {
        if (TextUtils.isEmpty(timeFrom) || TextUtils.isEmpty(timeTo)) {
            return;
        }
        String[] fromSp = timeFrom.split(":");
        String[] toSp = timeTo.split(":");
        int fromH = Integer.valueOf(fromSp[0]);
        int fromM = Integer.valueOf(fromSp[1]);
        int toH = Integer.valueOf(toSp[0]);
        int toM = Integer.valueOf(toSp[1]);
        String next = "";
        // For 22:00 to 07:00, 22 > 7 gives "22:00~次日07:00". For 08:00 to 08:00 the times are
        // equal, so this also counts as the next day. For 08:00 to 18:00 the result is
        // "08:00~18:00".
        if (fromH > toH || (fromH == toH && fromM >= toM)) {
            next = "次日";
        }
        periodText.setText(timeFrom + "~" + next + timeTo);
    }
}
