/*
 * Edits a scene draft kept in SceneDetailStore under its scene type, with subclasses supplying the
 * draft, the creating flag, the adapter and the validity check from their initData. The title
 * bar's right view doubles as an unsaved-content flag: refreshRightButton sets it from hasContent,
 * and onBackPressed asks for confirmation only while it is selected. A right click runs isValid
 * and then either sceneCreate or sceneSave through LLHttpManager. On success it stores the
 * returned scene in SceneDBManager, clears the draft, posts refresh events chosen by the returned
 * scene type, and finishes. finish itself drops the stored draft unless saved is true.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallback;
import com.lxj.xpopup.XPopup;
import com.veltaren.api.entity.CreateSceneResult;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.event.RefreshSceneEvent;
import com.veltaren.phone.event.RefreshSceneIntentEvent;
import com.veltaren.phone.event.UpdateFavouriteEvent;
import com.veltaren.phone.ui.dialog.BottomDelayTimeDialog;
import com.veltaren.phone.ui.dialog.BottomDeviceDialog;

import com.veltaren.phone.manager.ActivityStack;
import app.scene.support.SceneDetailStore;
import com.veltaren.phone.ui.dialog.ConfirmDialog;
import app.db.manager.DeviceDbManager;
import app.db.manager.SceneDBManager;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public abstract class EditSceneBaseActivity extends AppActivity {

    /**
     * The draft being edited; its scene type is the key used for SceneDetailStore in onNewIntent,
     * finish and both success callbacks.
     */
    public SceneDetailBean sceneDetail;
    /**
     * Chooses sceneCreate over sceneSave and the create-or-edit back hint, and lets the switch
     * bind list count toward hasContent.
     */
    public boolean creating;
    /**
     * When true, finish leaves the stored draft in place instead of clearing it.
     */
    public boolean saved;
    public RecyclerView recyclerView;
    private BottomDelayTimeDialog delayTimeDialog;
    private BottomDeviceDialog deviceDialog;
    /**
     * Load-time favourite and room values, compared in the save path to choose which favourite and
     * refresh events to post.
     */
    public boolean originalFavourite;
    public String originalRoomSerialNo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_scene1;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts unselected, so backing out before any edit finishes without a confirmation
        // dialog.
        getTitleBar().getRightView().setSelected(false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the draft stored under the current scene type; if nothing is stored there,
        // sceneDetail becomes null and the list and button are left untouched.
        if (sceneDetail == null) {
            return;
        }
        sceneDetail = SceneDetailStore.getSceneDetail(sceneDetail.getSceneType());
        if (sceneDetail == null) {
            return;
        }
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        refreshRightButton();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        String tip = getString(creating ? R.string.create_back_hint : R.string.edit_back_hint);
        // Selected means hasContent was true at the last refresh, so only then is the user asked
        // before leaving; otherwise the screen closes at once.
        if (getTitleBar().getRightView().isSelected()) {
            new ConfirmDialog.ConfirmDialogBuilder(this)
                    .setCancel(getString(R.string.cancel))
                    .setConfirm(getString(R.string.back))
                    .setMessage(tip)
                    .setCancelable(true)
                    .setListener(new ConfirmDialog.ConfirmDialogListener() {

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Both success paths already clear the draft before calling finish, so this mainly
        // discards drafts when the user backs out.
        if (!saved) {
            SceneDetailStore.clearSceneDetail(this.sceneDetail.getSceneType());
        }
        super.finish();
    }

    /**
     * The subclass's list adapter, used for row notifications after dialog edits and in
     * onNewIntent; it may be null before initData has run.
     */
    public abstract RecyclerView.Adapter getAdapter();

    /**
     * Subclasses check the draft and show their own toast; false stops onRightClick before any
     * request is sent.
     */
    public abstract boolean isValid();

    @Override
    public void onRightClick(View view) {
        if (!isValid()) {
            return;
        }
        if (creating) {
            LLHttpManager.sceneCreate(this, this.sceneDetail, new HttpCallback<HttpData<CreateSceneResult>>(this) {

                @Override
                public void onSucceed(HttpData<CreateSceneResult> result) {
                    super.onSucceed(result);
                    SceneBean scene = result.getData().getCreateSceneDto();
                    SceneDBManager.getInstance(EditSceneBaseActivity.this.getContext()).saveScene(scene);
                    SceneDetailStore.clearSceneDetail(sceneDetail.getSceneType());
                    // Type 1 posts RefreshSceneEvent with the room and favourite flag and closes
                    // two screens on the stack; type 3 posts only RefreshSceneIntentEvent; any
                    // other type posts nothing before finishing.
                    switch (scene.getSceneType()) {
                        case 1:
                            EventBus.getDefault().post(new RefreshSceneEvent(scene.getRoomSerialNo(), scene.getIsFavourite()));
                            // A null favourite counts as not favourite, so UpdateFavouriteEvent(1)
                            // goes out only for an explicit true.
                            if (sceneDetail.getFavourite() != null && sceneDetail.getFavourite()) {
                                EventBus.getDefault().post(new UpdateFavouriteEvent(1));
                            }
                            ActivityStack.getInstance().finishActivity(AddConditionActivity.class);
                            ActivityStack.getInstance().finishActivity(RecommendSceneDeviceActionActivity.class);
                            break;
                        case 3:
                            EventBus.getDefault().post(new RefreshSceneIntentEvent());
                            break;
                    }
                    EditSceneBaseActivity.this.finish();
                }
            });
        } else {
            LLHttpManager.sceneSave(this, this.sceneDetail, new HttpCallback<HttpData<CreateSceneResult>>(this) {

                @Override
                public void onSucceed(HttpData<CreateSceneResult> result) {
                    super.onSucceed(result);
                    SceneBean scene = result.getData().getCreateSceneDto();
                    SceneDBManager.getInstance(EditSceneBaseActivity.this.getContext()).saveScene(scene);
                    SceneDetailStore.clearSceneDetail(sceneDetail.getSceneType());
                    switch (scene.getSceneType()) {
                        case 1:
                            boolean update = false;
                            // getFavourite is unboxed here, and 1 means now favourite while 2
                            // means no longer; e.g. original false and now true posts
                            // UpdateFavouriteEvent(1) and sets update to true.
                            if (originalFavourite != sceneDetail.getFavourite()) {
                                update = true;
                                EventBus.getDefault().post(new UpdateFavouriteEvent(sceneDetail.getFavourite() ? 1 : 2));
                            }
                            // A moved scene gets the argument-free RefreshSceneEvent; an unmoved
                            // one gets its room plus whether the favourite changed.
                            if (!sceneDetail.getRoomSerialNo().equals(originalRoomSerialNo)) {
                                EventBus.getDefault().post(new RefreshSceneEvent());
                            } else {
                                EventBus.getDefault().post(new RefreshSceneEvent(scene.getRoomSerialNo(), update));
                            }
                            // Only AddConditionActivity is closed in the save path, unlike the
                            // create path.
                            ActivityStack.getInstance().finishActivity(AddConditionActivity.class);
                            break;
                        case 3:
                            EventBus.getDefault().post(new RefreshSceneIntentEvent());
                            break;
                    }
                    EditSceneBaseActivity.this.finish();
                }
            });
        }
    }

    /**
     * Called after each dialog edit and in onNewIntent so the back-confirmation flag follows the
     * draft.
     */
    public void refreshRightButton() {
        getTitleBar().getRightView().setSelected(hasContent());
    }

    /**
     * True as soon as any of name, image, room, switch binds (only while creating) or tasks is
     * non-empty; e.g. an edited draft holding only switch binds counts as empty.
     */
    private boolean hasContent() {
        if (sceneDetail == null) {
            return false;
        }
        if (!TextUtils.isEmpty(sceneDetail.getName())) {
            return true;
        }

        if (!TextUtils.isEmpty(sceneDetail.getImage())) {
            return true;
        }

        if (!TextUtils.isEmpty(sceneDetail.getRoomSerialNo())) {
            return true;
        }

        if (creating && sceneDetail.getSwitchBindList() != null && sceneDetail.getSwitchBindList().size() > 0) {
            return true;
        }

        if (sceneDetail.getSceneTasks() != null && !sceneDetail.getSceneTasks().isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Builds a fresh dialog on every call, preloaded with the task's device from the local
     * database (possibly null) and its current status map; onSave writes the map back and
     * refreshes that row and the flag.
     */
    public void showDeviceDialog(SceneDetailBean.SceneTaskBean sceneTaskBean, int position) {
        SceneDetailBean.SceneDeviceInstructBean instructBean = sceneTaskBean.getSceneDeviceInstruct();
        // Tasks without a device instruction have nothing to edit, so no dialog is shown.
        if (instructBean == null) {
            return;
        }
        DeviceBean deviceBean = DeviceDbManager.getInstance(getContext()).getDeviceOrNull(instructBean.getDeviceItemSerialNo());
        deviceDialog = new BottomDeviceDialog(this) {

            @Override
            public void onSave(Map<String, String> statusJson) {
                instructBean.getDeviceItemStateData().setStatus(statusJson);
                EditSceneBaseActivity.this.getAdapter().notifyItemChanged(position);
                EditSceneBaseActivity.this.refreshRightButton();
            }
        };
        // asCustom attaches these popup options to the dialog; the returned view is not kept, and
        // the dialog is shown through its own show call below.
        new XPopup.Builder(this)
                .dismissOnBackPressed(true)
                .enableDrag(false)
                .asCustom(deviceDialog);
        deviceDialog.setDeviceData(deviceBean, instructBean.getDeviceItemStateData().getStatus());
        deviceDialog.show();
    }

    public void showDelayTimeDialog(SceneDetailBean.SceneTaskBean sceneTaskBean, int position) {
        // The dialog is built once and reused. Its listener is set on every call, so
        // confirmations write to the task and row of the latest call.
        if (delayTimeDialog == null) {
            delayTimeDialog = new BottomDelayTimeDialog(this);
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(delayTimeDialog);
        }
        delayTimeDialog.setDialogClickListener(new BottomDelayTimeDialog.OnDelayConfirmListener() {

                @Override
                public void onConfirm(String time, int longTime) {
                    // The dialog is fetched through the static accessor and dismiss() is called on it
                    // before the chosen delay is applied.
                    getDelayTimeDialog(EditSceneBaseActivity.this).dismiss();
                    sceneTaskBean.getSceneDelayedTask().setLongTime(longTime);
                    EditSceneBaseActivity.this.getAdapter().notifyItemChanged(position);
                    EditSceneBaseActivity.this.refreshRightButton();
                }
            });
        // The picker opens at the task's current longTime value, which onConfirm later replaces.
        delayTimeDialog.setMillisecond(sceneTaskBean.getSceneDelayedTask().getLongTime());
        delayTimeDialog.show();
    }

    /**
     * Returns the shared delay dialog, which is null until showDelayTimeDialog has run once.
     */
    public static BottomDelayTimeDialog getDelayTimeDialog(EditSceneBaseActivity activity) {
        return activity.delayTimeDialog;
    }
}
