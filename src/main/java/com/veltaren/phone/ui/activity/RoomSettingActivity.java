/*
 * Shows the settings of one room picked by intent extras: its name, its floor, and counts of its
 * scenes and devices read from local tables. The user can rename the room in a bottom edit dialog,
 * move it to another floor through SelectFloorActivity, or delete it after a confirm dialog.
 * Renames and deletes go to the server through LLHttpManager first, and only on success update
 * RoomDBManager or DeviceDbManager and post refresh events on EventBus. roomSerialNo, roomName,
 * floorSerialNo and floorName are shared state: initView fills them from the extras, and the edit
 * and floor results replace them. Each successful change sets RESULT_OK so the opener can reload.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.db.manager.DeviceDbManager;
import app.db.manager.RoomDBManager;
import app.db.manager.SceneDBManager;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.ui.dialog.ConfirmDialog;
import com.veltaren.phone.event.RefreshDeviceEvent;
import com.veltaren.phone.event.RefreshFloorRoomEvent;
import com.veltaren.phone.ui.dialog.BottomEditDialog;

import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallback;
import com.lxj.xpopup.XPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

/**
 * 房间设置
 */
public final class RoomSettingActivity extends AppActivity {

    private TextView roomNameView;
    private TextView floorNameView;
    private TextView sceneNumView;
    private TextView deviceNumView;
    private View floorButton;
    /**
     * Request code for the floor picker, matched again in onActivityResult so that other results
     * are ignored.
     */
    private static final int SELECT_FLOOR_REQUEST_CODE = 666;
    /**
     * The builder and the dialog it creates are made once, on the first delete tap, and reused on
     * later taps.
     */
    private ConfirmDialog.ConfirmDialogBuilder dialogBuilder;
    private BottomEditDialog editDialog;
    private BaseDialog deleteDialog;
    private String[] typeLabels = new String[]{"场景", "设备"};

    private String roomSerialNo;
    private String roomName;
    private String floorSerialNo;
    private String floorName;
    /**
     * The value 1 hides the floor button; 0 is the default when the extra is missing.
     */
    private int floorType;

    @Override
    public int getLayoutId() {
        return R.layout.room_setting_activity;
    }

    @Override
    public void initView() {
        // Missing string extras give null here; roomSerialNo keys every database query and server
        // request below.
        roomSerialNo = getIntent().getStringExtra("roomSerialNo");
        roomSerialNo = getIntent().getStringExtra("roomSerialNo");
        floorSerialNo = getIntent().getStringExtra("floorSerialNo");
        floorType = getIntent().getIntExtra("floorType", 0);
        roomName = getIntent().getStringExtra("roomName");
        floorName = getIntent().getStringExtra("floorName");


        roomNameView = findViewById(R.id.tv_room_name);
        floorNameView = findViewById(R.id.tv_floor_name);
        floorButton = findViewById(R.id.btn_floor);
        sceneNumView = findViewById(R.id.tv_scene_num);
        deviceNumView = findViewById(R.id.tv_device_num);

        // The three taps are routed to onClick by view id.
        setOnClickListener(R.id.btn_room, R.id.btn_floor, R.id.btn_delete);


        // init scene num and device num
        List<SceneBean> scenes = SceneDBManager.getInstance(getContext()).getScenesByRoom(roomSerialNo);
        // Both counts come from local tables filtered by the room serial number, not from the
        // server.
        List<DeviceBean> devices = DeviceDbManager.getInstance(getContext()).queryRoomDevices(roomSerialNo);

        // When floorType is 1 the floor row is hidden, so the room cannot be moved; any other
        // value, including the default 0, shows it.
        if (floorType == 1) {
            floorButton.setVisibility(View.GONE);
        } else {
            floorButton.setVisibility(View.VISIBLE);
        }
        // Appending "" turns the count into text, so a room with 3 scenes shows "3".
        sceneNumView.setText(scenes.size() + "");
        deviceNumView.setText(devices.size() + "");

        updateNameViews();

    }

    /**
     * Shared by initView and the floor result, so both names are shown from the current fields; a
     * null name shows as empty text.
     */
    private void updateNameViews() {
        floorNameView.setText(floorName);
        roomNameView.setText(roomName);

    }

    @Override
    public void initData() {

    }


    /**
     * Asks for confirmation, then deletes the room on the server and, on success, locally.
     */
    private void showDeleteRoomDialog() {
        if (deleteDialog == null) {
            dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getActivity());
            deleteDialog = dialogBuilder.create();
        }
        // The listener is set again on each call, so the callbacks always use the current
        // roomSerialNo.
        dialogBuilder.setListener(new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onCancel(BaseDialog dialog) {
                dialogBuilder.dismiss();

            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                dialogBuilder.dismiss();
                final Map<String, Object> data = new HashMap<>();
                // The request body carries only the room serial number.
                data.put("roomSerialNo", roomSerialNo);
                LLHttpManager.deleteRoom(RoomSettingActivity.this, data, new HttpCallback<HttpData<Void>>(RoomSettingActivity.this) {

                    @Override
                    public void onStart(Call call) {
                        showWaitDialog(null);
                    }

                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        // When the server reports failure, nothing local changes and the activity
                        // stays open.
                        if (result.isRequestSucceed()) {
                            RoomDBManager.getInstance(getContext()).deleteRoom(roomSerialNo);
                            // Devices are read after the room row is deleted; they are reset and
                            // RefreshDeviceEvent is posted only when the room had at least one
                            // device.
                            List<DeviceBean> roomDevices = DeviceDbManager.getInstance(getContext()).queryRoomDevices(roomSerialNo);
                            if (roomDevices != null && roomDevices.size() > 0) {
                                DeviceDbManager.getInstance(getContext()).resetRoomDevices(roomSerialNo);
                                EventBus.getDefault().post(new RefreshDeviceEvent());
                            }
                            // The floor and room refresh is posted after every successful delete.
                            EventBus.getDefault().post(new RefreshFloorRoomEvent());
                            toast(R.string.delete_success);
                            // RESULT_OK is set before finish so the opener learns the room is
                            // gone.
                            setResult(Activity.RESULT_OK);
                            finish();

                        }

                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }
                });

            }
        });
        dialogBuilder.setMessage(getString(R.string.delete_room_hint));
        deleteDialog.show();

    }

    /**
     * The dialog and its confirm listener are built once; the listener reads the typed text when
     * confirm is pressed, not when the dialog was built.
     */
    private void showEditRoomNameDialog(String name) {
        if (editDialog == null) {
            editDialog = new BottomEditDialog(this);
            editDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    String text = editDialog.getText();
                    // Empty input shows a prompt and sends no request.
                    if (TextUtils.isEmpty(text)) {
                        toast("请输入房间名称");
                        return;
                    }
                    // The room keeps its current floorSerialNo; only the name changes.
                    LLHttpManager.editRoom((LifecycleOwner) getContext(), roomSerialNo,
                            floorSerialNo, text, new HttpCallback<HttpData<Void>>(null) {

                                @Override
                                public void onSucceed(HttpData<Void> result) {
                                    // On success the field and label take the dialog's text, while
                                    // the local row is updated with the text captured at confirm
                                    // time.
                                    roomName = editDialog.getText();
                                    roomNameView.setText(roomName);
                                    RoomDBManager.getInstance(getContext()).updateRoom(roomSerialNo, text, floorSerialNo);
                                    EventBus.getDefault().post(new RefreshFloorRoomEvent());
                                    // RESULT_OK is set but the activity stays open, so more
                                    // changes can follow.
                                    setResult(Activity.RESULT_OK);
                                    toast(R.string.reset_success);

                                }

                                @Override
                                public void onFail(Exception e) {
                                    super.onFail(e);
                                    toast("修改失败");
                                }
                            });


                }
            });
            // asCustom stores these popup settings on editDialog itself, which is why the returned
            // value is not kept.
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(editDialog);

        }
        // Label, current name and the 16-character limit are applied on each open, so the dialog
        // always starts from the name now shown.
        editDialog.setLabel(getString(R.string.room_name));
        editDialog.setText(name);
        editDialog.setMaxLength(16);
        editDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_room:
                // The name on screen is passed as the starting text of the edit field.
                showEditRoomNameDialog(roomNameView.getText().toString());
                break;
            case R.id.btn_floor:
                // The floor picker gets the room and its current floor so it can move the room.
                Intent intent = new Intent(RoomSettingActivity.this, SelectFloorActivity.class);
                intent.putExtra("roomName", roomName);
                intent.putExtra("roomSerialNo", roomSerialNo);
                intent.putExtra("floorSerialNo", floorSerialNo);
                startActivityForResult(intent, SELECT_FLOOR_REQUEST_CODE);
                break;
            case R.id.btn_delete:
                showDeleteRoomDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SELECT_FLOOR_REQUEST_CODE) {
            if (data != null) {
                // When data is null the old floor stays shown, but RESULT_OK is still set below.
                floorSerialNo = data.getStringExtra("floorSerialNo");
                floorName = data.getStringExtra("floorName");
                updateNameViews();
            }
            setResult(Activity.RESULT_OK);
        }
    }

}
