/*
 * Offers a bottom sheet for narrowing a list by area and by status, online and fault tabs, then
 * loads the matching scenes or devices from the local databases and reports them through
 * onScenesResult or onDevicesResult. Tab 11 means no area limit: while it is selected, queries
 * ignore rooms, and picking rooms in the floor list deselects it. Room picks go into selectedRooms
 * and are copied to confirmedRooms only on complete, and beforeShow copies them back, so closing
 * the sheet discards unconfirmed picks. The three Boolean filters are tri-state, with null meaning
 * no filter, and are passed unchanged to every device query. Device loading runs on the io
 * scheduler and delivers its result on the main thread.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.manager.FlowLayoutManager;
import com.lxj.xpopup.core.BottomPopupView;

import app.db.manager.DeviceDbManager;
import app.db.manager.SceneDBManager;
import app.ui.adapter.DeviceFilterAdapter;
import app.ui.adapter.FloorRoomAdapter;
import com.lxj.xpopup.util.XPopupUtils;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.veltaren.phone.util.BarUtils;
import com.hjq.base.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BottomDeviceFilterDialog extends BottomPopupView implements View.OnClickListener {
    /**
     * The status, online and error ids double as tab ids in tabAdapter and as values of
     * deviceCategory, which choose both the tab set and the device query.
     */
    public static final int TYPE_STATUS = 12;
    public static final int TYPE_ONLINE = 13;
    public static final int TYPE_ERROR = 14;
    /**
     * Values of filterType: complete loads scenes when it is TYPE_AREA and devices for any other
     * value.
     */
    public static final int TYPE_AREA = 1;
    public static final int TYPE_SCENE = 2;
    private RecyclerView tabRecycler;
    private RecyclerView floorRoomList;
    private DeviceFilterAdapter tabAdapter;
    private FloorRoomAdapter floorRoomAdapter;
    private TextView completeButton;
    private TextView resetButton;
    private ImageView closeButton;
    private int filterType = TYPE_AREA;
    private String deviceMainType;
    private int deviceCategory;
    private List<FloorBean> floors;
    /**
     * Committed state of tab 11 from the last complete, restored into the tabs each time the sheet
     * is shown; it is true until the first complete.
     */
    private boolean allSelected = true;
    /**
     * The count shown in the title whenever setTitle is given null.
     */
    private int initCount;
    /**
     * Working room selection keyed by room serial number, edited while the sheet is open.
     */
    private Map<String, RoomBean> selectedRooms = new LinkedHashMap<>();
    /**
     * Rooms accepted by the last complete; they are reloaded into selectedRooms before every show.
     */
    private Map<String, RoomBean> confirmedRooms = new LinkedHashMap<>();
    /**
     * Null leaves the filter off; true or false is handed to the device queries as the wanted
     * value.
     */
    private Boolean statusFilter;
    private Boolean onlineFilter;
    private Boolean faultFilter;

    /**
     * This constructor leaves deviceCategory at 0, which takes the default branches, and
     * deviceMainType null, which selects the queries without a type.
     */
    public BottomDeviceFilterDialog(@NonNull Context context, int filterType) {
        super(context);
        this.filterType = filterType;
    }

    public BottomDeviceFilterDialog(@NonNull Context context, int filterType, int deviceCategory) {
        super(context);
        this.filterType = filterType;
        this.deviceCategory = deviceCategory;
    }

    public BottomDeviceFilterDialog(@NonNull Context context, int filterType, int deviceCategory,
            String deviceMainType) {
        super(context);
        this.filterType = filterType;
        this.deviceMainType = deviceMainType;
        this.deviceCategory = deviceCategory;
    }

    public void setInitCount(int count) {
        this.initCount = count;
    }


    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_device_filter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        tabRecycler = findViewById(R.id.tab_recycler_view);
        floorRoomList = findViewById(R.id.floor_room_list);
        resetButton = findViewById(R.id.btn_reset);
        completeButton = findViewById(R.id.btn_complete);
        resetButton.setOnClickListener(this::onClick);
        completeButton.setOnClickListener(this::onClick);
        tabRecycler.setLayoutManager(new FlowLayoutManager(getContext(), true));
        tabAdapter = new DeviceFilterAdapter(getContext());
        tabRecycler.setAdapter(tabAdapter);
        floorRoomList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Choosing rooms drops the no-area tab, so the next query and the title use selectedRooms.
        floorRoomAdapter = new FloorRoomAdapter(getContext()) {
            @Override
            public void onRoomsChosen(Map<String, RoomBean> selectBean) {
                tabAdapter.select(11, false);
                setTitle(null);
            }
        };
        // floors may already have been given by setFloors before creation; later setFloors calls
        // update the adapter directly.
        floorRoomAdapter.setData(floors);
        floorRoomList.setAdapter(floorRoomAdapter);
        // tab 11 stands for "no area limit"
        List<Integer> tabs = new ArrayList<>();
        // For the status, error and online categories the status tab is left out and statusFilter
        // is fixed at false; any other category shows all four tabs with statusFilter off. For
        // example, deviceCategory 13 gives tabs 11, 13 and 14.
        switch (deviceCategory){
            case TYPE_STATUS:
            case TYPE_ERROR:
            case TYPE_ONLINE:
                statusFilter = false;
                tabs.add(11);
                tabs.add(TYPE_ONLINE);
                tabs.add(TYPE_ERROR);
                tabAdapter.setData(tabs);
                break;
            default:
                tabs.add(11);
                tabs.add(TYPE_STATUS);
                tabs.add(TYPE_ONLINE);
                tabs.add(TYPE_ERROR);
                tabAdapter.setData(tabs);
                statusFilter = null;
                break;
        }

        // Among whole-item clicks only tab 11 does anything: it runs the same reset as the reset
        // button.
        tabAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View childView, int position) {
                Integer data = tabAdapter.getData().get(position);
                if (null == data) return;
                switch (data) {
                    case 11:
                        resetTabState();
                        break;
                }
            }
        });
        // btn1 sets onlineFilter and faultFilter to true but statusFilter to false, and btn2 below
        // sets the opposite values. Each select call mirrors the new value in the tab's
        // appearance.
        tabAdapter.setOnChildClickListener(R.id.btn1, new BaseAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(RecyclerView recyclerView, View childView, int position) {
                Integer data = tabAdapter.getData().get(position);
                switch (data) {
                    case TYPE_ONLINE:
                        onlineFilter = true;
                        tabAdapter.select(TYPE_ONLINE, true);
                        break;
                    case TYPE_ERROR:
                        faultFilter = true;
                        tabAdapter.select(TYPE_ERROR, true);
                        break;
                    case TYPE_STATUS:
                        statusFilter = false;
                        tabAdapter.select(TYPE_STATUS, false);
                        break;
                }
            }
        });
        tabAdapter.setOnChildClickListener(R.id.btn2, new BaseAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(RecyclerView recyclerView, View childView, int position) {
                Integer data = tabAdapter.getData().get(position);
                switch (data) {
                    case TYPE_ONLINE:
                        onlineFilter = false;
                        tabAdapter.select(TYPE_ONLINE, false);
                        break;
                    case TYPE_ERROR:
                        faultFilter = false;
                        tabAdapter.select(TYPE_ERROR, false);
                        break;
                    case TYPE_STATUS:
                        statusFilter = true;
                        tabAdapter.select(TYPE_STATUS, true);
                        break;
                }
            }
        });
    }


    @Override
    public void onShow() {
        super.onShow();
    }


    @Override
    public void beforeShow() {
        super.beforeShow();
        applyFilters();
    }

    /**
     * Refills the existing selectedRooms map rather than replacing it, then passes it to the room
     * adapter; the title uses initCount.
     */
    private void applyFilters() {
        selectedRooms.clear();
        selectedRooms.putAll(confirmedRooms);
        floorRoomAdapter.setSelectedRooms(selectedRooms);
        if (null != tabAdapter) tabAdapter.select(11, allSelected);
        setTitle(initCount);
    }


    /**
     * Stores the floors for onCreate and, once the adapter exists, pushes them at once; it returns
     * this for chaining.
     */
    public BottomDeviceFilterDialog setFloors(List<FloorBean> floors) {
        this.floors = floors;
        if (null != floorRoomAdapter) floorRoomAdapter.setData(floors);
        return this;
    }

    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    public int getPopupWidth() {
        return XPopupUtils.getAppWidth(getContext());
    }

    @Override
    public int getPopupHeight() {
        // The height is 200dp shorter than the value from XPopupUtils.getAppHeight, leaving room above the sheet.
        return XPopupUtils.getAppHeight(getContext()) - BarUtils.dp2px(getContext(), 200);
    }


    /**
     * Puts the tabs, room choice and filters back to their starting values, and does no work when
     * they already hold them.
     */
    private void resetTabState() {
        HashMap<Integer, Boolean> selects = tabAdapter.getSelections();
        boolean fixedStatus = deviceCategory == TYPE_STATUS || deviceCategory == TYPE_ERROR || deviceCategory == TYPE_ONLINE;
        // When the category fixes statusFilter at false, its value is ignored in this check.
        if (selects.get(11) && null == onlineFilter && null == faultFilter
                && (fixedStatus || null == statusFilter)) return; // 已经是初始状态不必重置
        tabAdapter.select(11, true);
        floorRoomAdapter.clearSelection();
        // The fallback value for statusFilter depends on the category in the same way as in onCreate, so
        // a reset matches the first opening.
        switch (deviceCategory){
            case TYPE_STATUS:
            case TYPE_ERROR:
            case TYPE_ONLINE:
                statusFilter = false;
                break;
            default:
                statusFilter = null;
                break;
        }
        onlineFilter = null;
        faultFilter = null;
        // Passing null makes the title use initCount.
        setTitle(null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complete:
                // Only complete commits: the working room picks and the tab 11 state become the
                // confirmed values that applyFilters restores next time.
                confirmedRooms.clear();
                confirmedRooms.putAll(selectedRooms);
                allSelected = tabAdapter.getSelections().get(11);
                // Scenes are looked up synchronously here, while devices go through loadDevices on
                // a background thread. In both cases the sheet is dismissed right away, so
                // onDevicesResult may arrive after it has closed.
                if(filterType == TYPE_AREA) {
                    onScenesResult(getAllSceneFormSelectArea());
                }else
                loadDevices();
                dismiss();
                break;
            // Closing dismisses without committing, so beforeShow restores the previously
            // confirmed rooms on the next show.
            case R.id.close:
                dismiss();
                break;
            case R.id.btn_reset:
                resetTabState();
                break;
        }
    }


    private void loadDevices() {
        // The wait dialog is shown and hidden only when the context is an AppActivity.
        if (null != getContext() && getContext() instanceof AppActivity)
            ((AppActivity) getContext()).showWaitDialog();
        Observable.create(new ObservableOnSubscribe<List<DeviceBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceBean>> emitter) throws Exception {
                // getAllDeviceFormSelectArea runs on the io scheduler and reads the current tab
                // and room state from there.
                List<DeviceBean> result = getAllDeviceFormSelectArea();
                emitter.onNext(result);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DeviceBean>>() {
            @Override
            public void accept(List<DeviceBean> list) throws Exception {
                if (getContext() instanceof AppActivity)
                    ((AppActivity) getContext()).hideWaitDialog();
                // The first argument is true when tab 11 is off, that is, when the list was
                // limited to the selected rooms.
                onDevicesResult(!tabAdapter.getSelections().get(11), list);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * With tab 11 on, returns all bound scenes; otherwise it passes the serial numbers of
     * selectedRooms, in selection order, to the per-room query. It reads the live tab state, not
     * allSelected.
     */
    public List<SceneBean> getAllSceneFormSelectArea() {
        boolean currentAllSelected = tabAdapter.getSelections().get(11);
        if (currentAllSelected) {
            return SceneDBManager.getInstance(getContext()).getBoundScenes();
        } else {
            List<String> roomSerialNos = new ArrayList<>();
            if (null != selectedRooms) {
                Set<String> keys = selectedRooms.keySet();
                for (String roomSerialNo : keys) {
                    roomSerialNos.add(roomSerialNo);
                }
            }
            return SceneDBManager.getInstance(getContext()).getScenesByRooms(roomSerialNos);
        }
    }

    /**
     * Picks one of eight queries. Tab 11 decides whether rooms are passed, and deviceCategory
     * picks trigger devices for TYPE_ONLINE and mission devices for TYPE_ERROR; otherwise it uses
     * the type-specific query when deviceMainType is non-empty and the general query when it is
     * not. TYPE_STATUS takes the default branch. Every query receives the three tri-state filters
     * unchanged.
     */
    public List<DeviceBean> getAllDeviceFormSelectArea() {
        boolean currentAllSelected = tabAdapter.getSelections().get(11);
        if (currentAllSelected) {
            switch (deviceCategory){
                case TYPE_ONLINE:
                    return DeviceDbManager.getInstance(getContext()).queryTriggerDevicesFiltered(statusFilter,onlineFilter,faultFilter);
                case TYPE_ERROR:
                    return DeviceDbManager.getInstance(getContext()).queryMissionDevices(statusFilter,onlineFilter,faultFilter);
                default:
                    if (!TextUtils.isEmpty(deviceMainType)) {
                        return DeviceDbManager.getInstance(getContext())
                                .queryDevicesByTypeFiltered(deviceMainType, statusFilter,onlineFilter,faultFilter);
                    }
                    return DeviceDbManager.getInstance(getContext()).queryDevices(statusFilter,onlineFilter,faultFilter);
            }
        } else {
            // The keys of selectedRooms are room serial numbers.
            List<String> roomSerialNos = new ArrayList<>();
            if (null != selectedRooms) {
                Set<String> keys = selectedRooms.keySet();
                for (String roomSerialNo : keys) {
                    roomSerialNos.add(roomSerialNo);
                }
            }
            switch (deviceCategory){
                case TYPE_ONLINE:
                    return DeviceDbManager.getInstance(getContext()).queryTriggerDevicesInRooms(roomSerialNos,statusFilter,onlineFilter,faultFilter);
                case TYPE_ERROR:
                    return DeviceDbManager.getInstance(getContext()).queryMissionDevicesInRooms(roomSerialNos,statusFilter,onlineFilter,faultFilter);
                default:
            if (!TextUtils.isEmpty(deviceMainType)) {
                return DeviceDbManager.getInstance(getContext())
                        .queryDevicesByTypeAndRooms(deviceMainType, roomSerialNos, statusFilter,onlineFilter,faultFilter);
            }
            return DeviceDbManager.getInstance(getContext()).queryDevicesByRoomsFiltered(roomSerialNos, statusFilter,onlineFilter,faultFilter);
            }
        }
    }

    /**
     * Builds a label from the live tab 11 state: the unlimited-area text when filterType is
     * TYPE_AREA, the all-devices text otherwise, or the selected room names joined by the
     * ideographic comma. A count follows in parentheses, m when given and initCount otherwise. For
     * example, rooms Kitchen and Study with m null and initCount 7 give Kitchen、Study (7). With
     * tab 11 off and no rooms, the label is only the count.
     */
    public void setTitle(Integer m) {
        StringBuilder builder = new StringBuilder();
        boolean currentAllSelected = tabAdapter.getSelections().get(11);
        if (currentAllSelected) {
            builder.append(filterType == TYPE_AREA ? getResources().getString(R.string.unlimited_area) : getResources()
                    .getString(R.string.all_device));
        } else {
            if (null != selectedRooms && !selectedRooms.isEmpty()) {
                Set<String> keys = selectedRooms.keySet();
                for (String key : keys) {
                    if (builder.length() == 0) {
                        builder.append(selectedRooms.get(key).getRoomName());
                    } else {
                        builder.append("、");
                        builder.append(selectedRooms.get(key).getRoomName());
                    }
                }
            }
        }
        if(null != m){
            builder.append(" (");
            builder.append(m);
            builder.append(")");
        }else{
            builder.append(" (");
            builder.append(initCount);
            builder.append(")");
        }
    }

    /**
     * Returns the committed tab 11 state from the last complete, not the live tab.
     */
    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Returns the working selection map itself, so callers see the dialog's own map and can change
     * it.
     */
    public Map<String, RoomBean> getSelectArea() {
        return selectedRooms;
    }

    /**
     * Does nothing in this class; it receives the devices from loadDevices on the main thread.
     */
    public void onDevicesResult(boolean filterRoom, List<DeviceBean> list) {
    }

    /**
     * Does nothing in this class; it receives the scenes found when complete is pressed with
     * filterType TYPE_AREA.
     */
    public void onScenesResult(List<SceneBean> list) {
    }
}
