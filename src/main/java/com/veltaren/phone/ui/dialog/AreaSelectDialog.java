/*
 * Shows an attached popup for choosing an area filter: every area, the common area, and/or
 * individual rooms grouped by floor. The title shows how many scenes or devices match. The popup
 * keeps a working selection (the button flags and selectedRooms) and a saved copy (savedRooms,
 * allAreaSelected, commonAreaSelected). beforeShow copies the saved state back into the working
 * state, and Save copies the working state into the saved state. So a popup closed without saving
 * reopens on the last saved choice. Counts are computed on an IO thread with RxJava and delivered
 * on the main thread. Callers get results by overriding onScenesSelected or onDevicesSelected.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.lxj.xpopup.core.AttachPopupView;

import com.veltaren.phone.util.BarUtils;
import app.db.manager.DeviceDbManager;
import app.db.manager.SceneDBManager;
import app.ui.adapter.FloorRoomAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AreaSelectDialog extends AttachPopupView implements View.OnClickListener {
    /**
     * The type decides whether queries go to scenes or devices, and which label the all-area
     * button shows.
     */
    public static final int TYPE_SCENE = 1;
    public static final int TYPE_DEVICE = 2;

    /**
     * The category narrows device queries only; any other value, including the 0 left by the
     * two-argument constructor, uses the unfiltered device queries.
     */
    public static final int CATEGORY_ENABLED = 12;
    public static final int CATEGORY_TRIGGER = 13;

    private TextView titleText;
    private ImageView closeButton;
    private AppCompatTextView allAreaButton;
    private AppCompatTextView commonAreaButton;
    private RecyclerView roomList;
    private TextView saveButton;
    private List<FloorBean> floorList;
    private FloorRoomAdapter roomAdapter;
    /**
     * Saved flags, written only on Save and pushed back into the buttons on each show; the live
     * state is each button's selected flag.
     */
    private boolean allAreaSelected = true;
    private boolean commonAreaSelected = false;
    /**
     * Working room choice keyed by room id; the LinkedHashMap keeps insertion order, so the title
     * lists rooms in the order they were added.
     */
    private Map<String, RoomBean> selectedRooms = new LinkedHashMap<>();
    /**
     * Snapshot of selectedRooms taken on Save and restored before each show.
     */
    private Map<String, RoomBean> savedRooms = new LinkedHashMap<>();
    private int type;
    private int deviceCategory;

    /**
     * Count shown in the title on each show, and whenever setTitle receives null.
     */
    private int initCount;

    public void setInitCount(int initCount) {
        this.initCount = initCount;
    }

    public AreaSelectDialog(@NonNull Context context, int type) {
        super(context);
        this.type = type;
    }

    public AreaSelectDialog(@NonNull Context context, int type, int category) {
        super(context);
        this.type = type;
        this.deviceCategory = category;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.area_select_ly;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        titleText = findViewById(R.id.select_areas);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        allAreaButton = findViewById(R.id.all_area);
        allAreaButton.setOnClickListener(this::onClick);
        commonAreaButton = findViewById(R.id.common_area);
        commonAreaButton.setOnClickListener(this);

        roomList = findViewById(R.id.floor_room_list);
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        saveButton.setText(R.string.ok);

        allAreaButton.setText(type == TYPE_SCENE ? R.string.unlimited_area : R.string.all_device);

        roomList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Choosing rooms switches off the all-area button but leaves the common-area button as it
        // is, then recounts in the background.
        roomAdapter = new FloorRoomAdapter(getContext()) {
            @Override
            public void onRoomsChosen(Map<String, RoomBean> selectBean) {
                allAreaButton.setSelected(false);
                loadSelectedCount(new CountCallback() {
                    @Override
                    public void onResult(int count) {
                        setTitle(count);
                    }
                });
            }
        };
        // floorList may still be null here; setFloors pushes later data into the adapter once it
        // exists.
        roomAdapter.setData(floorList);

        roomList.setAdapter(roomAdapter);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void beforeShow() {
        super.beforeShow();
        // Restoring before every show throws away any unsaved changes made the last time the popup
        // was open.
        restoreSelection();
    }

    /**
     * The same selectedRooms instance is handed to the adapter; the title uses initCount instead
     * of a fresh query.
     */
    private void restoreSelection() {
        selectedRooms.clear();
        selectedRooms.putAll(savedRooms);

        roomAdapter.setSelectedRooms(selectedRooms);
        allAreaButton.setSelected(allAreaSelected);
        commonAreaButton.setSelected(commonAreaSelected);
        setTitle(initCount);
    }

    /**
     * Works before or after onCreate, and returns this so calls can be chained.
     */
    public AreaSelectDialog setFloors(List<FloorBean> floorList) {
        this.floorList = floorList;
        if (roomAdapter != null) {
            roomAdapter.setData(floorList);
        }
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
        // Screen width minus a 16dp margin on each side; on a 1080px screen at density 3 this is
        // 1080 - 96 = 984.
        return BarUtils.getScreenWidth(getContext()) - BarUtils.dp2px(getContext(), 16) * 2;
    }

    @Override
    public int getPopupHeight() {
        return BarUtils.dp2px(getContext(), 388);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {
            // The snapshot is taken before results are reported, so reopening shows exactly what
            // was saved.
            savedRooms.clear();
            savedRooms.putAll(selectedRooms);
            allAreaSelected = allAreaButton.isSelected();
            commonAreaSelected = commonAreaButton.isSelected();
            if (type == TYPE_SCENE) {
                // Scenes are queried on the calling thread and delivered before dismiss, while
                // devices load in the background.
                onScenesSelected(getAllSceneFormSelectArea());
            } else {
                loadDevices(new DeviceCallback() {
                    @Override
                    public void onDevices(List<DeviceBean> devices) {
                        onDevicesSelected(devices);
                    }
                });
            }
            // dismiss runs at once, so onDevicesSelected fires only after the popup has started
            // closing.
            dismiss();
        } else if (v.getId() == R.id.close) {
            dismiss();
        } else if (v.getId() == R.id.all_area) {
            // The reset happens only when all-area is not already on: common area is turned off
            // and room choices are cleared. A recount runs on every click.
            if (!allAreaButton.isSelected()) {
                allAreaButton.setSelected(true);
                commonAreaButton.setSelected(false);
                roomAdapter.clearSelection();
                roomAdapter.setShowEmpty(commonAreaButton.isSelected());
            }
            loadSelectedCount(new CountCallback() {
                @Override
                public void onResult(int count) {
                    setTitle(count);
                }
            });
        } else if (v.getId() == R.id.common_area) {
            // With rooms chosen, common area toggles freely. With no rooms chosen, it can only be
            // switched on (which turns off all-area); clicking it when it is already on changes
            // nothing, so it stays on.
            if (selectedRooms != null && !selectedRooms.isEmpty()) {
                commonAreaButton.setSelected(!commonAreaButton.isSelected());
                roomAdapter.setShowEmpty(commonAreaButton.isSelected());
            } else {
                if (!commonAreaButton.isSelected()) {
                    commonAreaButton.setSelected(true);
                    allAreaButton.setSelected(false);
                    roomAdapter.setShowEmpty(true);
                }
            }
            loadSelectedCount(new CountCallback() {
                @Override
                public void onResult(int count) {
                    setTitle(count);
                }
            });
        }
    }

    /**
     * Shows the wait dialog when hosted in an AppActivity, runs the device query on an IO thread,
     * then hides the dialog and hands the list to the callback on the main thread.
     */
    private void loadDevices(DeviceCallback callback) {
        if (getContext() != null && getContext() instanceof AppActivity) {
            ((AppActivity) getContext()).showWaitDialog();
        }
        Observable.create(new ObservableOnSubscribe<List<DeviceBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceBean>> emitter) throws Exception {
                List<DeviceBean> result = getAllDeviceFormSelectArea();
                emitter.onNext(result);
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DeviceBean>>() {
                    @Override
                    public void accept(List<DeviceBean> result) throws Exception {
                        if (getContext() instanceof AppActivity) {
                            ((AppActivity) getContext()).hideWaitDialog();
                        }
                        callback.onDevices(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    // 计算当前所选区域下场景或设备的数量
    private int computeSelectedCount() {
        // Counts by loading the full matching list and taking its size; this runs on the IO thread
        // when called through loadSelectedCount.
        int result = 0;
        if (type == TYPE_SCENE) {
            List<SceneBean> sceneBeans = getAllSceneFormSelectArea();
            result = sceneBeans.size();
        } else {
            List<DeviceBean> deviceBeans = getAllDeviceFormSelectArea();
            result = deviceBeans.size();
        }

        return result;
    }

    /**
     * Uses the same background pattern as loadDevices, but delivers a count, which callers use for
     * the title.
     */
    private void loadSelectedCount(CountCallback callback) {
        if (getContext() != null && getContext() instanceof AppActivity) {
            ((AppActivity) getContext()).showWaitDialog();
        }

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                int count = computeSelectedCount();
                emitter.onNext(count);
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        if (getContext() instanceof AppActivity) {
                            ((AppActivity) getContext()).hideWaitDialog();
                        }

                        callback.onResult(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * With all-area on, every bound scene is returned and the rooms are ignored. Otherwise the id
     * list starts with a fixed common-area id when that button is on, followed by the room ids, so
     * common plus rooms A and B gives [common id, A, B].
     */
    public List<SceneBean> getAllSceneFormSelectArea() {
        List<SceneBean> scenes;
        if (allAreaButton.isSelected()) {
            scenes = SceneDBManager.getInstance(getContext()).getBoundScenes();
        } else {
            List<String> selected = new ArrayList<>();
            if (commonAreaButton.isSelected()) {
                selected.add("00000000-0000-0000-0000-000000000000");
            }
            if (selectedRooms != null) {
                for (String room : selectedRooms.keySet()) {
                    selected.add(room);
                }
            }

            scenes = SceneDBManager.getInstance(getContext()).getScenesByRooms(selected);
        }

        return scenes;
    }

    /**
     * The id list is built as for scenes. Within each branch, the category then chooses between
     * enabled, trigger (enabled trigger when rooms are given) or all devices.
     */
    public List<DeviceBean> getAllDeviceFormSelectArea() {
        List<DeviceBean> deviceBeans;
        if (allAreaButton.isSelected()) {
            if (deviceCategory == CATEGORY_ENABLED) {
                deviceBeans = DeviceDbManager.getInstance(getContext()).queryEnabledDevices();
            } else if (deviceCategory == CATEGORY_TRIGGER) {
                deviceBeans = DeviceDbManager.getInstance(getContext()).queryTriggerDevices();
            } else {
                deviceBeans = DeviceDbManager.getInstance(getContext()).queryAllDevicesSorted();
            }
        } else {
            List<String> selected = new ArrayList<>();
            if (commonAreaButton.isSelected()) {
                selected.add("00000000-0000-0000-0000-000000000000");
            }
            if (selectedRooms != null) {
                for (String room : selectedRooms.keySet()) {
                    selected.add(room);
                }
            }

            if (deviceCategory == CATEGORY_ENABLED) {
                deviceBeans = DeviceDbManager.getInstance(getContext()).queryEnabledDevicesInRooms(selected);
            } else if (deviceCategory == CATEGORY_TRIGGER) {
                deviceBeans = DeviceDbManager.getInstance(getContext()).queryEnabledTriggerDevicesInRooms(selected);
            } else {
                deviceBeans = DeviceDbManager.getInstance(getContext()).queryDevicesByRooms(selected);
            }
        }

        return deviceBeans;
    }

    /**
     * With common area on plus rooms Kitchen and Bedroom and a count of 5, this gives the common
     * label, then Kitchen, then Bedroom, joined by "、", followed by " (5)". With nothing chosen,
     * only " (n)" is shown.
     */
    public void setTitle(Integer count) {
        StringBuilder title = new StringBuilder();
        if (allAreaButton.isSelected()) {
            title.append(type == TYPE_SCENE ? getResources().getString(R.string.unlimited_area) : getResources().getString(R.string.all_device));
        } else {
            if (commonAreaButton.isSelected()) {
                title.append(getResources().getString(R.string.common));
            }
            if (selectedRooms != null && !selectedRooms.isEmpty()) {
                for (String id : selectedRooms.keySet()) {
                    if (title.length() == 0) {
                        title.append(selectedRooms.get(id).getRoomName());
                    } else {
                        title.append("、").append(selectedRooms.get(id).getRoomName());
                    }
                }
            }
        }

        // The callbacks pass an int that is autoboxed, so only direct callers can reach the
        // initCount fallback by passing null.
        if (count != null) {
            title.append(" (").append(count).append(")");
        } else {
            title.append(" (").append(initCount).append(")");
        }

        titleText.setText(title.toString());
    }

    /**
     * Reads the displayed text, which reflects the working selection and may not have been saved.
     */
    public String getTitle() {
        return titleText.getText().toString();
    }

    /**
     * Returns the state from the last Save, not the button's current flag.
     */
    public boolean isAllAreaSelected() {
        return allAreaSelected;
    }

    public boolean isCommonAreaSelected() {
        return commonAreaSelected;
    }

    /**
     * Returns the live working map, not the saved snapshot; changes to it show up in the title and
     * the queries.
     */
    public Map<String, RoomBean> getSelectArea() {
        return selectedRooms;
    }

    /**
     * Empty hook for subclasses; it receives the scenes synchronously during Save.
     */
    public void onScenesSelected(List<SceneBean> scenes) {

    }

    /**
     * Empty hook for subclasses; it is called on the main thread once the background device query
     * finishes.
     */
    public void onDevicesSelected(List<DeviceBean> deviceBeans) {

    }

    public interface CountCallback {
        void onResult(int count);
    }

    public interface DeviceCallback {
        void onDevices(List<DeviceBean> deviceBeans);
    }
}
