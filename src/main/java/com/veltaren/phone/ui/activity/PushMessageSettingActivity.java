/*
 * Edits one push-message action inside either a scene (type 1) or a linkage (type 2), both held in
 * shared holders (SceneDetailStore, EditLinkageHolder) that the matching edit screens also read.
 * initData starts an asynchronous load of house members, then finds the task whose serial number
 * equals the "serial_no" extra and prefills the message and receivers from it. The receivers list
 * is shared state: the member-load callback gives it a default of the current user when nothing
 * was prefilled, and the receiver dialog replaces its contents. The title-bar right button
 * validates, writes the message and receivers into the existing task or a newly inserted one,
 * opens the matching edit screen and finishes.
 */
package com.veltaren.phone.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.api.entity.MemberBean;
import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.api.entity.SubMessagePeople;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.dialog.BottomCheckListDialog;

import com.veltaren.phone.ui.adapter.PushReceiverAdapter;
import app.scene.support.EditLinkageHolder;
import app.scene.support.SceneDetailStore;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

public final class PushMessageSettingActivity extends AppActivity {

    /**
     * 1 selects the scene branch and 2 the linkage branch; any other value skips both switches, so
     * saving only finishes the activity.
     */
    private int type;
    /**
     * Defaults to 1; picks which scene detail is loaded from SceneDetailStore and which scene
     * editor is opened after saving (1, 3 or 4).
     */
    private int sceneType;
    /**
     * Defaults to -1, which means append; a value of 0 or more inserts the new task at that index
     * and must not exceed the current task count, or List.add throws.
     */
    private int position;
    private EditText contentEdit;
    private SettingBar receiverBar;

    private BottomCheckListDialog receiverDialog;

    /**
     * Null until the member request succeeds; once loaded, index 0 holds the logged-in user when a
     * phone match was found.
     */
    private List<MemberBean> members;
    private List<SubMessagePeople> receivers;
    private String message;

    private SceneDetailBean sceneDetail;
    private SceneDetailBean.SceneTaskBean sceneTask;
    private SceneDetailBean.ScenePushMessage scenePushMessage;

    private LinkageBean.LinkageTask linkageTask;
    private LinkageBean linkage;

    private String serialNo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_push_message_setting;
    }

    @Override
    public void initView() {
        type = getInt("type");
        sceneType = getInt("sceneType", 1);
        position = getInt("position", -1);
        contentEdit = findViewById(R.id.edit_push_content);
        receiverBar = findViewById(R.id.setting_receiver);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        setOnClickListener(receiverBar);
    }

    @Override
    public void initData() {
        // The request is asynchronous, so the member list is normally still null while the lookup
        // below runs.
        loadHouseMembers();

        serialNo = getString("serial_no");

        switch (type) {
            case 1: //场景
                sceneDetail = SceneDetailStore.getSceneDetail(sceneType);
                if (sceneDetail != null) {
                    List<SceneDetailBean.SceneTaskBean> sceneTasks = sceneDetail.getSceneTasks();
                    // Without a serial number nothing is searched, sceneTask stays null, and
                    // saving later creates a new task.
                    if (sceneTasks != null && sceneTasks.size() > 0 && !TextUtils.isEmpty(serialNo)) {
                        for (SceneDetailBean.SceneTaskBean st: sceneTasks) {
                            // The first task with a matching serial number wins; later duplicates
                            // are ignored.
                            if (!TextUtils.isEmpty(st.getSceneTaskSerialNo()) && st.getSceneTaskSerialNo().equals(serialNo)) {
                                sceneTask = st;
                                break;
                            }
                        }

                        if (sceneTask != null) {
                            scenePushMessage = sceneTask.getScenePushMessage();
                            if (scenePushMessage != null) {
                                receivers = scenePushMessage.getSubMessagePeople();
                                message = scenePushMessage.getMessage();
                            }
                        }
                    }
                }
                break;
            case 2://联动
                linkage = EditLinkageHolder.getEditLinkage();
                if(linkage != null) {
                    List<LinkageBean.LinkageTask> linkageTasks = linkage.getLinkageTasks();
                    if (linkageTasks != null && linkageTasks.size() > 0 && !TextUtils.isEmpty(serialNo)) {
                        for (LinkageBean.LinkageTask task: linkageTasks) {
                            // Same first-match lookup as the scene branch, using the linkage task
                            // serial number.
                            if (!TextUtils.isEmpty(task.getTaskSerialNo()) && task.getTaskSerialNo().equals(serialNo)) {
                                linkageTask = task;
                                break;
                            }
                        }

                        if (linkageTask != null) {
                            receivers = linkageTask.getSubMessagePeople();
                            message = linkageTask.getMessage();
                        }
                    }
                }
                break;
        }

        // setText fires the content watcher, so the submit state is recomputed here; receivers may
        // still be null at this point, which keeps the button disabled.
        contentEdit.setText(message);
    }

    /**
     * Called after members load to show who will receive the push and, when nothing was prefilled,
     * to pick a default receiver.
     */
    private void updateReceiverBar() {
        if (receivers != null) {
            // With one receiver the label shows the matching member's member nickname, found by
            // user serial number; if no member matches, the label is left unchanged.
            if (receivers.size() == 1) {
                for (MemberBean mb: members) {
                    if (mb.getUserSerialNo().equals(receivers.get(0).getUserSerialNo())) {
                        receiverBar.setRightText(mb.getMemberNickName());
                    }
                }
            } else {
                // Any other size, including 0, shows a count; e.g. 3 receivers format
                // how_many_people with 3.
                receiverBar.setRightText(getString(R.string.how_many_people, receivers.size()));
            }
        }else {
            if (receivers == null) {
                receivers = new ArrayList<>();
            } else {
                receivers.clear();
            }

            // Defaults to the first member, which loadHouseMembers moves to the front when it
            // matches the logged-in phone, with sub-message type "0"; this needs at least one
            // member.
            MemberBean mb = members.get(0);
            SubMessagePeople smp = new SubMessagePeople();
            smp.setUserName(mb.getUserNickName());
            smp.setUserSerialNo(mb.getUserSerialNo());
            smp.setSubMessageType("0");

            receivers.add(smp);
            receiverBar.setRightText(mb.getMemberNickName());
        }
    }

    @Override
    public void onRightClick(View view) {
        // Trimmed here, unlike updateSubmitState, so content of only spaces enables the button but
        // is rejected below with a toast.
        message = contentEdit.getText() == null ? null : contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            toast(R.string.push_content_hint);
            return;
        }

        if (receivers == null || receivers.size() == 0) {
            toast(R.string.select_receiver);
            return;
        }

        switch (type) {
            case 1://场景
                // No existing task means this is a new action, so the scene detail, its task list
                // and a new task are created as needed.
                if (sceneTask == null) {
                    if (sceneDetail == null) {
                        sceneDetail = new SceneDetailBean();
                        // Saving the new detail to the store is what lets the scene editor opened
                        // below see it.
                        SceneDetailStore.saveSceneDetail(sceneDetail);
                    }
                    List<SceneDetailBean.SceneTaskBean> sceneTasks = sceneDetail.getSceneTasks();
                    if (sceneTasks == null) {
                        sceneTasks = new ArrayList<>();
                    }
                    // Set back even when it already existed so a newly created list is attached to
                    // the detail.
                    sceneDetail.setSceneTasks(sceneTasks);
                    sceneTask = new SceneDetailBean.SceneTaskBean();
                    // A random UUID gives the new task a serial number that later visits can look
                    // it up by.
                    sceneTask.setSceneTaskSerialNo(UUID.randomUUID().toString());
                    // Type 3 is the task type assigned to push-message actions here; the same
                    // value is used for linkage tasks.
                    sceneTask.setSceneTaskType(3);
                    if (position < 0) {
                        sceneTasks.add(sceneTask);
                    } else {
                        sceneTasks.add(position, sceneTask);
                    }
                }

                if (scenePushMessage == null) {
                    scenePushMessage = new SceneDetailBean.ScenePushMessage();
                }
                scenePushMessage.setMessage(message);
                scenePushMessage.setTitle("");
                scenePushMessage.setSubMessagePeople(receivers);

                // Runs for both new and existing tasks, so an edit overwrites message, receivers,
                // image and name in place.
                sceneTask.setScenePushMessage(scenePushMessage);
                sceneTask.setImage("icon_intelligent_action_push");
                sceneTask.setName("推送消息");

                // Only scene types 1, 3 and 4 open an editor; any other value opens nothing, but
                // the activity still finishes.
                switch (sceneType) {
                    case 1:
                        startActivity(EditSceneActivityNew.class);
                        break;
                    case 3:
                        startActivity(EditSceneIntentActivity.class);
                        break;
                    case 4:
                        startActivity(EditScenePrivateActivity.class);
                        break;
                }
                break;
            case 2://联动
                if (linkageTask == null) {
                    if(linkage == null) {
                        linkage = new LinkageBean();
                        // Storing the new linkage in EditLinkageHolder lets EditLinkageActivity
                        // read it.
                        EditLinkageHolder.saveEditLinkage(linkage);
                    }

                    List<LinkageBean.LinkageTask> linkageTasks = linkage.getLinkageTasks();
                    if (linkageTasks == null) {
                        linkageTasks = new ArrayList<>();
                    }
                    linkage.setLinkageTasks(linkageTasks);
                    linkageTask = new LinkageBean.LinkageTask();
                    linkageTask.setTaskSerialNo(UUID.randomUUID().toString());
                    linkageTask.setTaskType(3);
                    if (position < 0) {
                        linkageTasks.add(linkageTask);
                    } else {
                        linkageTasks.add(position, linkageTask);
                    }
                    // Sort is the 1-based index at insertion; e.g. inserting at position 2 gives
                    // sort 3, and appending to 4 tasks gives 5.
                    linkageTask.setSort(linkageTasks.indexOf(linkageTask) + 1);
                }

                linkageTask.setTitle("");
                linkageTask.setMessage(message);
                linkageTask.setSubMessagePeople(receivers);
                linkageTask.setImageUrl("icon_intelligent_action_push");
                linkageTask.setBriefing("推送消息");

                startActivity(EditLinkageActivity.class);
                break;
        }

        // Reached after either branch, and also for an unknown type, so the screen always closes
        // once validation passes.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_receiver:
                // Before members arrive, a tap only retries the load and does not open the dialog;
                // a later tap opens it.
                if (members == null) {
                    loadHouseMembers();
                } else {
                    showReceiverDialog();
                }
                break;
        }
    }

    /**
     * Enables the right title button only when the content has at least one character and at least
     * one receiver is chosen.
     */
    private void updateSubmitState() {
        TextView rightView = getTitleBar().getRightView();
        boolean enable = contentEdit.getText().length() > 0
                && receivers != null && receivers.size() > 0;
        rightView.setEnabled(enable);
    }

    private void showReceiverDialog() {
        // The dialog and its adapter are built once and reused; later calls only refresh the
        // adapter and show it.
        if (receiverDialog == null) {
            receiverDialog = new BottomCheckListDialog(this);
            receiverDialog.setLabel(getString(R.string.select_receiver));
            receiverDialog
                    .setDialogClickListener(new BottomCheckListDialog.OnSaveClickListener() {
                        @Override
                        public void onSaveClick() {
                            PushReceiverAdapter pushReceiverAdapter = (PushReceiverAdapter) receiverDialog.getAdapter();
                            Map<String, MemberBean> selectList = pushReceiverAdapter.getSelectedMembers();
                            // Receivers are rebuilt from scratch on each save, so members
                            // unchecked in the dialog are removed.
                            if (receivers == null) {
                                receivers = new ArrayList<>();
                            } else {
                                receivers.clear();
                            }
                            if (selectList != null && selectList.size() > 0) {
                                for (String id : selectList.keySet()) {
                                    MemberBean mb = selectList.get(id);
                                    SubMessagePeople smp = new SubMessagePeople();
                                    smp.setUserName(mb.getUserNickName());
                                    smp.setUserSerialNo(mb.getUserSerialNo());
                                    smp.setSubMessageType("0");

                                    receivers.add(smp);
                                }
                                // One selection shows that member's nickname, and several show a
                                // count, e.g. 2 selected gives how_many_people with 2.
                                if (selectList.size() == 1) {
                                    for (String id : selectList.keySet()) {
                                        MemberBean mb = selectList.get(id);
                                        receiverBar.setRightText(mb.getMemberNickName());
                                        break;
                                    }
                                } else {
                                    receiverBar.setRightText(
                                            getString(R.string.how_many_people, selectList.size()));
                                }
                            } else {
                                // An empty selection clears the label and leaves receivers empty,
                                // which disables the submit button below.
                                receiverBar.setRightText(null);
                                toast(R.string.select_receiver);
                            }
                            updateSubmitState();
                            receiverDialog.dismiss();
                        }
                    });
            PushReceiverAdapter pushReceiverAdapter = new PushReceiverAdapter(this);
            receiverDialog.setAdapter(pushReceiverAdapter);
            // Applies XPopup's back-press and outside-touch dismissal to the dialog; the builder
            // result is not kept, only the dialog is.
            new XPopup.Builder(this).dismissOnBackPressed(true)
                    .dismissOnTouchOutside(true)
                    .asCustom(receiverDialog);
        }
        PushReceiverAdapter pushReceiverAdapter = (PushReceiverAdapter) receiverDialog.getAdapter();
        // Rebound on every show so the list reflects the latest members and current receivers.
        pushReceiverAdapter.setData(members);
        // Index 0 is treated as the current user; this relies on the reordering in
        // loadHouseMembers and on the list being non-empty.
        pushReceiverAdapter.setSelfSerialNo(members.get(0).getUserSerialNo());
        if (receivers != null && receivers.size() > 0) {
            List<String> selectReceivers = new ArrayList<>();
            for (SubMessagePeople smp : receivers) {
                selectReceivers.add(smp.getUserSerialNo());
            }
            // Pre-checks the current receivers by user serial number so reopening the dialog shows
            // the saved choice.
            pushReceiverAdapter.setCheckedSerialNos(selectReceivers);
        }
        receiverDialog.show();
    }

    /**
     * Fetches the members of the current house; the success callback stores them, puts the current
     * user first and updates the receiver label.
     */
    private void loadHouseMembers() {
        LLHttpManager.getHouseMembers(this,
                AppApplication.getInstance().getCurrentHouseSerialNo(),
                new HttpCallback<HttpData<List<MemberBean>>>(null) {

                    @Override
                    public void onStart(Call call) {
                        super.onStart(call);
                    }

                    @Override
                    public void onSucceed(HttpData<List<MemberBean>> result) {
                        // A null list leaves members null, so the receiver bar is not updated and
                        // the next tap on it retries the load.
                        members = result.getData();
                        if (members != null) {
                            for (int i = 0; i < members.size(); i++) {
                                MemberBean memberBean = members.get(i);
                                // Matches on phone number; only the first match is renamed and
                                // moved, e.g. a match at index 3 becomes index 0 and the rest
                                // shift down by one.
                                if (memberBean
                                        .getUserPhone()
                                        .equals(AppApplication.getInstance()
                                                .getLoginBean()
                                                .getUserInfo()
                                                .getPhone())) {
                                    // The matched member's display nickname is replaced with the
                                    // localized "oneself" string before it is moved to the front.
                                    memberBean.setMemberNickName(getString(R.string.oneself));
                                    members.add(0, members.remove(i));
                                    break;
                                }
                            }
                            updateReceiverBar();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }

                    @Override
                    public void onEnd(Call call) {
                        super.onEnd(call);
                    }
                });
    }
}
