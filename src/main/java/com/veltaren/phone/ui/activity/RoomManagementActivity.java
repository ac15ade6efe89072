/*
 * Lists the house's floors and their rooms from the local floor database, or an empty state with
 * an add button. Each floor row has a menu to rename or delete the floor and a button to add a
 * room to it. Rename and delete first call the server. Only when the call succeeds do they change
 * the bean, the local database and the list, and then post RefreshFloorRoomEvent. mSelectBean and
 * mSelectPosition are set when the menu is opened and read later by those callbacks. Adding a room
 * or changing room settings runs for a result, and RESULT_OK reloads everything through initData.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.base.BaseAdapter;
import app.db.manager.FloorDBManager;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.action.StatusAction;
import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.RefreshFloorRoomEvent;
import app.ui.adapter.RoomFloorAdapter;
import com.veltaren.phone.ui.dialog.BottomEditDialog;
import com.veltaren.phone.ui.dialog.ConfirmDialog;
import com.veltaren.phone.ui.dialog.LoadingDialog;
import com.veltaren.phone.ui.dialog.OptionDialog;
import com.veltaren.phone.widget.StatusLayout;
import com.lxj.xpopup.XPopup;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.http.listener.HttpCallback;
import com.hjq.umeng.UmengClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 *    desc   : 楼层管理页面
 */
public final class RoomManagementActivity extends AppActivity
        implements StatusAction {

    /**
     * Both request codes cause a full reload from the database in onActivityResult when the result
     * is RESULT_OK.
     */
    private static final int REQUEST_CODE_ADD_ROOM = 666;
    private static final int REQUEST_CODE_ROOM_SETTING = 777;

    private StatusLayout mStatusLayout;
    private RecyclerView mRecyclerView;
    private RoomFloorAdapter mAdapter;

    /**
     * The floor chosen in the option menu, read later by the rename and delete callbacks, which
     * run after the network reply.
     */
    private FloorBean mSelectBean;
    /**
     * Adapter position of the floor whose menu was opened, used to refresh or remove that row
     * after a successful request; -1 until a menu is opened.
     */
    private int mSelectPosition = -1;
    /**
     * Each dialog below is built on first use and reused, so its listener always reads the current
     * mSelectBean rather than a captured value.
     */
    private OptionDialog mOptionDialog;

    private BottomEditDialog mEditDialog;
    private BaseDialog mLoadingDialog;
    private ConfirmDialog.ConfirmDialogBuilder mDeleteBuilder;
    private BaseDialog mDeleteDialog;
    private LoadingDialog.Builder mLoadingBuilder;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added when the context is not an Activity, because Android needs
     * it to start an activity from such a context.
     */
    @Logged
    public static void start(Context context) {
        Intent intent = new Intent(context, RoomManagementActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.room_management_activity;
    }

    @Override
    public void initView() {
        mStatusLayout = findViewById(R.id.status_layout);
        mRecyclerView = findViewById(R.id.floor_room_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onRightClick(View view) {
        // No floor serial is passed here, so the add-room screen gets a null floorSerialNo.
        startAddRoomActivity(null);
    }

    private void startAddRoomActivity(String floorSerialNo) {
        Intent intent = new Intent(this, AddRoomActivity.class);
        intent.putExtra("floorSerialNo", floorSerialNo);
        startActivityForResult(intent, REQUEST_CODE_ADD_ROOM);
    }

    public void startRoomSettingActivity(FloorBean floorBean, RoomBean roomBean) {
        Intent intent = new Intent(this, RoomSettingActivity.class);
        intent.putExtra("floorName", floorBean.getFloorName());
        intent.putExtra("floorType", floorBean.getType());
        intent.putExtra("roomName", roomBean.getRoomName());
        intent.putExtra("roomSerialNo", roomBean.getRoomSerialNo());
        intent.putExtra("roomSerialNo", roomBean.getRoomSerialNo());
        intent.putExtra("floorSerialNo", roomBean.getFloorSerialNo());
        startActivityForResult(intent, REQUEST_CODE_ROOM_SETTING);
    }

    @Override
    public void initData() {
        // Data comes from the local database only; server changes show up here after the database
        // is updated.
        List<FloorBean> floors = FloorDBManager.getInstance(this).getFloorsWithRooms();
        if (floors.size() != 0) {
            // 只有一个类型为 1 的楼层且其下没有房间时，按空数据显示
            if (floors.size() == 1
                    && floors.get(0).getType() == 1
                    && (floors.get(0).getRooms() == null || floors.get(0).getRooms().size() == 0)) {
                showEmptyState();
                return;
            }
            showContent();
            // The adapter and its child listeners are set up once; later calls, such as reloads
            // after a room result, only replace the data.
            if (mAdapter == null) {
                mAdapter = new RoomFloorAdapter(this);
                mAdapter.setOnChildClickListener(R.id.btn_more, new BaseAdapter.OnChildClickListener() {
                    @Override
                    public void onChildClick(RecyclerView recyclerView, View itemView, int childAdapterPosition) {
                        // The row position is saved for notifyItemChanged and notifyItemRemoved
                        // after the rename or delete request succeeds.
                        mSelectPosition = childAdapterPosition;
                        showFloorOptionMenu(itemView);
                    }
                });
                mAdapter.setOnChildClickListener(R.id.btn_add_room, new BaseAdapter.OnChildClickListener() {
                    @Override
                    public void onChildClick(RecyclerView recyclerView, View itemView, int childAdapterPosition) {
                        FloorBean floor = mAdapter.getData().get(childAdapterPosition);
                        // Adds a room to this row's floor by passing its serial number.
                        startAddRoomActivity(floor.getFloorSerialNo());
                    }
                });
                mRecyclerView.setAdapter(mAdapter);
            }
            mAdapter.setData(floors);
        } else {
            showEmptyState();
        }
    }

    /**
     * Also used after deleting the last floor, with an add button that opens the add-room screen
     * without a floor.
     */
    public void showEmptyState() {
        showEmptyView(R.attr.img_emptystate_noroom, R.string.no_set_room, R.string.add, new StatusLayout.ButtonClickListener() {
            @Override
            public void onButtonClick(StatusLayout statusLayout) {
                startAddRoomActivity(null);
            }
        });
    }

    private void showFloorOptionMenu(View anchor) {
        // The popup is built once; item 0 is rename and item 1 is delete, matching the switch
        // cases below.
        if (mOptionDialog == null) {
            List<OptionDialog.OptionItem> itemList = new ArrayList<>();
            itemList.add(new OptionDialog.OptionItem(R.attr.icon_navigationbar_edit_black, "\u4fee\u6539\u540d\u79f0"));
            itemList.add(new OptionDialog.OptionItem(R.attr.icon_me_house_delete, "\u5220\u9664\u697c\u5c42"
                    , AppApplication.getInstance().getThemeColor(R.attr.secondaryColor1)
            ));

            mOptionDialog = new OptionDialog(getContext())
                    .setOptions(itemList);
            // The builder attaches its settings (back-press dismissal, anchor, horizontal offset)
            // to mOptionDialog itself; later calls only change the anchor.
            new XPopup.Builder(getContext())
                    .dismissOnBackPressed(true)
                    .atView(anchor)
                    .offsetX(getResources().getDimensionPixelSize(R.dimen.dp_6))
                    .asCustom(mOptionDialog);
        }
        // The listener is set again on every call so that it uses this call's anchor view.
        mOptionDialog.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                mOptionDialog.dismiss();
                switch (position) {
                    case 0:
                        // The floor is taken from the tag on the tapped view, not looked up in
                        // mAdapter by position.
                        mSelectBean = (FloorBean) anchor.getTag();
                        showEditFloorNameDialog(mSelectBean.getFloorName());
                        break;
                    case 1:
                        mSelectBean = (FloorBean) anchor.getTag();
                        // A floor that still has rooms only gets a hint; for example, a floor with
                        // 2 rooms shows floor_has_room_delete_hint and no delete request is made.
                        if (mSelectBean.getRooms() != null && mSelectBean.getRooms().size() > 0) {
                            showFloorHasRoomHint(R.string.floor_has_room_delete_hint);
                        } else {
                            showDeleteFloorDialog(getString(R.string.delete_floor_hint, mSelectBean.getFloorName()));
                        }
                        break;
                }
            }
        });
        // 每次弹出前重新绑定锚点
        mOptionDialog.popupInfo.atView = anchor;
        mOptionDialog.show();
    }

    private void showEditFloorNameDialog(String oldName) {
        // The confirm listener is attached only once and reads mSelectBean and mSelectPosition
        // when it runs, so it edits whichever floor was selected last.
        if (mEditDialog == null) {
            mEditDialog = new BottomEditDialog(this);
            mEditDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    String newFloorName = mEditDialog.getText();
                    // An empty name shows a toast and returns without a request.
                    if (TextUtils.isEmpty(newFloorName)) {
                        toast(R.string.please_enter_floor_name);
                        return;
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("floorSerialNo", mSelectBean.getFloorSerialNo());
                    map.put("newName", newFloorName);
                    // The local name, the database row and the list row change only after the
                    // server accepts the rename; onFail only calls the base handler.
                    LLHttpManager.editFloorName(RoomManagementActivity.this, map, new HttpCallback<HttpData<Void>>(RoomManagementActivity.this) {
                        @Override
                        public void onSucceed(HttpData<Void> result) {
                            super.onSucceed(result);
                            mSelectBean.setFloorName(newFloorName);
                            FloorDBManager.getInstance(RoomManagementActivity.this).saveFloor(mSelectBean);
                            mAdapter.notifyItemChanged(mSelectPosition);
                            EventBus.getDefault().post(new RefreshFloorRoomEvent());
                            toast(R.string.reset_success);
                        }
                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                        }
                    });
                }
            });
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(mEditDialog);
        }
        mEditDialog.setLabel(getString(R.string.floor_name));
        mEditDialog.setText(oldName);
        // The dialog is reused, so its label, text and 16-character limit are set again every time
        // it opens.
        mEditDialog.setMaxLength(16);
        mEditDialog.show();
    }

    private void showFloorHasRoomHint(int stringId) {
        // A LoadingDialog is reused here only to show the hint message; it is built once and its
        // message is replaced on each call.
        if (mLoadingDialog == null) {
            mLoadingBuilder = new LoadingDialog.Builder(getActivity());
            mLoadingDialog = mLoadingBuilder
                    .create();
        }
        mLoadingBuilder.setMessage(stringId);
        mLoadingDialog.show();
    }

    private void showDeleteFloorDialog(String content) {
        // Built once; the confirm listener deletes whichever floor is in mSelectBean when confirm
        // is pressed.
        if (mDeleteDialog == null) {
            mDeleteBuilder = new ConfirmDialog.ConfirmDialogBuilder(getActivity());
            mDeleteDialog = mDeleteBuilder.create();
            mDeleteBuilder.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel(BaseDialog dialog) {
                    mDeleteBuilder.dismiss();
                }

                @Override
                public void onConfirm(BaseDialog dialog) {
                    mDeleteBuilder.dismiss();
                    Map<String, Object> map = new HashMap<>();
                    map.put("floorSerialNo", mSelectBean.getFloorSerialNo());
                    LLHttpManager.deleteFloor(RoomManagementActivity.this, map, new HttpCallback<HttpData<Void>>(RoomManagementActivity.this) {
                        @Override
                        public void onSucceed(HttpData<Void> result) {
                            super.onSucceed(result);
                            // The bean is removed from the adapter data by object, deleted from
                            // the database, and its row removed at mSelectPosition; an empty list
                            // then switches to the empty state.
                            mAdapter.getData().remove(mSelectBean);
                            FloorDBManager.getInstance(RoomManagementActivity.this).deleteFloor(mSelectBean);
                            mAdapter.notifyItemRemoved(mSelectPosition);
                            if (mAdapter.getData().size() == 0) {
                                showEmptyState();
                            }
                            EventBus.getDefault().post(new RefreshFloorRoomEvent());
                            toast(R.string.delete_success);
                        }
                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                        }
                    });
                }
            });
        }
        mDeleteBuilder.setMessage(content);
        mDeleteDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UmengClient.onActivityResult(this, requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_ROOM || requestCode == REQUEST_CODE_ROOM_SETTING) {
                initData();
            }
        }
    }

    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }
}
