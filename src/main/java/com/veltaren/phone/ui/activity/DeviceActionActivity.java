/*
 * Shows the devices stored in the local database in a two-column grid so the user can pick devices
 * and set a target status for each. The status is recorded as a task on either the scene or the
 * linkage being edited, chosen by the "type" extra (1 or 2). The search box, the area filter
 * dialog and the checkbox narrow the grid. Keyword search always runs over baseDevices, which each
 * database load, area reload or filter result replaces. Tasks created here are also kept in
 * per-serial-number maps so a device can later be re-edited or deleted. The title bar's right
 * button then opens the matching scene or linkage editor.
 */
package com.veltaren.phone.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.XPopup;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.ui.dialog.BottomDeviceDialog;
import com.veltaren.phone.ui.dialog.BottomDeviceFilterDialog;

import app.db.manager.DeviceDbManager;
import app.db.manager.FloorDBManager;
import app.device.text.TaskHelper;
import app.scene.support.EditLinkageHolder;
import app.scene.support.SceneDetailStore;
import app.ui.adapter.DeviceSelectAdapter;

import com.hjq.base.BaseAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceActionActivity extends AppActivity {

    private RecyclerView deviceList;
    private DeviceSelectAdapter deviceAdapter;
    private EditText searchEdit;
    private CheckBox checkBox;
    private TextView selectAreaView;
    private View filterButton;

    /**
     * Passed unchanged to TaskHelper when a new scene or linkage task is created; defaults to -1
     * when the extra is absent.
     */
    private int position;
    /**
     * Selects which scene SceneDetailStore returns and which editor the right button opens. Values
     * 1, 3 and 4 open an editor, and any other value opens nothing.
     */
    private int sceneType;
    /**
     * Only 1 (scene) and 2 (linkage) record tasks or navigate. Any other value still lets devices
     * be checked, but nothing is stored.
     */
    private int type;

    /**
     * Set on each item click and read later by the dialog's onSave callback and the two state
     * getters, so it must point at the device whose dialog is open.
     */
    private DeviceBean selectedDevice;
    private BottomDeviceDialog deviceDialog;

    //1-情景，2-连动
    private Map<String, SceneDetailBean.SceneTaskBean> sceneTaskMap = new HashMap<>();
    /**
     * Both maps are filled only in onSave when a task is added here. A device whose task existed
     * before this screen opened has no entry, so deleting it only unchecks it, and editing it
     * starts from an empty status.
     */
    private Map<String, LinkageBean.LinkageTask> linkageTaskMap = new HashMap<>();

    /**
     * Fetched from the shared holders in initData. The delete handler removes entries from their
     * task lists, and TaskHelper receives them when adding tasks.
     */
    private SceneDetailBean sceneDetail;
    private LinkageBean linkage;

    /**
     * Created on the first filter click and then reused. Once it is non-null, clearing the search
     * box reloads the chosen area instead of the whole database.
     */
    private BottomDeviceFilterDialog filterDialog;

    /**
     * The last list loaded from the database or picked by area, which keyword searches run over.
     */
    private List<DeviceBean> baseDevices;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_action;
    }

    @Override
    public void initView() {
        // type 为 1=场景 2=联动。
        position = getInt("position", -1);
        type = getInt("type");
        sceneType = getInt("sceneType", 1);
        searchEdit = findViewById(R.id.edit_search);
        selectAreaView = findViewById(R.id.select_area);
        checkBox = findViewById(R.id.checkbox);
        filterButton = findViewById(R.id.btn_filter);
        deviceList = findViewById(R.id.device_list);
        setOnClickListener(R.id.btn_filter, R.id.checkbox);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty keyword narrows the last loaded list. Clearing it reloads the full
                // list, or the selected area's devices once the filter dialog has been opened, so
                // the area filter survives the search.
                if (s.length() > 0) {
                    filterDevicesByKeyword(s.toString());
                } else {
                    if (filterDialog == null) {
                        loadDevicesFromRepository();
                    } else {
                        loadSelectedAreaDevices();
                    }
                }
            }
        });
    }

    /**
     * Asks the filter dialog for the selected area's devices on an io thread and applies them on
     * the main thread. It mirrors loadDevicesFromRepository, except for the source of the list.
     */
    private void loadSelectedAreaDevices() {
        showWaitDialog();
        Observable.create(new ObservableOnSubscribe<List<DeviceBean>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<DeviceBean>> emitter) throws Exception {
                        List<DeviceBean> devices = filterDialog.getAllDeviceFormSelectArea();
                        emitter.onNext(devices);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DeviceBean>>() {
                    @Override
                    public void accept(List<DeviceBean> devices) throws Exception {
                        // Keeps its own list as the search base, so later keyword filtering starts
                        // again from the full area result rather than from whatever the grid last
                        // showed.
                        baseDevices = devices == null ? null : new ArrayList<>(devices);
                        deviceAdapter.setDevices(devices);
                        hideWaitDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Matching is case-sensitive and substring-based over the last loaded or area-filtered list,
     * so each keyword is matched afresh, and devices without a name never match.
     */
    private void filterDevicesByKeyword(String keywords) {

        // Falls back to the adapter's current data when no list has been stored yet. For example,
        // with a base of "Hall light" and "Desk lamp", the keyword "lamp" keeps only "Desk lamp",
        // while "Lamp" keeps neither.
        List<DeviceBean> source = baseDevices != null ? baseDevices : deviceAdapter.getData();
        if (source != null) {
            List<DeviceBean> searchDevices = new ArrayList<>();
            for (DeviceBean deviceBean : source) {
                if (deviceBean.getName() == null) continue;
                if (deviceBean.getName().contains(keywords)) {
                    searchDevices.add(deviceBean);
                }
            }
            deviceAdapter.setDevices(searchDevices);
        }
    }

    @Override
    public void initData() {
        sceneDetail = SceneDetailStore.getSceneDetail(sceneType);
        linkage = EditLinkageHolder.getEditLinkage();

        deviceList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        deviceAdapter = new DeviceSelectAdapter(getContext());
        deviceAdapter.setDeviceAction(true);
        deviceList.setAdapter(deviceAdapter);

        deviceAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                // The position refers to the grid's current, possibly filtered, data. An unchecked
                // device opens the dialog in add mode, and a checked one opens it in edit mode.
                selectedDevice = deviceAdapter.getData().get(position);
                boolean isAdd = !deviceAdapter.isChecked(selectedDevice);
                showDeviceDialog(isAdd);
            }
        });
        deviceAdapter.setOnChildClickListener(R.id.btn_delete_device_action, new BaseAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(RecyclerView recyclerView, View childView, int position) {
                // The device is unchecked before the task lookup, so it leaves the checked set
                // even when no task from this screen exists for it.
                DeviceBean device = deviceAdapter.getData().get(position);
                deviceAdapter.uncheckDevice(device.getDeviceSerialNo());
                switch (type) {
                    case 1:
                        SceneDetailBean.SceneTaskBean addTask = sceneTaskMap.get(device.getDeviceSerialNo());
                        // Returning here also skips the button-state update at the end of this
                        // handler.
                        if (addTask == null) return;
                        sceneTaskMap.remove(device.getDeviceSerialNo());
                        List<SceneDetailBean.SceneTaskBean> sceneTasks = sceneDetail.getSceneTasks();
                        // Matches by task serial number and breaks right after removing.
                        // Continuing a for-each loop after removing from the list would throw
                        // ConcurrentModificationException.
                        for (SceneDetailBean.SceneTaskBean task : sceneTasks) {
                            if (addTask.getSceneTaskSerialNo().equals(task.getSceneTaskSerialNo())) {
                                sceneTasks.remove(task);
                                break;
                            }
                        }
                        break;
                    case 2:
                        LinkageBean.LinkageTask addLinkageTask = linkageTaskMap.get(device.getDeviceSerialNo());
                        if (addLinkageTask == null) return;
                        linkageTaskMap.remove(device.getDeviceSerialNo());
                        List<LinkageBean.LinkageTask> linkageTasks = linkage.getLinkageTasks();
                        for (LinkageBean.LinkageTask task : linkageTasks) {
                            if (addLinkageTask.getTaskSerialNo().equals(task.getTaskSerialNo())) {
                                linkageTasks.remove(task);
                                break;
                            }
                        }
                        break;
                }
                // The right button stays enabled only while at least one device remains checked.
                if (deviceAdapter.getCheckedCount() > 0) {
                    getTitleBar().getRightView().setEnabled(true);
                } else {
                    getTitleBar().getRightView().setEnabled(false);
                }
            }
        });

        // Disabled until the first device is saved in the dialog.
        getTitleBar().getRightView().setEnabled(false);

        loadDevicesFromRepository();
    }

    private void loadDevicesFromRepository() {
        showWaitDialog();
        Observable.create(new ObservableOnSubscribe<List<DeviceBean>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<DeviceBean>> emitter) throws Exception {
                        // The database query runs on an io thread, and the result is delivered on
                        // the main thread to replace both the search base and the grid.
                        List<DeviceBean> deviceModels = DeviceDbManager.getInstance(getContext()).queryEnabledMissionDevices();
                        emitter
                                .onNext(deviceModels);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DeviceBean>>() {
                    @Override
                    public void accept(List<DeviceBean> devices) throws Exception {
                        hideWaitDialog();
                        baseDevices = devices == null ? null : new ArrayList<>(devices);
                        deviceAdapter.setDevices(devices);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    public void onRightClick(View view) {
        // Scene mode picks the editor from sceneType. Linkage mode always opens the linkage
        // editor.
        if (type == 1) {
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
        } else if (type == 2) {
            startActivity(EditLinkageActivity.class);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_filter:
                showFilterDialog();
                break;
            case R.id.checkbox:
                // After the adapter applies the "commonly used" filter, the count in the area
                // label is rewritten. For example, "All (20)" becomes "All (5)" when five items
                // remain, because only the text before the first space is kept.
                deviceAdapter.setOnlySeeCommonly(checkBox.isChecked());
                String str = (String) selectAreaView.getText();
                selectAreaView.setText(str.split(" ")[0] + " (" + deviceAdapter.getItemCount() + ")");
                break;
        }
    }

    private void showFilterDialog() {
        if (filterDialog == null) {
            // Built once and reused. Each filter result sets the filter button's selected state,
            // becomes the new search base and replaces the grid.
            filterDialog = new BottomDeviceFilterDialog(getContext(), 2, BottomDeviceFilterDialog.TYPE_ERROR) {

                @Override
                public void onDevicesResult(boolean hasFilter, List<DeviceBean> result) {
                    filterButton.setSelected(hasFilter);
                    baseDevices = result == null ? null : new ArrayList<>(result);
                    deviceAdapter.setDevices(result);
                }
            };
            new XPopup.Builder(getContext())
                    .dismissOnBackPressed(true)
                    .enableDrag(false)
                    .asCustom(filterDialog);
        }
        // The current item count and the floor list, including common ones, are refreshed before
        // every show, since the dialog instance is reused.
        filterDialog.setInitCount(deviceAdapter.getItemCount());
        List<FloorBean> floors = FloorDBManager.getInstance(getContext()).getFloorsWithCommon();
        filterDialog.setFloors(floors);
        filterDialog.show();
    }

    /**
     * Returns null when the selected device has no task created on this screen or that task has no
     * device instruction.
     */
    private SceneDetailBean.DeviceItemStateDataBean getSceneDeviceState() {
        SceneDetailBean.SceneTaskBean sceneTaskBean = sceneTaskMap.get(selectedDevice.getDeviceSerialNo());
        if (sceneTaskBean == null) {
            return null;
        }
        SceneDetailBean.SceneDeviceInstructBean sceneDeviceInstructBean = sceneTaskBean.getSceneDeviceInstruct();
        if (sceneDeviceInstructBean != null) {
            return sceneDeviceInstructBean.getDeviceItemStateData();
        }
        return null;
    }

    /**
     * Returns null when the selected device has no linkage task created on this screen.
     */
    private LinkageBean.LinkageTask.DeviceStateDataDTO getLinkageDeviceState() {
        LinkageBean.LinkageTask linkageTask = linkageTaskMap.get(selectedDevice.getDeviceSerialNo());
        if (linkageTask == null) {
            return null;
        }
        return linkageTask.getDeviceStateData();
    }

    private void showDeviceDialog(boolean isAdd) {

        // A new dialog is created per click and captures isAdd. On save it checks the device and
        // enables the right button. It then either creates a task through TaskHelper and records
        // it by serial number, or overwrites the status map of the task already recorded.
        deviceDialog = new BottomDeviceDialog(this) {
            @Override
            public void onSave(Map<String, String> statusJson) {
                DeviceActionActivity.this.getTitleBar().getRightView().setEnabled(true);
                deviceAdapter.checkDevice(selectedDevice);
                if (type == 1) {
                    if (isAdd) {
                        SceneDetailBean.SceneTaskBean sceneTask = TaskHelper.addSceneDeviceTask(sceneDetail, selectedDevice, statusJson, position);
                        sceneTaskMap.put(selectedDevice.getDeviceSerialNo(), sceneTask);
                    } else {
                        SceneDetailBean.DeviceItemStateDataBean deviceStateData = getSceneDeviceState();
                        if (deviceStateData != null) {
                            deviceStateData.setStatus(statusJson);
                        }
                    }
                } else if (type == 2) {
                    if (isAdd) {
                        LinkageBean.LinkageTask task = TaskHelper.addLinkageDeviceTask(linkage, selectedDevice, statusJson, position);
                        linkageTaskMap.put(selectedDevice.getDeviceSerialNo(), task);
                    } else {
                        LinkageBean.LinkageTask.DeviceStateDataDTO deviceStateData = getLinkageDeviceState();
                        if (deviceStateData != null) {
                            deviceStateData.setStatus(statusJson);
                        }
                    }
                }
            }
        };
        // Prefills the dialog with the stored status when the device already has a task from this
        // screen. Otherwise the map stays null.
        Map<String, String> map = null;
        if (type == 1) {
            SceneDetailBean.DeviceItemStateDataBean deviceStateData = getSceneDeviceState();
            if (deviceStateData != null) {
                map = deviceStateData.getStatus();
            }
        } else if (type == 2) {
            LinkageBean.LinkageTask.DeviceStateDataDTO deviceStateData = getLinkageDeviceState();
            if (deviceStateData != null) {
                map = deviceStateData.getStatus();
            }
        }
        // The popup is configured first, then given the device and its status, then shown.
        new XPopup.Builder(this)
                .dismissOnBackPressed(true)
                .enableDrag(false)
                .asCustom(deviceDialog);
        deviceDialog.setDeviceData(selectedDevice, map);
        deviceDialog.show();
    }
}
