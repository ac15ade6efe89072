/*
 * Lets the user pick which kind of task to add to the scene or linkage currently being edited.
 * initView reads the "type" (scene or linkage) and "sceneType" extras and initData reads
 * "position". The device, push and linkage entries forward all three values to their own screens.
 * The one-key-scene entry forwards only the position and is shown only for linkage editing. Delay
 * tasks are handled here: confirming the bottom dialog writes a delay task into the shared edit
 * state (EditLinkageHolder or SceneDetailStore) and then reopens the matching edit screen.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.view.View;

import com.hjq.widget.layout.SettingBar;
import com.lxj.xpopup.XPopup;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.ui.dialog.BottomDelayTimeDialog;

import app.scene.support.EditLinkageHolder;
import app.scene.support.SceneDetailStore;
import app.device.text.TaskHelper;

/**
*@Describe 添加任务
*/
public class AddTaskActivity extends AppActivity {

    //设置任务
    public static final int TYPE_SCENE = 1;
    /**
     * The "type" extra is compared against these two values. Any other value leaves the one-key
     * bar at its layout visibility, and confirming a delay then only dismisses the dialog.
     */
    public static final int TYPE_LINKAGE = 2;

    private SettingBar oneKeySceneBar;

    /**
     * Index handed unchanged to every sub-screen and to TaskHelper when a delay task is added; it
     * is -1 when the launching intent has no "position" extra.
     */
    private int position;

    /**
     * Created on the first delay click and reused afterwards. Its listener reads type, sceneType
     * and position at confirm time, not at creation time.
     */
    private BottomDelayTimeDialog delayDialog;
    private int type;
    private int sceneType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_task;
    }

    @Override
    public void initView() {

        oneKeySceneBar = findViewById(R.id.one_key_scene_task);

        type = getInt("type");
        // Defaults to 1 when absent, which the delay confirm maps to EditSceneActivityNew.
        sceneType = getInt("sceneType", 1);
        // The one-key-scene entry is hidden for scenes and shown only for linkages.
        if (type == TYPE_SCENE) {
            oneKeySceneBar.setVisibility(View.GONE);

        } else if (type == TYPE_LINKAGE) {
            oneKeySceneBar.setVisibility(View.VISIBLE);

        }
        setOnClickListener(R.id.device_task, R.id.delay_task, R.id.push_task, R.id.linkage_task,
                R.id.one_key_scene_task);
    }

    @Override
    public void initData() {
        position = getIntent().getIntExtra("position", -1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_task://设备任务
                Intent deviceAction = new Intent(this, DeviceActionActivity.class);
                deviceAction.putExtra("position", position);
                deviceAction.putExtra("type", type);
                deviceAction.putExtra("sceneType", sceneType);
                startActivity(deviceAction);
                break;

            case R.id.delay_task:
                showDelayTimeDialog();
                break;
            case R.id.push_task:
                Intent messageSetting = new Intent(this, PushMessageSettingActivity.class);
                messageSetting.putExtra("position", position);
                messageSetting.putExtra("type", type);
                messageSetting.putExtra("sceneType", sceneType);
                startActivity(messageSetting);
                break;
            case R.id.linkage_task:
                Intent linkage = new Intent(this, LinkageStartStopActivity.class);
                linkage.putExtra("position", position);
                linkage.putExtra("type", type);
                linkage.putExtra("sceneType", sceneType);
                startActivity(linkage);
                break;
            // Unlike the other entries, only the position is forwarded here; type and sceneType
            // are not.
            case R.id.one_key_scene_task:
                Intent oneKeyScene = new Intent(this, OnKeySceneSelectActivity.class);
                oneKeyScene.putExtra("position", position);
                startActivity(oneKeyScene);
                break;
            default:
                break;
        }
    }

    /**
     * 展示延迟对话框
     */
    private void showDelayTimeDialog() {
        if (delayDialog == null) {
            delayDialog = new BottomDelayTimeDialog(this);
            delayDialog.setDialogClickListener(new BottomDelayTimeDialog.OnDelayConfirmListener() {
                @Override
                public void onConfirm(String stringTime, int longTime) {
                    // The dialog is dismissed before the task is stored and the next screen
                    // starts, so it is not left showing when the user comes back to this screen.
                    delayDialog.dismiss();
                    if (type == TYPE_LINKAGE) {
                        LinkageBean editLinkage = EditLinkageHolder.getEditLinkage();
                        TaskHelper.addLinkageDelayTask(editLinkage,longTime,
                                position);
                        startActivity(EditLinkageActivity.class);
                    } else if (type == TYPE_SCENE) {
                        // sceneType picks both the stored scene detail that receives the delay and
                        // the editor that opens. 1, 3 and 4 map to the three editors below. Any
                        // other value, for example 2, stores the task but starts no screen.
                        TaskHelper.addSceneDelayTask(SceneDetailStore.getSceneDetail(sceneType), longTime, position);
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
                    }
                }
            });
            // Configures the XPopup wrapper once, at creation time: back-press dismissal and
            // dragging. Later clicks only call show() on the same dialog.
            new XPopup.Builder(this).dismissOnBackPressed(true).enableDrag(true).asCustom(delayDialog);
        }
        delayDialog.show();
    }
}
