/*
 * Runs a server-driven Bluetooth scan for the current house and lets the user add the devices it
 * finds. A scan request returns async query codes, which are polled every second until none are
 * pending; finished results are merged by device serial into scannedDevices, the same list the
 * adapter shows. Each row can be added directly, or through a reused bottom dialog that edits
 * name, icon, room and gateway for selectedDevice. Adds return their own query codes, polled
 * through addQueryCodes, and each confirmed add triggers a resync of controllers and devices into
 * the local database plus refresh events. Status values used here are 1 adding, 2 added and 3
 * failed.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseActivity;
import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.hjq.http.listener.HttpCallback;
import com.lxj.xpopup.XPopup;
import com.veltaren.api.entity.ControllerBean;
import com.veltaren.api.entity.DeviceBaseConfigInfo;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.QueryCodeResultBean;
import com.veltaren.api.entity.QueryCodeResultListBean;
import com.veltaren.api.entity.ScanWirelessControllerBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.RefreshControllerEvent;
import com.veltaren.phone.event.RefreshDeviceEvent;
import com.veltaren.phone.ui.dialog.BottomAddDeviceEditDialog;

import com.hjq.base.BaseAdapter;
import com.hjq.toast.ToastUtils;
import app.db.manager.ControllerDbManager;
import app.db.manager.DeviceDbManager;
import app.db.manager.FloorDBManager;
import app.db.manager.RoomDBManager;
import device.storage.DeviceConfigLoader;
import device.storage.ThemeConfig;
import app.ui.adapter.ScanWirelessAdapter;
import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import okhttp3.Call;

import pl.droidsonroids.gif.GifImageView;

public class BluetoothAddDeviceActivity extends AppActivity {

    private static final String TAG = "BluetoothAddDeviceActivity";

    private TextView scanTipView;
    private TextView scanSubTipView;
    private GifImageView gifImageView;
    private TextView scanAgainButton;
    private RecyclerView deviceRecyclerView;

    /**
     * Created while the activity is built on the main thread, so the posted poll runnables run
     * there and may touch views.
     */
    private Handler handler = new Handler();

    /**
     * Kept as one final instance so resetScanState and onDestroy can remove the queued scan poll
     * by reference.
     */
    private final Runnable scanQueryRunnable = new Runnable() {
        @Override
        public void run() {
            queryScanBluetooth();
        }
    };

    /**
     * Same single-instance rule; scheduleAddQuery removes it before reposting, so only one add
     * poll is ever queued.
     */
    private final Runnable addQueryRunnable = new Runnable() {
        @Override
        public void run() {
            queryAddBluetooth();
        }
    };

    private ScanWirelessAdapter adapter;
    /**
     * Row index of selectedDevice, stored so the dialog's save path can refresh that row after the
     * dialog is dismissed.
     */
    private int selectedPosition;
    /**
     * Codes still pending from the latest scan response; replaced as a whole by handleScanResults
     * and sent by both the scan poll and stopScanBluetooth.
     */
    private List<String> scanQueryCodes = new ArrayList<>();
    /**
     * Pending add codes for every add in flight, edited in place so several adds can be polled
     * together in one request.
     */
    private List<String> addQueryCodes = new ArrayList<>();
    private long scanStartTime;
    private GifDrawable gifDrawable;
    private String houseSerialNo;
    /**
     * Built on first use and reused, so showAddDialog refills every field on each open.
     */
    private BottomAddDeviceEditDialog editDialog;
    /**
     * Row the dialog works on; must be set before showAddDialog, since the dialog callbacks read
     * this field at click time.
     */
    private ScanWirelessControllerBean selectedDevice;
    /**
     * Handed to the adapter as its data list, so merges into it appear after a notify; replacing
     * this list would detach it from the adapter.
     */
    public List<ScanWirelessControllerBean> scannedDevices = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_bluetooth_add_device;
    }

    @Override
    public void initView() {
        scanTipView = findViewById(R.id.tv_scan_tip);
        scanSubTipView = findViewById(R.id.tv_scan_sub_tip);
        gifImageView = findViewById(R.id.gif_image_view);
        scanAgainButton = findViewById(R.id.btn_scan_again);
        deviceRecyclerView = findViewById(R.id.device_recycler_view);

        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 创建适配器
        adapter = new ScanWirelessAdapter(this);
        // The adapter gets the very list that mergeScannedDevices later fills.
        adapter.setData(scannedDevices);
        // 设置适配器
        deviceRecyclerView.setAdapter(adapter);

        // 点击事件处理
        setOnClickListener(scanAgainButton);

        // 设置子按钮的点击事件
        adapter.setOnChildClickListener(R.id.btn_preset, new BaseAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(RecyclerView recyclerView, View childView, int position) {
                // Preset always opens the full form, whatever the number of gateways.
                selectedPosition = position;
                selectedDevice = scannedDevices.get(position);
                showAddDialog(true);
            }
        });
        // A device heard by more than one gateway needs a choice, so the dialog opens on the
        // gateway list; otherwise the add is sent at once, with status 1 shown first so the row
        // displays progress.
        adapter.setOnChildClickListener(R.id.btn_add, new BaseAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(RecyclerView recyclerView, View childView, int position) {
                selectedPosition = position;
                selectedDevice = scannedDevices.get(position);
                List<ScanWirelessControllerBean.MasterController> masterControllers = selectedDevice.getMasterControllers();
                if (masterControllers.size() > 1) {
                    showAddDialog(false);
                } else {
                    selectedDevice.setAddStatus(1);
                    adapter.notifyItemChanged(position);
                    addDevice(selectedDevice);
                }
            }
        });
        // Retry resends the device as it now stands, with no dialog and without changing
        // selectedDevice or selectedPosition.
        adapter.setOnChildClickListener(R.id.btn_retry, new BaseAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(RecyclerView recyclerView, View childView, int position) {
                ScanWirelessControllerBean scanWirelessDevice = scannedDevices.get(position);
                scanWirelessDevice.setAddStatus(1);
                adapter.notifyItemChanged(position);
                addDevice(scanWirelessDevice);
            }
        });

        // Started last, after the adapter exists, because scan results call adapter notifications.
        startScan();
    }

    /**
     * isPreSet true opens the form with a next button when several gateways exist, or a finish
     * button when there is at most one; false goes straight to the gateway list for a direct add.
     */
    private void showAddDialog(boolean isPreSet) {
        // 展示底部编辑框
        if (editDialog == null) {
            // The listener is attached once, but it reads selectedDevice on each click, so it
            // follows whichever row opened the dialog last.
            editDialog = new BottomAddDeviceEditDialog(BluetoothAddDeviceActivity.this);
            editDialog.setDialogClickListener(new BottomAddDeviceEditDialog.DeviceEditListener() {
                @Override
                public void onIconClick() {
                    editDialog.hideKeyboard();
                    Intent intent = new Intent(getContext(), DeviceIconSelectActivity.class);
                    // Icon choice works on the first device item only; its type is used to load
                    // the base config that supplies the type extra.
                    String deviceType = selectedDevice.getDeviceItems().get(0).getDeviceType();
                    DeviceBaseConfigInfo deviceBaseConfigInfo = DeviceConfigLoader.loadDeviceConfig(getContext(), deviceType, DeviceBaseConfigInfo.class);
                    intent.putExtra("type", deviceBaseConfigInfo.getType());
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("selectIcon", selectedDevice.getDeviceItems().get(0).getImageUrl());
                    startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                // The returned name is stored on the first item, and the preview
                                // address is built from the theme folder, that name and the suffix
                                // "_on.png".
                                String selectIconUrl = data.getStringExtra("DATA");
                                selectedDevice.getDeviceItems().get(0).setImageUrl(selectIconUrl);
                                editDialog.setDeviceIcon("https://config-host.example/resource/" + ThemeConfig.getThemeFolder() + selectIconUrl + "_on.png");
                            }
                        }
                    });
                }

                @Override
                public void onFloorRoomClick() {
                    editDialog.hideKeyboard();
                    Intent intent = new Intent(getContext(), SelectFloorRoomActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                // The room picker hands back the room serial, room name and floor
                                // serial as extras.
                                String serialNo = data.getStringExtra("serialNo");
                                String roomName = data.getStringExtra("roomName");
                                String floorSerialNo = data.getStringExtra("floorSerialNo");
                                ScanWirelessControllerBean.DeviceItem deviceItem = selectedDevice.getDeviceItems().get(0);
                                deviceItem.setRoomSerialNo(serialNo);
                                // A room serial equal to this fixed value sets link type 2 on the
                                // item; any other serial sets link type 1.
                                if ("00000000-0000-0000-0000-000000000000".equals(serialNo)) {
                                    deviceItem.setLinkType(2);
                                } else {
                                    deviceItem.setLinkType(1);
                                }
                                // The floor name is prefixed only when a floor serial came back
                                // and the floor exists in the local database; for floor "1F" and
                                // room "Kitchen" the label is "1FKitchen", with no separator.
                                FloorBean floor = null;
                                if (!TextUtils.isEmpty(floorSerialNo)) {
                                    floor = FloorDBManager.getInstance(getContext()).getFloor(floorSerialNo);
                                }
                                String name = floor == null ? roomName : floor.getFloorName() + roomName;
                                editDialog.setFloorRoom(name);
                            }
                        }
                    });
                }

                @Override
                public void onSaveClick() {
                    // 提交请求
                    String btnText = editDialog.getBtnText();
                    // The step is chosen by comparing the button label with localized strings. On
                    // next, the name is checked and stored, then the gateway list is shown while
                    // the dialog stays open.
                    if (getString(R.string.common_step_next).equals(btnText)) {
                        String name = editDialog.getText();
                        if (TextUtils.isEmpty(name)) {
                            toast(R.string.device_name);
                            return;
                        }
                        List<ScanWirelessControllerBean.DeviceItem> deviceItems = selectedDevice.getDeviceItems();
                        // With several device items the name goes on the device bean, with one it
                        // goes on that item, and with none it is not stored.
                        if (deviceItems.size() > 1) {
                            selectedDevice.setName(name);
                        } else if (deviceItems.size() == 1) {
                            deviceItems.get(0).setName(name);
                        }
                        // 展示网关选择
                        List<ScanWirelessControllerBean.MasterController> masterControllers = selectedDevice.getMasterControllers();
                        editDialog.setGatewayData(masterControllers);
                    } else if (getString(R.string.finish_add).equals(btnText)) {
                        // On finish with several gateways, a selection is required and the
                        // device's controller list is replaced by that one gateway, so the add
                        // request, later retries and later dialogs carry only it.
                        List<ScanWirelessControllerBean.MasterController> masterControllers = selectedDevice.getMasterControllers();
                        if (masterControllers.size() > 1) {
                            ScanWirelessControllerBean.MasterController selectedGateway = editDialog.getSelectedGateway();
                            if (selectedGateway == null) {
                                ToastUtils.show(R.string.please_select_gateway);
                                return;
                            }
                            List<ScanWirelessControllerBean.MasterController> selectedMasterControllers = new ArrayList<>();
                            selectedMasterControllers.add(editDialog.getSelectedGateway());
                            selectedDevice.setMasterControllers(selectedMasterControllers);
                        } else {
                            // With one gateway or none the next step was skipped, so the name is
                            // checked and stored here instead.
                            String name = editDialog.getText();
                            if (TextUtils.isEmpty(name)) {
                                toast(R.string.device_name);
                                return;
                            }
                            List<ScanWirelessControllerBean.DeviceItem> deviceItems = selectedDevice.getDeviceItems();
                            if (deviceItems.size() > 1) {
                                selectedDevice.setName(name);
                            } else if (deviceItems.size() == 1) {
                                deviceItems.get(0).setName(name);
                            }
                        }
                        // Marks the row as adding and refreshes it before the request, then closes
                        // the dialog; a failure shows later as status 3.
                        selectedDevice.setAddStatus(1);
                        adapter.notifyItemChanged(selectedPosition);
                        addDevice(selectedDevice);
                        editDialog.dismiss();
                    }
                }
            });
            new XPopup.Builder(this).dismissOnBackPressed(true).enableDrag(true).asCustom(editDialog);
        }
        // The form is reset and refilled from selectedDevice on each open, because the dialog
        // instance is shared by all rows.
        editDialog.showDeviceForm();
        List<ScanWirelessControllerBean.DeviceItem> deviceItems = selectedDevice.getDeviceItems();
        // Several items show a group form (type 1) with the device name; a single item shows type
        // 0 with its name, icon and room label.
        if (deviceItems.size() > 1) {
            editDialog.setAddDeviceType(1);
            editDialog.setDeviceName(selectedDevice.getName());
        } else if (deviceItems.size() == 1) {
            ScanWirelessControllerBean.DeviceItem deviceItem = deviceItems.get(0);
            editDialog.setAddDeviceType(0);
            editDialog.setDeviceName(deviceItem.getName());
            editDialog.setDeviceIcon("https://config-host.example/resource/" + ThemeConfig.getThemeFolder() + deviceItem.getImageUrl() + "_on.png");
            editDialog.setFloorRoom(RoomDBManager.getInstance(getContext()).getRoomDisplayName(deviceItem.getRoomSerialNo()));
        }
        List<ScanWirelessControllerBean.MasterController> masterControllers = selectedDevice.getMasterControllers();
        if (isPreSet) {
            if (masterControllers.size() > 1) {
                editDialog.setBtnText(getString(R.string.common_step_next));
            } else {
                editDialog.setBtnText(getString(R.string.finish_add));
            }
        } else {
            editDialog.setGatewayData(masterControllers);
        }
        editDialog.show();
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_scan_again) {
            startScan();
        }
    }

    /**
     * The GIF is loaded once; its resource name is the base name, plus "_" and the theme folder
     * with slashes removed when that folder is non-empty, so a folder "dark/" gives
     * "gif_add_device_automaticfind_dark".
     */
    private void startScan() {
        // 开始扫描逻辑
        if (gifDrawable == null) {
            try {
                int id = AppApplication.getInstance().getResourceIdByName("gif_add_device_automaticfind" + (TextUtils.isEmpty(ThemeConfig.getThemeFolder()) ? "" : "_") + ThemeConfig.getThemeFolder().replace("/", ""), "drawable");
                gifDrawable = new GifDrawable(getResources(), id);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Restarts the animation from its first frame on each new scan.
        gifDrawable.reset();
        scanTipView.setText(R.string.auto_scan);
        gifImageView.setImageDrawable(gifDrawable); // 替换为扫描中的图片
        scanAgainButton.setVisibility(View.GONE);
        // Read on each scan so a rescan targets the house that is current at that moment;
        // scannedDevices is not cleared, so new results merge with rows already listed.
        houseSerialNo = AppApplication.getInstance().getCurrentHouse().getHouseSerialNo();
        requestScanBluetooth();
    }

    /**
     * The first response already carries the query codes and any finished results, so it goes
     * through the same handler as later polls; a failure shows the rescan state.
     */
    private void requestScanBluetooth() {
        // 开启扫描
        LLHttpManager.scanBluetoothDevice(this, houseSerialNo, new HttpCallback<HttpData<QueryCodeResultListBean<Object, List<ScanWirelessControllerBean>>>>(this) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(HttpData<QueryCodeResultListBean<Object, List<ScanWirelessControllerBean>>> result) {
                handleScanResults(result.getData().getAsyncQueryResList());
            }

            @Override
            public void onFail(Exception e) {
                resetScanState();
            }

            @Override
            public void onEnd(Call call) {

            }
        });
    }

    /**
     * Polls with only the codes that were still pending after the previous response.
     */
    private void queryScanBluetooth() {
        // 查询扫描结果
        LLHttpManager.queryScanBluetooth(this, scanQueryCodes, new HttpCallback<HttpData<QueryCodeResultListBean<Object, List<ScanWirelessControllerBean>>>>(this) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(HttpData<QueryCodeResultListBean<Object, List<ScanWirelessControllerBean>>> result) {
                handleScanResults(result.getData().getAsyncQueryResList());
            }

            @Override
            public void onFail(Exception e) {
                resetScanState();
            }

            @Override
            public void onEnd(Call call) {

            }
        });
    }

    private void stopScanBluetooth() {
        // 停止扫描
        LLHttpManager.stopScanBluetoothDevice(new ApplicationLifecycle(), scanQueryCodes, new HttpCallback<HttpData<QueryCodeResultListBean<Object, List<ScanWirelessControllerBean>>>>(this) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(HttpData<QueryCodeResultListBean<Object, List<ScanWirelessControllerBean>>> result) {
            }

            @Override
            public void onFail(Exception e) {
            }

            @Override
            public void onEnd(Call call) {

            }
        });
    }


    // 处理扫描结果(拿到所有完成后的结果）
    private void handleScanResults(List<QueryCodeResultBean<Object, List<ScanWirelessControllerBean>> > datas) {
        // A null list returns without scheduling a poll or updating the tips.
        if (datas == null) {
            return;
        }
        boolean needQuery = false;
        boolean isSuccess = false;
        List<String> queryCodes = new ArrayList<>();
        // States 0 and 1 mean the scan is still running, and 2 means done; other states are
        // skipped, and a done result with null data adds nothing.
        for (QueryCodeResultBean<Object, List<ScanWirelessControllerBean>> resultBean : datas) {
            int queryStateType = resultBean.getQueryStateType();
            switch (queryStateType) {
                case 0:
                case 1://查询扫描结果中
                    queryCodes.add(resultBean.getQueryCode());
                    needQuery = true;
                    break;
                case 2://查询扫描结果成功
                    if (resultBean.getRspData() != null) {
                        isSuccess = true;
                        List<ScanWirelessControllerBean> scanWirelessControllers = resultBean.getRspData();
                        mergeScannedDevices(scanWirelessControllers);
                    }
            }
        }
        // Only pending codes are kept: if three codes come back and two are done, the next poll
        // sends just the third.
        scanQueryCodes = queryCodes;
        // When nothing is pending, the scan is over, so the rescan button appears and the
        // animation stops.
        if (needQuery) {
            scheduleScanQuery();
        } else {
            scanTipView.setText(R.string.scan_again);
            scanAgainButton.setVisibility(View.VISIBLE);
            gifDrawable.stop();
        }
        // The count and the list are refreshed only when at least one result brought device data.
        if (isSuccess) {
            scanSubTipView.setText(getString(R.string.scanned_devices_count_hint, scannedDevices.size()));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Devices are matched on deviceSn. A new serial is appended as a row, while a known serial
     * only gains gateways, so a device heard by two gateways shows once with both.
     */
    private void mergeScannedDevices(List<ScanWirelessControllerBean> newScanWirelessControllers) {
        /*
         1.判断是否已存在设备，不存在则直接展示。
         2.已存在设备（sn一样），判断masterControllers中是否存在对应控制器，不存在则合并，存在不做操作。
         */
        if (scannedDevices.size() == 0) {
            scannedDevices.addAll(newScanWirelessControllers);
        } else {
            List<ScanWirelessControllerBean> notContainsScanWirelessControllers = new ArrayList<>();
            for (ScanWirelessControllerBean newScanWirelessController : newScanWirelessControllers) {
                boolean isContains = false;
                for (ScanWirelessControllerBean oldScanWirelessController : scannedDevices) {
                    // Calls equals on the listed device's serial, so listed devices need a
                    // non-null deviceSn.
                    if (!oldScanWirelessController.getDeviceSn().equals(newScanWirelessController.getDeviceSn())) {
                        continue;
                    }
                    isContains = true;
                    List<ScanWirelessControllerBean.MasterController> newMasterControllers = newScanWirelessController.getMasterControllers();
                    List<ScanWirelessControllerBean.MasterController> oldMasterControllers = oldScanWirelessController.getMasterControllers();
                    // Merges into the existing bean, which keeps the adapter's row object and any
                    // name, icon or status already set on it.
                    mergeMasterControllers(newMasterControllers, oldMasterControllers);
                    break;
                }
                if (!isContains) {
                    notContainsScanWirelessControllers.add(newScanWirelessController);
                }
            }
            if (notContainsScanWirelessControllers.size() > 0) {
                scannedDevices.addAll(notContainsScanWirelessControllers);
            }
        }
    }

    /**
     * Gateways are matched on controllerSerialNo, and unseen ones are appended to the list
     * returned by the old device; old [A, B] and new [B, C] give [A, B, C].
     */
    private void mergeMasterControllers(List<ScanWirelessControllerBean.MasterController> newMasterControllers, List<ScanWirelessControllerBean.MasterController> oldMasterControllers) {
        List<ScanWirelessControllerBean.MasterController> notContainsMasterControllers = new ArrayList<>();
        for (ScanWirelessControllerBean.MasterController newMasterController : newMasterControllers) {
            boolean isContains = false;
            for (ScanWirelessControllerBean.MasterController oldMasterController : oldMasterControllers) {
                if (oldMasterController.getControllerSerialNo().equals(newMasterController.getControllerSerialNo())) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                notContainsMasterControllers.add(newMasterController);
            }
        }
        if (notContainsMasterControllers.size() > 0) {
            oldMasterControllers.addAll(notContainsMasterControllers);
        }
    }

    /**
     * Queued once per response, so scan polls run one after another rather than overlapping.
     */
    private void scheduleScanQuery() {
        // 1秒后再次查询扫描结果
        handler.postDelayed(scanQueryRunnable, 1000);
    }

    /**
     * Removing first means several add responses arriving close together leave a single queued
     * poll, which sends every pending code at once.
     */
    private void scheduleAddQuery() {
        // 1秒后再次查询添加结果
        handler.removeCallbacks(addQueryRunnable);
        handler.postDelayed(addQueryRunnable, 1000);
    }

    /**
     * Only the queued scan poll is removed, so add polling goes on, and the count hint is reset
     * to zero even if devices are listed.
     */
    private void resetScanState() {
        scanTipView.setText(R.string.scan_again);
        scanSubTipView.setText(getString(R.string.scanned_devices_count_hint, 0));
        scanAgainButton.setVisibility(View.VISIBLE);
        handler.removeCallbacks(scanQueryRunnable); // 停止更新
        gifDrawable.stop();
    }

    /**
     * Sends a one-element list. The reply's codes join addQueryCodes through handleAddResults, and
     * a request failure marks just this device as failed.
     */
    private void addDevice(ScanWirelessControllerBean wirelessDevice) {
        List<ScanWirelessControllerBean> data = new ArrayList<>();
        data.add(wirelessDevice);
        LLHttpManager.addBluetoothDevice(this, data, new HttpCallback<HttpData<QueryCodeResultListBean<String, String>>>(this) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(HttpData<QueryCodeResultListBean<String, String>> result) {
                handleAddResults(result.getData().getAsyncQueryResList());
            }

            @Override
            public void onFail(Exception e) {
                wirelessDevice.setAddStatus(3);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEnd(Call call) {

            }
        });
    }

    /**
     * Polls all pending adds together. On failure polling stops, so the codes are dropped and
     * every device still at status 1 is marked failed.
     */
    private void queryAddBluetooth() {
        LLHttpManager.queryAddBluetooth(this, addQueryCodes, new HttpCallback<HttpData<QueryCodeResultListBean<String, String>>>(this) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(HttpData<QueryCodeResultListBean<String, String>> result) {
                handleAddResults(result.getData().getAsyncQueryResList());
            }

            @Override
            public void onFail(Exception e) {
                addQueryCodes.clear();
                for (ScanWirelessControllerBean scanWirelessDevice : scannedDevices) {
                    if (scanWirelessDevice.getAddStatus() == 1) {
                        scanWirelessDevice.setAddStatus(3);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEnd(Call call) {

            }
        });
    }

    // 处理添加结果（添加完成状态为完成）
    private void handleAddResults(List<QueryCodeResultBean<String, String>> queryResList) {
        if (queryResList == null) {
            return;
        }
        boolean needQuery = false;
        boolean needUpdate = false;
        // Each code in the response is removed and added back only while still pending, so codes
        // of other adds that are still running stay in the list.
        for (QueryCodeResultBean<String, String> resultBean : queryResList) {
            // States 0 and 1 mean the add is still running, 2 means success, and 3 and 4 mean
            // failure; the data is the device serial in both finished cases.
            int queryStateType = resultBean.getQueryStateType();
            addQueryCodes.remove(resultBean.getQueryCode());
            switch (queryStateType) {
                case 0:
                case 1://查询添加结果中
                    // Re-adding after the remove keeps a pending code in the list once, at the
                    // end, instead of twice.
                    addQueryCodes.add(resultBean.getQueryCode());
                    needQuery = true;
                    break;
                case 2://查询添加结果成功
                    if (resultBean.getRspData() != null) {
                        needUpdate = true;
                        String  deviceSn = resultBean.getRspData();
                        // Only the first listed device with that serial is updated.
                        for (ScanWirelessControllerBean scanWirelessDevice : scannedDevices) {
                            if (scanWirelessDevice.getDeviceSn().equals(deviceSn)) {
                                scanWirelessDevice.setAddStatus(2);
                                // Each confirmed device starts its own controller and device sync,
                                // so two successes in one response send two pairs of requests.
                                syncControllers(AppApplication.getInstance().getCurrentHouseSerialNo());
                                syncDevices(AppApplication.getInstance().getCurrentHouseSerialNo());
                                break;
                            }
                        }
                    }
                    break;
                case 3:
                case 4://查询添加结果状态失败
                    if (resultBean.getRspData() != null) {
                        needUpdate = true;
                        String  deviceSn = resultBean.getRspData();
                        for (ScanWirelessControllerBean scanWirelessDevice : scannedDevices) {
                            if (scanWirelessDevice.getDeviceSn().equals(deviceSn)) {
                                scanWirelessDevice.setAddStatus(3);
                                break;
                            }
                        }
                    }
                    break;
            }
        }
        // Polling goes on only while at least one code in this response is still pending.
        if (needQuery) {
            scheduleAddQuery();
        }
        if (needUpdate) {
            adapter.notifyDataSetChanged();
        }
    }

    private void syncControllers(String houseSerialNo) {
        // Uses an application-wide lifecycle so the sync can finish after the user leaves; the
        // local controller table is replaced by the server list, then listeners are told to
        // reload, and failures are ignored.
        LLHttpManager.getControllers(new ApplicationLifecycle(), houseSerialNo, new HttpCallback<HttpData<List<ControllerBean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<ControllerBean>> result) {
                ControllerDbManager.getInstance(BluetoothAddDeviceActivity.this.getContext()).replaceAll(result.getData());
                EventBus.getDefault().post(new RefreshControllerEvent());
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    private void syncDevices(String houseSerialNo) {
        // The server's device list refreshes the local device store before the refresh event is
        // posted, so listeners read updated data.
        LLHttpManager.house_getdevices(new ApplicationLifecycle(), houseSerialNo, new HttpCallback<HttpData<List<DeviceBean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<DeviceBean>> result) {
                DeviceDbManager.getInstance(BluetoothAddDeviceActivity.this.getContext())
                        .refreshAllDevices(result.getData(), null);
                EventBus.getDefault().post(new RefreshDeviceEvent());
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    @Override
    public void onDestroy() {
        /*
        退出页面时停止蓝牙扫描。
         */
        super.onDestroy();
        // Tells the server to stop with the codes that were still pending.
        stopScanBluetooth();
        // A null token removes every queued poll, scan or add, so no request fires for a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        // The GIF is recycled only if it was loaded.
        if (gifDrawable != null) {
            gifDrawable.recycle(); // 释放对象的内存域
        }
    }
}
