/*
 * Shows the floors of the current house for moving a room to another floor, and lets the user add
 * a new floor. Selecting a floor in the adapter immediately sends the room's new floor to the
 * server. On success, the local room record is updated, a RefreshFloorRoomEvent is posted, and the
 * floor's serial number and name are set as the result, while the screen stays open. The right
 * button opens a bottom input dialog whose confirmed text is sent as a new floor, after which the
 * list is reloaded.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.RefreshFloorRoomEvent;
import com.veltaren.phone.ui.dialog.BottomEditDialog;

import app.db.manager.FloorDBManager;
import app.db.manager.RoomDBManager;
import app.ui.adapter.SelectFloorAdapter;
import com.hjq.http.listener.HttpCallback;
import com.lxj.xpopup.XPopup;
import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SelectFloorActivity extends AppActivity {
    private RecyclerView recyclerView;
    private SelectFloorAdapter adapter;
    /**
     * Room being moved, read from the intent extras; roomName is sent unchanged with each move
     * request.
     */
    private String roomSerialNo;
    private String roomName;
    /**
     * Floor the room was on when the screen opened; used only to preselect it in the list.
     */
    private String floorSerialNo;
    private BottomEditDialog editDialog;


    @Override
    public int getLayoutId() {
        return R.layout.activity_select_floor;
    }

    @Override
    public void initView() {
        roomSerialNo = getIntent().getStringExtra("roomSerialNo");
        roomName = getIntent().getStringExtra("roomName");
        floorSerialNo = getIntent().getStringExtra("floorSerialNo");
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // An anonymous subclass, so that a selection change triggers the room move using the
        // fields above.
        adapter = new SelectFloorAdapter(getContext()) {
            @Override
            public void onSelectionChanged(FloorBean selected) {
                // 选中楼层后把当前房间移到该楼层
                LLHttpManager.editRoom((LifecycleOwner) getContext(), roomSerialNo, selected.getFloorSerialNo(), roomName, new HttpCallback<HttpData<Void>>(null) {
                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        // The local room record is updated only after the server accepts the
                        // change.
                        RoomDBManager.getInstance(getContext()).updateRoom(roomSerialNo, roomName, selected.getFloorSerialNo());
                        Intent data = new Intent();
                        data.putExtra("floorSerialNo", selected.getFloorSerialNo());
                        data.putExtra("floorName", selected.getFloorName());
                        EventBus.getDefault().post(new RefreshFloorRoomEvent());
                        // The result is set without finishing, so a later successful selection
                        // replaces it.
                        SelectFloorActivity.this.setResult(RESULT_OK, data);
                        SelectFloorActivity.this.toast(R.string.reset_success);
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        SelectFloorActivity.this.toast("修改失败");
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // initData also runs after a floor is added; it rebuilds the list from the database and
        // reselects the floor given by the original floorSerialNo extra, not one chosen since.
        List<FloorBean> floorBeans = FloorDBManager.getInstance(getContext()).getFloorsExcludingCommon();
        adapter.setData(floorBeans);
        if (floorBeans != null) {
            for (FloorBean floorBean : floorBeans) {
                // A null floorSerialNo extra matches nothing and leaves no floor selected.
                if (floorBean.getFloorSerialNo().equals(floorSerialNo)) {
                    adapter.setSelectedFloor(floorBean);
                    break;
                }
            }
        }
    }

    @Override
    public void onRightClick(View view) {
        showEditDialog();
    }

    private void showEditDialog() {
        // The dialog and its XPopup wrapper are built once and reused; the label and the
        // 16-character limit are applied on every show.
        if (editDialog == null) {
            editDialog = new BottomEditDialog(this);
            editDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    addFloor(editDialog.getText());
                }
            });
            new XPopup.Builder(this).dismissOnBackPressed(true).enableDrag(true).asCustom(editDialog);
        }
        editDialog.setLabel(getString(R.string.floor_name));
        editDialog.setMaxLength(16);
        editDialog.show();
    }

    private void addFloor(String floorName) {
        // The floor is added to the house currently selected in the application.
        LLHttpManager.addFloor(this, AppApplication.getInstance().getCurrentHouseSerialNo(), floorName, new HttpCallback<HttpData<FloorBean>>(this) {
            @Override
            public void onSucceed(HttpData<FloorBean> result) {
                super.onSucceed(result);
                // Sets RESULT_OK with no data, unlike a room move, which also returns the floor.
                setResult(RESULT_OK);
                FloorDBManager.getInstance(getContext()).saveFloor(result.getData());
                toast("添加成功");
                initData();
            }
        });
    }
}
