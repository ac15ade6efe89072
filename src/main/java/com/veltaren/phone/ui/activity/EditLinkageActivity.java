/*
 * Lets the user build or change a linkage, meaning a name, a decide type, a list of conditions and
 * a list of tasks, and send it to the server. The linkage being edited lives in EditLinkageHolder,
 * so the screens started from here for adding or editing conditions and tasks can work on that
 * same object. initData reads it from the holder or creates it, binds its lists to two adapters
 * and decides between create and edit mode from its serial number. onNewIntent reads it again and
 * refreshes both lists. Dialog edits write straight into the linkage and then call
 * updateSaveState. onRightClick validates and sends it, and finish clears the holder.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.layout.SettingBar;
import com.lxj.xpopup.XPopup;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import app.db.manager.DeviceDbManager;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.RefreshLinkageEvent;
import app.scene.support.EditLinkageHolder;
import com.veltaren.phone.ui.activity.map.LocationActivity;
import app.ui.adapter.LinkageConditionAdapter;
import app.ui.adapter.LinkageTaskAdapter;
import com.veltaren.phone.ui.dialog.BottomDelayTimeDialog;
import com.veltaren.phone.ui.dialog.BottomDeviceDialog;
import com.veltaren.phone.ui.dialog.BottomEditDialog;
import com.veltaren.phone.ui.dialog.ConfirmDialog;
import com.veltaren.phone.ui.dialog.LeaveConfirmDialog;
import com.veltaren.phone.ui.dialog.SelectDecideTypeDialog;
import app.device.text.DeviceStatusFormatter;

import com.hjq.base.BaseDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联动编辑界面
 */
public class EditLinkageActivity extends AppActivity {
   
    private SettingBar nameBar;
    private TextView conditionTypeView;
    private ImageView addConditionView;
    private ImageView addTaskView;
    private RecyclerView conditionList;
    private RecyclerView taskList;
    private LinkageConditionAdapter conditionAdapter;
    private LinkageTaskAdapter taskAdapter;
    private View deleteView;
    /** 联动数据实体 */
    private LinkageBean linkage;
    /** 条件列表实体 */
    private List<LinkageBean.LinkageCondition> conditions;
    /** 任务列表实体 */
    private List<LinkageBean.LinkageTask> tasks;
    /** 默认条件判定类型 */
    private int decideType = 1;
    /** 是创建联动还是编辑联动 */
    private boolean creating;
   
    /**
     * Built on the first tap on the name bar and reused after that; only its text and length limit
     * are reset for each showing.
     */
    public BottomEditDialog nameDialog;
    /**
     * Rebuilt every time a device task is opened, so its onSave override always holds the task and
     * position that were tapped.
     */
    private BottomDeviceDialog deviceDialog;
    private BottomDelayTimeDialog delayTimeDialog;
    private SelectDecideTypeDialog decideTypeDialog;

    /**
     * A single confirm dialog serves both condition and task deletion. Its listener and message
     * are replaced before each showing.
     */
    private BaseDialog deleteDialog;
    private ConfirmDialog.ConfirmDialogBuilder dialogBuilder;
    /** 当前点击的条件所在的下标 */
    private int conditionPosition;
    /**
     * Index of the task whose delete button was tapped. The confirm listener in
     * showDeleteTaskDialog reads it later.
     */
    private int taskPosition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_linkage;
    }

    @Override
    public void initView() {
        nameBar = findViewById(R.id.set_name);
        conditionTypeView = findViewById(R.id.btn_condition_type);
        addConditionView = findViewById(R.id.add_condition);
        addTaskView = findViewById(R.id.add_task);
        conditionList = findViewById(R.id.condition_list);
        taskList = findViewById(R.id.task_list);
        deleteView = findViewById(R.id.delete_linkage);
        // Every click from these views goes to onClick, which tells them apart by comparing the
        // view.
        setOnClickListener(nameBar, conditionTypeView, addConditionView, addTaskView, deleteView);

        // 保存按钮默认置灰
        TextView saveButton = getTitleBar().getRightView();
        // The selected state of the right title view serves as the "has savable changes" flag.
        // updateSaveState sets it, and onBackPressed reads it in edit mode to decide whether to
        // warn before leaving.
        saveButton.setSelected(false);
    }

    @Override
    public void initData() {
        // If the holder is empty, a new LinkageBean is stored in it right away, so later reads of
        // the holder return this same object.
        linkage = EditLinkageHolder.getEditLinkage();
        if (linkage == null) {
            linkage = new LinkageBean();
            EditLinkageHolder.saveEditLinkage(linkage);
        }

        // A decide type of 0 counts as unset and is filled with the default 1, which means all
        // conditions must be met.
        if (linkage.getDecideType() == 0) {
            linkage.setDecideType(decideType);
        }
       
        nameBar.setRightText(linkage.getName());
       
        decideType = linkage.getDecideType();
        // Only types 1 (all conditions) and 2 (any one condition) have labels. Any other value
        // leaves the label as the layout set it.
        switch (decideType) {
            case 1:
                conditionTypeView.setText(R.string.all_conditions_must_be_met);
                break;
            case 2:
                conditionTypeView.setText(R.string.only_one_of_conditions_needs_to_be_met);
                break;
            default:
                break;
        }

        // The house serial number is always overwritten with the current house's, in edit mode
        // too.
        linkage.setHouseSerialNo(AppApplication.getInstance().getCurrentHouse().getHouseSerialNo());

        // Null lists are replaced with empty ones so that the size() calls in onBackPressed and
        // the adapters always have a list.
        if (linkage.getLinkageConditions() == null) linkage.setLinkageConditions(new ArrayList<LinkageBean.LinkageCondition>());
        if (linkage.getLinkageTasks() == null) linkage.setLinkageTasks(new ArrayList<LinkageBean.LinkageTask>());

        // This field points at the linkage's own list, so removing an item here also removes it
        // from the linkage that gets saved.
        conditions = linkage.getLinkageConditions();
        conditionAdapter = new LinkageConditionAdapter();
        conditionAdapter.setConditions(conditions);
        conditionList.setLayoutManager(new LinearLayoutManager(getContext()));
        conditionList.setAdapter(conditionAdapter);
        conditionAdapter.setListener(new LinkageConditionAdapter.OnConditionActionListener() {
            @Override
            public void onDelete(int position) {
                // The index is kept in a field because the delete happens later, in the confirm
                // dialog's listener.
                conditionPosition = position;
                showDeleteConditionDialog();
            }

            @Override
            public void onItemClick(int position) {
                LinkageBean.LinkageCondition condition = conditionAdapter.getConditions().get(position);
                // The condition type chooses the editor. Types 1–6, 9 and 10 open an activity and
                // pass the condition serial number as "serial_no". Type 7 opens LocationActivity
                // with mode 2. Type 8 opens the attribute editor for the condition's state name.
                // Any other type does nothing.
                switch (condition.getConditionType()) {
                    case 1: {
                        Intent intent = new Intent(EditLinkageActivity.this, EditTimeActivity.class);
                        intent.putExtra("serial_no", condition.getConditionSerialNo());
                        startActivity(intent);
                        break;
                    }
                    case 2: {
                        Intent intent = new Intent(EditLinkageActivity.this, TemperatureActivity.class);
                        intent.putExtra("serial_no", condition.getConditionSerialNo());
                        startActivity(intent);
                        break;
                    }
                    case 3: {
                        Intent intent = new Intent(EditLinkageActivity.this, HumidityActivity.class);
                        intent.putExtra("serial_no", condition.getConditionSerialNo());
                        startActivity(intent);
                        break;
                    }
                    case 4: {
                        Intent intent = new Intent(EditLinkageActivity.this, WeatherActivity.class);
                        intent.putExtra("serial_no", condition.getConditionSerialNo());
                        startActivity(intent);
                        break;
                    }
                    case 5: {
                        Intent intent = new Intent(EditLinkageActivity.this, AirQualityActivity.class);
                        intent.putExtra("serial_no", condition.getConditionSerialNo());
                        startActivity(intent);
                        break;
                    }
                    case 6: {
                        Intent intent = new Intent(EditLinkageActivity.this, SunriseSunsetActivity.class);
                        intent.putExtra("serial_no", condition.getConditionSerialNo());
                        startActivity(intent);
                        break;
                    }
                    case 7:
                        LocationActivity.start(EditLinkageActivity.this, condition.getConditionSerialNo(), 2);
                        break;
                    case 8:
                        // getDeviceOrNull returns null when the device is not in the local
                        // database, and that null is passed on unchanged.
                        DeviceBean device = DeviceDbManager.getInstance(getContext()).getDeviceOrNull(condition.getDeviceSerialNo());
                        DeviceStatusFormatter.startAttributeSettingActivity(getContext(), condition.getStateName(), device, condition.getConditionSerialNo());
                        break;
                    case 9: {
                        Intent intent = new Intent(EditLinkageActivity.this, HumanBodyInductionActivity.class);
                        intent.putExtra("serial_no", condition.getConditionSerialNo());
                        startActivity(intent);
                        break;
                    }
                    case 10: {
                        Intent intent = new Intent(EditLinkageActivity.this, HumanPresenceInductionActivity.class);
                        intent.putExtra("serial_no", condition.getConditionSerialNo());
                        startActivity(intent);
                        break;
                    }
                }
            }
        });

        // Like conditions, this field points at the linkage's own task list.
        tasks = linkage.getLinkageTasks();

        taskAdapter = new LinkageTaskAdapter();
        taskAdapter.setTasks(tasks);
        taskList.setLayoutManager(new LinearLayoutManager(getContext()));
        taskList.setAdapter(taskAdapter);
        taskAdapter.setOnItemActionListener(new LinkageTaskAdapter.OnItemActionListener() {
            @Override
            public void onDeleteClick(int position) {
                taskPosition = position;
                showDeleteTaskDialog();
            }

            @Override
            public void onItemClick(int position) {
                openTaskEditor(position);
            }
        });

        // 判断是编辑联动还是创建联动
        if (TextUtils.isEmpty(linkage.getLinkageSerialNo())) {
            // 新增联动
            setTitle(getString(R.string.create_linkage));
            // An empty linkage serial number means the linkage was never saved, so this is create
            // mode and the delete button is hidden.
            creating = true;
            deleteView.setVisibility(View.GONE);
        } else {
            // 编辑联动
            setTitle(getString(R.string.edit_linkage));
            creating = false;
            deleteView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reloads whatever linkage the holder now contains. The adapters are then refreshed and
        // the save button state is recomputed, so the screen reflects edits made while it was in
        // the background.
        linkage = EditLinkageHolder.getEditLinkage();
        conditions = linkage.getLinkageConditions();
        tasks = linkage.getLinkageTasks();

        conditionAdapter.refresh();
        taskAdapter.notifyDataSetChanged();

        updateSaveState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLeftClick(View view) {
        // The title bar back arrow follows the same leave rules as the system back key.
        onBackPressed();
    }

    /**
     * 处理返回逻辑
     */
    @Override
    public void onBackPressed() {
        // In create mode, leaving is silent only when nothing has been entered: no name, no
        // conditions and no tasks. For example, a new linkage with one condition and no name still
        // gets the confirm dialog. In edit mode, the dialog appears only when the save button is
        // selected.
        String backHint = getString(creating ? R.string.create_back_hint : R.string.edit_back_hint);
        if (creating) {
            // 当前是新增联动
            if (linkage != null &&
                    TextUtils.isEmpty(linkage.getName()) &&
                    linkage.getLinkageConditions().size() <= 0 &&
                    linkage.getLinkageTasks().size() <= 0) {
               
                finish();
            } else {
                new LeaveConfirmDialog.Builder(this)
                        .setCancel(getString(R.string.cancel))
                        .setConfirm(getString(R.string.back))
                        .setMessage(backHint)
                        .setAutoDismiss(true)
                        .setListener(new LeaveConfirmDialog.Listener() {
                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                // This goes through the overridden finish, so confirming also
                                // discards the held linkage.
                                EditLinkageActivity.this.finish();
                            }
                        })
                        .show();
            }
        } else {
            // 当前是编辑联动，判断右上角是否可以点击
            if (getTitleBar().getRightView().isSelected()) {
                new LeaveConfirmDialog.Builder(this)
                        .setCancel(getString(R.string.cancel))
                        .setConfirm(getString(R.string.back))
                        .setMessage(backHint)
                        .setAutoDismiss(true)
                        .setListener(new LeaveConfirmDialog.Listener() {
                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                EditLinkageActivity.this.finish();
                            }
                        })
                        .show();
            } else {
                // Nothing has changed since the last updateSaveState, so the screen closes without
                // asking.
                finish();
            }
        }
    }

    @Override
    public void finish() {
        // Clearing the holder here makes every path that closes this screen discard the shared
        // linkage, so the next editor session does not pick up stale data.
        EditLinkageHolder.clearEditLinkage();
        super.finish();
    }

    @Override
    public void onRightClick(View view) {
        // The checks run in order: name, then conditions, then tasks, then at least one task that
        // is not a delay. The first check that fails shows its toast and stops. For example, a
        // task list holding only one type-2 task fails the last check with please_add_valid_task.
        if (TextUtils.isEmpty(linkage.getName())) {
            toast(R.string.please_set_name);
            return;
        }

        List<LinkageBean.LinkageCondition> conditions = linkage.getLinkageConditions();
        if (conditions == null || conditions.size() == 0) {
            toast(R.string.please_add_linkage_condition);
            return;
        }
       
        List<LinkageBean.LinkageTask> tasks = linkage.getLinkageTasks();
        if (tasks == null || tasks.size() == 0) {
            toast(R.string.please_add_valid_task);
            return;
        }
       
        // 判断是否只有延时任务
        boolean onlyDelayTask = true;
        // A single task of any type other than 2 is enough to pass.
        for (LinkageBean.LinkageTask t : tasks) {
            if (t.getTaskType() != 2) {
                onlyDelayTask = false;
                break;
            }
        }

        if (onlyDelayTask) {
            toast(R.string.please_add_valid_task);
            return;
        }

        // Saving always marks the linkage as enabled, whatever its earlier state.
        linkage.setIsDisable(false);
        // The creating flag, set in initData from the serial number, decides between the create
        // call and the edit call.
        if (creating) {
            // 新增联动
            LLHttpManager.linkageCreate(this, linkage, new HttpCallback<HttpData<LinkageBean>>(this) {
                @Override
                public void onSucceed(HttpData<LinkageBean> result) {
                    super.onSucceed(result);
                    // On success the holder is cleared, a RefreshLinkageEvent is posted for any
                    // subscribers and HomeActivity is started.
                    EditLinkageHolder.clearEditLinkage();
                    EventBus.getDefault().post(new RefreshLinkageEvent());
                   
                    // 跳转首页
                    startActivity(HomeActivity.class);
                }
            });
        } else {
            // 编辑联动
            LLHttpManager.linkageEdit(this, linkage, new HttpCallback<HttpData<LinkageBean>>(this) {
                @Override
                public void onSucceed(HttpData<LinkageBean> result) {
                    super.onSucceed(result);
                    // Same success path as creation: clear the holder, post the refresh event,
                    // then go to HomeActivity.
                    EditLinkageHolder.clearEditLinkage();
                    EventBus.getDefault().post(new RefreshLinkageEvent());
                   
                    startActivity(HomeActivity.class);
                }
            });
        }
    }

    /**
     * 更新右上角保存按钮的状态
     */
    private void updateSaveState() {
        // Keeps the title view's selected state equal to isSaveEnabled.
        getTitleBar().getRightView().setSelected(isSaveEnabled());
    }

    /**
     * 描述当前联动数据是否可以保存
     */
    private boolean isSaveEnabled() {
        // Unlike onRightClick, this check does not test whether any task is something other than a
        // delay. So the button can be selected while saving still shows a toast.
        if (linkage == null) return false;
        if (TextUtils.isEmpty(linkage.getName())) return false;
        if (linkage.getLinkageConditions() == null || linkage.getLinkageConditions().size() == 0) return false;
        return linkage.getLinkageTasks() != null && linkage.getLinkageTasks().size() != 0;
    }
   
    /**
     * 显示条件判定类型弹窗
     */
    private void showDecideTypeDialog() {
        // The popup is built once and anchored under the condition type label. Its listener keeps
        // the field, the label text and the linkage's decide type in step.
        if (decideTypeDialog == null) {
            decideTypeDialog = new SelectDecideTypeDialog(getContext());
            decideTypeDialog.setDialogClickListener(new SelectDecideTypeDialog.DecideTypeListener() {
                @Override
                public void onDecideTypeSelected(int decideType) {
                    EditLinkageActivity.this.decideType = decideType;
                    switch (decideType) {
                        case 1:
                            conditionTypeView.setText(R.string.all_conditions_must_be_met);
                            break;
                        case 2:
                            conditionTypeView.setText(R.string.only_one_of_conditions_needs_to_be_met);
                            break;
                    }
                    linkage.setDecideType(decideType);
                }
            });

            new XPopup.Builder(getContext())
                    .dismissOnBackPressed(true)
                    .atView(conditionTypeView)
                    .asCustom(decideTypeDialog);
        }

        decideTypeDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == nameBar) {
            // The dialog is filled in with the name currently shown on the bar, trimmed.
            showNameDialog(nameBar.getRightText().toString().trim());
        } else if (v == conditionTypeView) {
            showDecideTypeDialog();
        } else if (v == addConditionView) {
            Intent intent = new Intent(this, AddConditionActivity.class);
            intent.putExtra("type", AddConditionActivity.TYPE_WITHOUT_SCENE);
            startActivity(intent);
        } else if (v == addTaskView) {
            Intent intent = new Intent(this, AddTaskActivity.class);
            intent.putExtra("type", AddTaskActivity.TYPE_LINKAGE);
            startActivity(intent);
        } else if (v == deleteView) {
            showTwoButtonDialog(getString(R.string.delete_linkage_hint), getString(R.string.cancel), getString(R.string.delete_text), new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel(BaseDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(BaseDialog dialog) {
                    dialog.dismiss();
                    // Delete is only visible in edit mode, so the serial number here is non-empty.
                    // On success the holder is cleared and HomeActivity is started.
                    LLHttpManager.deleteLinkage((LifecycleOwner) getActivity(), linkage.getLinkageSerialNo(), new HttpCallback<HttpData<Void>>(null) {
                        @Override
                        public void onSucceed(HttpData<Void> result) {
                            super.onSucceed(result);

                            EditLinkageHolder.clearEditLinkage();
                            startActivity(HomeActivity.class);
                        }
                    });
                }
            });
        }
    }

    /**
     * 修改联动名称
     */
    private void showNameDialog(String name) {
        // Label, hint, listener and popup setup happen only on first use. The text and the
        // 16-character limit below are set again on every showing.
        if (nameDialog == null) {
            nameDialog = new BottomEditDialog(this);
            nameDialog.setLabel(getString(R.string.linkage_name));
            nameDialog.setHint(getString(R.string.please_enter_linkage_name));
            nameDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // The confirmed name goes to both the bar and the linkage, and then the save
                    // state is recomputed.
                    nameBar.setRightText(nameDialog.getText());
                    linkage.setName(nameDialog.getText());

                    updateSaveState();
                }
            });

            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(nameDialog);
        }
        nameDialog.setText(name);
        nameDialog.setMaxLength(16);
        nameDialog.show();
    }

    /**
     * 展示删除联动条件弹窗
     */
    private void showDeleteConditionDialog() {
        // The listener is set again on every call, because the shared dialog may last have been
        // set up to delete a task.
        if (deleteDialog == null) {
            dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getActivity());
            deleteDialog = dialogBuilder.create();
        }
        dialogBuilder.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel(BaseDialog dialog) {
                dialogBuilder.dismiss();
            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                dialogBuilder.dismiss();

                // Removes the item at the stored index from the linkage's own list. closeAll then
                // closes any rows left swiped open.
                conditions.remove(conditionPosition);
                conditionAdapter.notifyDataSetChanged();
                conditionAdapter.swipeHelper.closeAll();

                updateSaveState();
            }
        });

        dialogBuilder.setMessage(getString(R.string.delete_condition_hint));
        deleteDialog.show();
    }

    /**
     * 显示删除联动任务弹窗
     */
    private void showDeleteTaskDialog() {
        if (deleteDialog == null) {
            dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getActivity());
            deleteDialog = dialogBuilder.create();
        }
        dialogBuilder.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel(BaseDialog dialog) {
                dialogBuilder.dismiss();
            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                dialogBuilder.dismiss();

                // Removes the task at taskPosition from the list the linkage itself holds, and
                // then closes any open swipe rows.
                tasks.remove(taskPosition);
                taskAdapter.notifyDataSetChanged();
                taskAdapter.swipeHelper.closeAll();

                updateSaveState();
            }
        });

        dialogBuilder.setMessage(getString(R.string.delete_task_hint));
        deleteDialog.show();
    }

    /**
     * The task type chooses the editor. Type 1 opens the device state dialog and type 2 opens the
     * delay dialog. Types 3 to 5 open an activity with the task serial number as "serial_no", and
     * types 3 and 4 also pass "type" 2. Any other type does nothing.
     */
    private void openTaskEditor(int position) {
        LinkageBean.LinkageTask task = tasks.get(position);
        switch (task.getTaskType()) {
            case 1:
                showDeviceStateDialog(task, position);
                break;
            case 2:
                showDelayTimeDialog(task, position);
                break;
            case 5: {
                Intent intent = new Intent(this, OnKeySceneSelectActivity.class);
                intent.putExtra("serial_no", task.getTaskSerialNo());
                startActivity(intent);
                break;
            }
            case 4: {
                Intent intent = new Intent(this, LinkageStartStopActivity.class);
                intent.putExtra("serial_no", task.getTaskSerialNo());
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            }
            case 3: {
                Intent intent = new Intent(this, PushMessageSettingActivity.class);
                intent.putExtra("serial_no", task.getTaskSerialNo());
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * 显示设备状态设置弹窗
     */
    private void showDeviceStateDialog(LinkageBean.LinkageTask task, int position) {
        // The captured state object belongs to the task in the shared linkage, so onSave writes
        // the new status map straight into the linkage.
        final LinkageBean.LinkageTask.DeviceStateDataDTO deviceItemStateData = task.getDeviceStateData();
        DeviceBean deviceBean = DeviceDbManager.getInstance(getContext())
                                               .getDeviceOrNull(task.getDeviceSerialNo());
        deviceDialog = new BottomDeviceDialog(this) {
            @Override
            public void onSave(Map<String, String> statusJson) {
                deviceItemStateData.setStatus(statusJson);
                taskAdapter.notifyItemChanged(position);
                updateSaveState();
            }
        };

        new XPopup.Builder(this)
                .dismissOnBackPressed(true)
                .enableDrag(false)
                .asCustom(deviceDialog);

        // The dialog is filled with the device looked up in the local database and the task's
        // current status map. The device is null if the database does not have it.
        deviceDialog.setDeviceData(deviceBean, deviceItemStateData.getStatus());
        deviceDialog.show();
    }

    /**
     * 编辑延时任务
     */
    private void showDelayTimeDialog(LinkageBean.LinkageTask task, int position) {
        // The dialog is created and wrapped in its popup only once, and reused for every delay
        // task.
        if (delayTimeDialog == null) {
            delayTimeDialog = new BottomDelayTimeDialog(this);

            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(delayTimeDialog);
        }
        // 每次重新绑定监听，保证修改的是当前点击的任务
        delayTimeDialog.setDialogClickListener(new BottomDelayTimeDialog.OnDelayConfirmListener() {

            @Override
            public void onConfirm(String time, int longTime) {
                delayTimeDialog.dismiss();
                // Only the numeric longTime is stored on the task; the adapter row at the tapped
                // position is then refreshed.
                task.setLongTime(longTime);
                taskAdapter.notifyItemChanged(position);
                updateSaveState();
            }
        });

        // The dialog opens at the task's current delay value.
        delayTimeDialog.setMillisecond(task.getLongTime());
        delayTimeDialog.show();
    }
}
