/*
 * Shows the result screen after a controller is added: the controller's icon and name come from
 * the launching intent, and the devices stored locally under its serial number are listed below.
 * Tapping a listed device opens a reusable bottom edit dialog whose icon and floor/room pickers
 * write into the shared device field. Saving sends the room assignment and the device changes to
 * the server, then stores the device locally and redraws the list. The complete button posts
 * refresh events, closes the earlier add-device screens in the activity stack and finishes this
 * one, and the back key is ignored.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseActivity;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.RefreshControllerEvent;
import com.veltaren.phone.event.RefreshDeviceEvent;
import com.veltaren.phone.ui.dialog.BottomAddDeviceEditDialog;

import app.db.manager.DeviceDbManager;
import app.db.manager.FloorDBManager;
import app.db.manager.RoomDBManager;
import com.veltaren.phone.glide.GlideApp;
import com.hjq.http.listener.HttpCallback;
import com.veltaren.phone.manager.ActivityStack;
import com.lxj.xpopup.XPopup;
import app.ui.adapter.AddLoadDeviceAdapter;
import com.hjq.base.BaseAdapter;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public final class AddDeviceSuccessActivity extends AppActivity {

    private ImageView iconView;
    private TextView hintView;


    private TextView completeButton;
    private View loadDeviceLayout;
    private RecyclerView deviceRecyclerView;




    @Override
    public int getLayoutId() {
        return R.layout.activity_add_device_success;
    }

    @Override
    public void initView() {
        ImmersionBar.setTitleBar(this,findViewById(R.id.title_view));
        iconView = findViewById(R.id.icon_device);
        hintView = findViewById(R.id.tv_add_device_hint);

        String name = getIntent().getStringExtra("controllerName");
        String imageUrl = getIntent().getStringExtra("controllerImageUrl");

        GlideApp.with(iconView).load(imageUrl).into(iconView);
        hintView.setText(getString(R.string.add_device_success_holder,name));


        loadDeviceLayout = findViewById(R.id.load_device_layout);
        deviceRecyclerView = findViewById(R.id.load_device_recycler_view);

        completeButton = findViewById(R.id.btn_complete);
        setOnClickListener(completeButton);


    }

    @Override
    public void initData() {

        String serialNo = getIntent().getStringExtra("controllerSerialNo");
        // Devices are looked up by the controller serial number from the intent, so only devices
        // stored under the just-added controller appear here.
        List<DeviceBean> mLoadDevices = DeviceDbManager.getInstance(getContext()).queryControllerDevices(serialNo);

        // With no devices the method returns before the adapter is created, so adapter stays null,
        // and onClick checks for that null to choose which events to post.
        if(mLoadDevices==null || mLoadDevices.size()==0){

            // INVISIBLE rather than GONE keeps the section's space in the layout.
            loadDeviceLayout.setVisibility(View.INVISIBLE);
            return;
        }
        loadDeviceLayout.setVisibility(View.VISIBLE);


        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddLoadDeviceAdapter(this);
        deviceRecyclerView.setAdapter(adapter);
        // The tapped row's bean is stored in the device field before the dialog opens, and every
        // dialog callback reads that field when it fires, so the callbacks act on the most
        // recently tapped device.
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                device = adapter.getData().get(position);
                showEditDialog();

            }
        });

        adapter.setData(mLoadDevices);

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_complete){
            // The device refresh event is sent only when devices were listed; with no loaded
            // devices (adapter null or empty) only the controller list is refreshed.
            if(adapter!=null && adapter.getData()!=null && adapter.getData().size()>0) {


                EventBus.getDefault().post(new RefreshControllerEvent());
                EventBus.getDefault().post(new RefreshDeviceEvent());
            }else{
                EventBus.getDefault().post(new RefreshControllerEvent());
            }

            // Finishes the earlier screens of the add flow that are still in the activity stack,
            // so leaving this screen does not land back inside the flow.
            ActivityStack.getInstance().finishActivity(AddDevice1Activity.class);
            ActivityStack.getInstance().finishActivity(AddDevice2Activity.class);
            ActivityStack.getInstance().finishActivity(AddDevice3Activity.class);
            ActivityStack.getInstance().finishActivity(SetNetWorkWifiActivity.class);


            finish();
        }
    }


    /**
     * The dialog is built once on first use and then reused; its listeners are bound at creation
     * and read device and editDialog at the moment they fire.
     */
    private BottomAddDeviceEditDialog editDialog;
    private AddLoadDeviceAdapter adapter;
    private DeviceBean device;

    private void showEditDialog(){
        if(editDialog == null){
            editDialog = new BottomAddDeviceEditDialog(this);
            editDialog.setDialogClickListener(new BottomAddDeviceEditDialog.DeviceEditListener() {
                @Override
                public void onIconClick() {
                    Intent intent = new Intent(getContext(), DeviceIconSelectActivity.class);
                    intent.putExtra("type", device.getType());
                    intent.putExtra("deviceType", device.getDeviceType());
                    intent.putExtra("selectIcon", device.getImageUrl());
                    // The chosen icon comes back in the DATA extra; it changes only the bean and
                    // the dialog here and reaches the server when Save is pressed.
                    startActivityForResult(intent,
                            new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, @Nullable Intent data) {
                                    if (resultCode == RESULT_OK) {
                                        String imageUrl = data.getStringExtra("DATA");
                                        device.setImageUrl(imageUrl);
                                        editDialog.setDeviceIcon(device.getImageUrl());
                                    }
                                }
                            });
                }

                @Override
                public void onFloorRoomClick() {
                    Intent intent = new Intent(getContext(), SelectFloorRoomActivity.class);
                    // If a floor/room picker is already in the task, the screens above it are
                    // cleared and that instance is reused instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent,
                            new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, @Nullable Intent data) {
                                    if (resultCode == RESULT_OK) {
                                        String roomSerialNo = data.getStringExtra("serialNo");
                                        String displayName = data.getStringExtra("roomName");
                                        String floorSerialNo = data.getStringExtra("floorSerialNo");
                                        device.setRoomSerialNo(roomSerialNo);
                                        // A room serial number equal to this constant selects link
                                        // type 2, any other value type 1; modifyDevice uses the
                                        // link type to pick the target serial number.
                                        if("00000000-0000-0000-0000-000000000000".equals(roomSerialNo)){
                                            device.setLinkType(2);
                                        }else{
                                            device.setLinkType(1);
                                        }
                                        device.setRoomName(displayName);


                                        // Floor fields change only when a floor serial number came
                                        // back and exists in the local floor table; otherwise the
                                        // bean keeps its previous floor name and serial.
                                        if(!TextUtils.isEmpty(floorSerialNo)){
                                            FloorBean floorBean = FloorDBManager.getInstance(getContext()).getFloor(floorSerialNo);
                                            if(floorBean!=null){
                                                device.setFloorName(floorBean.getFloorName());
                                                device.setFloorSerilaNo(floorBean.getFloorSerialNo());
                                            }
                                        }

                                        // Floor and room names are joined with no separator, e.g.
                                        // floor "F1" and room "Kitchen" show as "F1Kitchen"; with
                                        // no floor name only the room name shows.
                                        editDialog.setFloorRoom(!TextUtils.isEmpty(device.getFloorName())?device.getFloorName()+displayName:displayName);
                                    }
                                }
                            });
                }

                @Override
                public void onSaveClick() {
                    String name = editDialog.getText();
                    // An empty name only shows a toast and leaves the dialog open; no request is
                    // sent.
                    if(TextUtils.isEmpty(name)){
                        toast(R.string.device_name);
                        return ;
                    }
                    device.setName(name);
                    modifyDevice();
                    editDialog.dismiss();
                }
            });
            // Registers the dialog with the popup library so the back key or an outside tap
            // dismisses it; the built popup is not kept, and editDialog.show() opens it later.
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .dismissOnTouchOutside(true)
                    .asCustom(editDialog);
        }

        // Fields are refilled from the current device on each open because one dialog instance is
        // shared by all devices. The icon shown comes from getOnImageUrl, while the icon picker
        // reads and writes getImageUrl.
        editDialog.setDeviceName(device.getName());
        editDialog.setDeviceIcon(device.getOnImageUrl());
        editDialog.setFloorRoom(RoomDBManager.getInstance(getContext()).getRoomDisplayName(device.getRoomSerialNo()));
        editDialog.show();
    }

    /**
     * Sends two requests without waiting between them: deviceBelong assigns the device to its room
     * or, for link type 2, to the current house; modifyDevice sends the bean itself. Only the
     * modifyDevice callback shows the wait dialog and, on success, saves the bean locally.
     */
    private void modifyDevice(){
        Map<String, Object> belong = new HashMap<>();
        belong.put("type", device.getLinkType());
        belong.put("targetSerialNo", device.getLinkType() == 2 ? AppApplication.getInstance().getCurrentHouse().getHouseSerialNo() : device.getRoomSerialNo());
        belong.put("deviceSerialNoList", Collections.singletonList(device.getDeviceSerialNo()));
        LLHttpManager.deviceBelong(this, belong, new HttpCallback<HttpData<Void>>(this));

        LLHttpManager.modifyDevice(this, device, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.setting));
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
                toast(R.string.set_success);
                // The edited bean is the same object held in the adapter's list, so a full redraw
                // is enough to show the changes.
                adapter.notifyDataSetChanged();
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
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Back is consumed with no action, so this screen is left through the complete button.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean isStatusBarDarkFont() {
        return AppApplication.getInstance().getThemeBoolean(R.attr.statusBarChangeIsDarkFont);
    }
}
