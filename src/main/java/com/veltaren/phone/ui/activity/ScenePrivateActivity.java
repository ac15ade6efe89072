/*
 * Shows the logged-in user's private copy of a scene and lets the user turn it on or off, open its
 * tasks, or manage members' private scenes. initView reads the main scene serial number from the
 * intent and looks up this user's private scene in the local scene database. initData relies on
 * the views and sceneBean set there: it either fetches that scene's detail from the server or
 * shows the hint for a missing private scene. Toggling the switch either creates a new private
 * scene of type 4 bound to the main scene or sends a new disable flag for the existing one.
 * sceneBean and sceneDetail are shared between the network callbacks and the click handlers.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.view.SwitchButton;
import com.veltaren.api.entity.CreateSceneResult;
import com.veltaren.api.entity.HouseBean;
import com.veltaren.api.entity.MemberBean;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import app.db.manager.SceneDBManager;
import com.veltaren.phone.R;
import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.dialog.MessageDialog;
import app.scene.support.SceneDetailLoader;
import app.scene.support.SceneDetailStore;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public final class ScenePrivateActivity extends AppActivity {

    private View hintView;
    private SwitchButton householderSwitch;
    private View householderTaskView;
    /**
     * Built on the first call to showAddMemberHint and reused on later calls.
     */
    private BaseDialog addMemberDialog;
    private MessageDialog.Builder dialogBuilder;
    /**
     * The user's private scene; null until it is found in the local database or returned by
     * sceneCreate.
     */
    private SceneBean sceneBean;
    /**
     * Main scene serial number from the intent; it becomes the bound serial of a created scene and
     * is passed on to the member manager.
     */
    private String sceneSerialNo;
    /**
     * First entry of the server's detail response; stays null until that request succeeds.
     */
    private SceneDetailBean sceneDetail;

    @Logged
    public static void start(Context context) {
        Intent intent = new Intent(context, ScenePrivateActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scene_private;
    }

    @Override
    public void initView() {
        hintView = findViewById(R.id.private_scene_hint);
        View householderLayout = findViewById(R.id.householder_layout);
        SwitchButton btnHouseholderSwitch = findViewById(R.id.btn_householder_switch);
        View btnHouseholderTask = findViewById(R.id.btn_householder_task);
        View btnMemberPrivateSceneManager = findViewById(R.id.btn_member_private_scene_manager);
        sceneSerialNo = getString("sceneSerialNo");
        // Falls back to an empty string, not null, when any part of the login chain is missing.
        String userSerialNo = "";
        if (AppApplication.getInstance().getLoginBean() != null && AppApplication.getInstance().getLoginBean().getUserInfo() != null && AppApplication.getInstance().getLoginBean().getUserInfo().getUserSerialNo() != null) {
            userSerialNo = AppApplication.getInstance().getLoginBean().getUserInfo().getUserSerialNo();
        }
        // A null result means this user has no private scene for this main scene yet.
        sceneBean = SceneDBManager.getInstance(this).getUserScene(sceneSerialNo, userSerialNo);
        HouseBean houseBean = AppApplication.getInstance().getCurrentHouse();
        if (houseBean != null) {
            // Only roleType 0 gets the member-scene manager button; both branches bind the same
            // switch and task views.
            if (houseBean.getRoleType() == 0) {
                householderSwitch = btnHouseholderSwitch;
                householderTaskView = btnHouseholderTask;
                householderLayout.setVisibility(View.VISIBLE);
                btnMemberPrivateSceneManager.setVisibility(View.VISIBLE);
            } else {
                householderSwitch = btnHouseholderSwitch;
                householderTaskView = btnHouseholderTask;
                householderLayout.setVisibility(View.VISIBLE);
                btnMemberPrivateSceneManager.setVisibility(View.GONE);
            }
        }
        setOnClickListener(btnMemberPrivateSceneManager, btnHouseholderSwitch, btnHouseholderTask);
    }

    @Override
    public void initData() {
        if (sceneBean != null) {
            hintView.setVisibility(View.GONE);
            householderTaskView.setVisibility(View.VISIBLE);
            // The callback is given null, so the wait dialog is shown and hidden by hand in
            // onStart and onEnd.
            LLHttpManager.getSceneDetailInfo(this, sceneBean.getSceneSerialNo(), new HttpCallback<HttpData<List<SceneDetailBean>>>(null) {

                @Override
                public void onStart(Call call) {
                    super.onStart(call);
                    showWaitDialog();
                }

                @Override
                public void onEnd(Call call) {
                    super.onEnd(call);
                    hideWaitDialog();
                }

                @Override
                public void onSucceed(HttpData<List<SceneDetailBean>> result) {
                    super.onSucceed(result);
                    // Only the first detail in the list is used; the switch shows as on only when
                    // that detail exists and is not disabled.
                    sceneDetail = result.getData().get(0);
                    updateHouseholderSwitch(sceneDetail == null || sceneDetail.isDisable());
                }

                @Override
                public void onFail(Exception e) {
                    super.onFail(e);
                }
            });
        } else {
            // No private scene: the hint is shown, the task button is hidden and the switch is
            // unchecked.
            hintView.setVisibility(View.VISIBLE);
            householderTaskView.setVisibility(View.GONE);
            updateHouseholderSwitch(true);
        }
    }

    private void updateHouseholderSwitch(boolean isDisable) {
        // Turning the switch on also reveals the task button; turning it off only unchecks it and
        // leaves the button's visibility as it is.
        if (isDisable) {
            householderSwitch.setChecked(false);
        } else {
            householderSwitch.setChecked(true);
            householderTaskView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_householder_switch:
                // The switch is flipped here in code, and its new checked state is what gets sent.
                householderSwitch.setChecked(!householderSwitch.isChecked());
                updateSceneDisable(householderSwitch.isChecked());
                break;
            case R.id.btn_householder_task:
                // A cached detail is used directly; otherwise it is loaded by serial number.
                // Nothing happens when there is no private scene.
                if (sceneDetail != null) {
                    SceneDetailLoader.prepareSceneDetail(sceneDetail, this, this);
                } else if (sceneBean != null) {
                    SceneDetailLoader.loadSceneDetail(this, this, sceneBean.getSceneSerialNo());
                }
                break;
            case R.id.btn_member_private_scene_manager:
                checkHouseMembers();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the member manager only when the current house has at least one member; a null or
     * empty list shows the add-member prompt instead.
     */
    private void checkHouseMembers() {
        LLHttpManager.getHouseMembers(this, AppApplication.getInstance().getCurrentHouseSerialNo(), new HttpCallback<HttpData<List<MemberBean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<MemberBean>> result) {
                if (result.getData() != null && result.getData().size() != 0) {
                    Intent intent = new Intent(ScenePrivateActivity.this, ScenePrivateMemberManagerActivity.class);
                    // ScenePrivateMemberManagerActivity reads this extra to list the private
                    // scenes bound to the main scene.
                    intent.putExtra("mainSceneSerialNo", sceneSerialNo);
                    startActivity(intent);
                } else {
                    showAddMemberHint();
                }
            }
        });
    }

    private void showAddMemberHint() {
        if (addMemberDialog == null) {
            dialogBuilder = new MessageDialog.Builder(getActivity())
                    .setMessage(getString(R.string.add_house_member_hint))
                    .setConfirm(getString(R.string.set_now))
                    .setCancel(getString(R.string.exit))
                    .setListener(new MessageDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            dialog.dismiss();
                            startActivity(MemberManagerActivity.class);
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    });
            addMemberDialog = dialogBuilder.create();
        }
        addMemberDialog.show();
    }

    private void updateSceneDisable(boolean isDisable) {
        if (sceneBean == null) {
            // No private scene yet: create one bound to the main scene, copying its tasks
            SceneDetailBean addScene = new SceneDetailBean();
            addScene.setBingSceneSerialNo(sceneSerialNo);
            addScene.setHouseSerialNo(AppApplication.getInstance().getCurrentHouse().getHouseSerialNo());
            addScene.setSceneType(4);
            // The new scene is created in the state the switch asks for, and the switch is then
            // set from isDisable after creation.
            addScene.setDisable(isDisable);
            // If the store holds a detail under key 1, its tasks, name, image and room are copied;
            // otherwise the scene is created without them.
            SceneDetailBean mainSceneDetailBean = SceneDetailStore.getSceneDetail(1);
            if (mainSceneDetailBean != null) {
                // The tasks go into a new list, so changing the new scene's list does not change
                // the stored one.
                addScene.setSceneTasks(new ArrayList<>(mainSceneDetailBean.getSceneTasks()));
                addScene.setName(mainSceneDetailBean.getName());
                addScene.setImage(mainSceneDetailBean.getImage());
                addScene.setRoomSerialNo(mainSceneDetailBean.getRoomSerialNo());
            }
            LLHttpManager.sceneCreate(this, addScene, new HttpCallback<HttpData<CreateSceneResult>>(this) {
                @Override
                public void onSucceed(HttpData<CreateSceneResult> result) {
                    super.onSucceed(result);
                    sceneBean = result.getData().getCreateSceneDto();
                    // The created scene becomes sceneBean and is saved locally, so later toggles
                    // take the sceneIsDisable branch.
                    SceneDBManager.getInstance(getContext()).saveScene(sceneBean);
                    updateHouseholderSwitch(isDisable);
                    hintView.setVisibility(View.GONE);
                }
            });
        } else {
            // An existing scene only gets its disable flag sent; the switch is updated from the
            // flag once the request succeeds.
            LLHttpManager.sceneIsDisable(this, sceneBean.getSceneSerialNo(), isDisable, new HttpCallback<HttpData<Void>>(null) {

                @Override
                public void onStart(Call call) {
                    showWaitDialog();
                }

                @Override
                public void onEnd(Call call) {
                    hideWaitDialog();
                }

                @Override
                public void onSucceed(HttpData<Void> result) {
                    updateHouseholderSwitch(isDisable);
                }

                @Override
                public void onFail(Exception e) {

                }
            });
        }
    }
}
