/*
 * Lists environmental sensors grouped by room. initData shows a loading view, then reads rooms and
 * devices from the database managers on an RxJava io thread. It builds RoomEnvironmentalTypeBean
 * rows and hands the list to RoomEnvironmentalAdapter on the main thread. A common entry from
 * queryEnabledLinkedDevices comes first, then one entry for each room with at least one sensor to
 * show. filterEnvironmentTypes keeps one device per sensor type, using the five EnvironmentalType
 * fields as already-seen markers, so those fields must be cleared between groups. initView must
 * run before initData, which uses the adapter it creates.
 */
package app.ui.fragment;

import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.phone.R;
import com.veltaren.phone.bean.RoomEnvironmentalTypeBean;
import com.veltaren.phone.bean.RoomEnvironmentalTypeBean.EnvironmentalType;
import com.veltaren.phone.ui.activity.HomeActivity;
import com.veltaren.phone.widget.StatusLayout;

import com.veltaren.phone.action.StatusAction;
import com.veltaren.phone.action.StatusActionHelper;
import com.hjq.base.BaseFragment;
import app.db.manager.DeviceDbManager;
import app.db.manager.RoomDBManager;
import app.ui.adapter.RoomEnvironmentalAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 室内空间列表页
 */
public final class IndoorFragment extends BaseFragment<HomeActivity> implements StatusAction {

    /**
     * Both views are set in initView; the status layout is what getStatusLayout hands to
     * StatusActionHelper.
     */
    private StatusLayout statusLayout;
    private RecyclerView recyclerView;

    /**
     * Created in initView and filled only by the result consumer in initData.
     */
    private RoomEnvironmentalAdapter adapter;

    public static IndoorFragment newInstance() {
        return new IndoorFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.indoor_fragment;
    }

    @Override
    public void initView() {
        statusLayout = findViewById(R.id.status_layout);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new RoomEnvironmentalAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        /**
         * 显示加载进度
         */
        showLoading();
        // Because of subscribeOn, this body, including the database reads and getString calls,
        // runs on an io thread, and it also writes the marker fields there.
        Observable.create(new ObservableOnSubscribe<List<RoomEnvironmentalTypeBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RoomEnvironmentalTypeBean>> emitter) throws Exception {
                // Rooms are read first; the loop below walks them in the order returned.
                List<RoomBean> roomBeans = RoomDBManager.getInstance(getContext()).getRooms();

                List<RoomEnvironmentalTypeBean> roomEnvironmentalTypes = new ArrayList<>();

                // Common room
                List<EnvironmentalType> environmentalTypes = filterEnvironmentTypes(DeviceDbManager.getInstance(getContext()).queryEnabledLinkedDevices());
                // null means the group had no devices, and an empty list means none qualified;
                // either way no entry is added for it.
                if (environmentalTypes != null && environmentalTypes.size() > 0) {
                    RoomEnvironmentalTypeBean roomType = new RoomEnvironmentalTypeBean();
                    // The common entry gets this fixed serial number instead of one from a
                    // RoomBean.
                    roomType.setRoomSerialNo("00000000-0000-0000-0000-000000000000");
                    roomType.setFloorRoomName(getString(R.string.common));
                    roomType.setEnvironmentalTypes(environmentalTypes);
                    roomEnvironmentalTypes.add(roomType);
                }

                // Other room
                for (RoomBean roomBean : roomBeans) {
                    List<DeviceBean> deviceBeans = roomBean.getDevices();
                    // Before judging a room, it is necessary to ensure that the device type of the room is empty.
                    temperatureType = null;
                    humidityType = null;
                    pm25Type = null;
                    bodyInductionType = null;
                    presenceInductionType = null;
                    environmentalTypes = filterEnvironmentTypes(deviceBeans);
                    if (environmentalTypes != null && environmentalTypes.size() > 0) {
                        RoomEnvironmentalTypeBean roomType = new RoomEnvironmentalTypeBean();
                        roomType.setRoomSerialNo(roomBean.getRoomSerialNo());
                        // The label comes from getRoomDisplayName for the room's serial number,
                        // not from the RoomBean itself.
                        roomType.setFloorRoomName(RoomDBManager.getInstance(getContext()).getRoomDisplayName(roomBean.getRoomSerialNo()));
                        roomType.setEnvironmentalTypes(environmentalTypes);
                        roomEnvironmentalTypes.add(roomType);
                    }
                }
                // Clears the markers so the next initData run starts its common-group call with
                // all of them null.
                temperatureType = null;
                humidityType = null;
                pm25Type = null;
                bodyInductionType = null;
                presenceInductionType = null;

                // Emits the whole list once; the consumer replaces the adapter's data with it.
                emitter.onNext(roomEnvironmentalTypes);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<RoomEnvironmentalTypeBean>>() {
            @Override
            public void accept(List<RoomEnvironmentalTypeBean> roomEnvironmentalTypes) throws Exception {
                // Runs on the main thread because of observeOn, so touching the adapter and status
                // layout here is allowed.
                adapter.setData(roomEnvironmentalTypes);

                /**
                 * 隐藏加载进度
                 */
                showContent();
            }
        }, new Consumer<Throwable>() {
            // This consumer does nothing with the error, so the loading view shown at the start
            // stays visible.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    /**
     * Returns null for a null or empty input, otherwise a possibly empty list in device order. For
     * example, temperature A, temperature B, humidity C and a type-0 device D give entries for A
     * and C: B is skipped because temperatureType is already set, and D fails the zero check.
     */
    private List<EnvironmentalType> filterEnvironmentTypes(List<DeviceBean> deviceBeans) {
        List<EnvironmentalType> environmentalTypes = new ArrayList<>();

        if (deviceBeans == null || deviceBeans.size() <= 0) {
            return null;
        }

        for (DeviceBean lData : deviceBeans) {
            // 设备环境传感器分组显示规则：每个房间按传感器分组显示，每类传感器仅显示一个，例如3个温感设备，仅显示其中一个温感信息。
            if (lData.getIsEnvironment() == 0 || lData.getEnvironmentType() == 0) {
                continue;
            }

            // Each case builds an entry only while its marker is null, copying the device's name,
            // serial number and type, a string label and a theme attribute as icon; the marker and
            // the list entry are the same object.
            switch (lData.getEnvironmentType()) {
                case DeviceBean.ENVIRONMENT_TYPE_TEMPERATURE:    // 温度
                    if (temperatureType == null) {
                        temperatureType = new EnvironmentalType();
                        temperatureType.setDeviceName(lData.getName());
                        temperatureType.setDeviceSerialNo(lData.getDeviceSerialNo());
                        temperatureType.setType(lData.getEnvironmentType());
                        temperatureType.setTypeName(getString(R.string.temperature));
                        temperatureType.setTypeIcon(R.attr.icon_intelligent_environment_temperature);
                        environmentalTypes.add(temperatureType);
                    }
                    break;
                case DeviceBean.ENVIRONMENT_TYPE_HUMIDITY:       // 湿度
                    if (humidityType == null) {
                        humidityType = new EnvironmentalType();
                        humidityType.setDeviceName(lData.getName());
                        humidityType.setDeviceSerialNo(lData.getDeviceSerialNo());
                        humidityType.setType(lData.getEnvironmentType());
                        humidityType.setTypeName(getString(R.string.humidity));
                        humidityType.setTypeIcon(R.attr.icon_intelligent_environment_humidity);
                        environmentalTypes.add(humidityType);
                    }
                    break;
                case DeviceBean.ENVIRONMENT_TYPE_AIR_QUALITY:           // Pm2.5
                    if (pm25Type == null) {
                        pm25Type = new EnvironmentalType();
                        pm25Type.setDeviceName(lData.getName());
                        pm25Type.setDeviceSerialNo(lData.getDeviceSerialNo());
                        pm25Type.setType(lData.getEnvironmentType());
                        pm25Type.setTypeName(getString(R.string.pm25));
                        pm25Type.setTypeIcon(R.attr.icon_intelligent_environment_pm25);
                        environmentalTypes.add(pm25Type);
                    }
                    break;
                case DeviceBean.ENVIRONMENT_TYPE_HUMAN_BODY_INDUCTION:    // 人体感应
                    if (bodyInductionType == null) {
                        bodyInductionType = new EnvironmentalType();
                        bodyInductionType.setDeviceName(lData.getName());
                        bodyInductionType.setDeviceSerialNo(lData.getDeviceSerialNo());
                        bodyInductionType.setType(lData.getEnvironmentType());
                        bodyInductionType.setTypeName(getString(R.string.human_body_induction));
                        bodyInductionType.setTypeIcon(R.attr.icon_intelligent_environment_pir);
                        environmentalTypes.add(bodyInductionType);
                    }
                    break;
                case DeviceBean.ENVIRONMENT_TYPE_HUMAN_PRESENCE_INDUCTION://人在感应
                    if (presenceInductionType == null) {
                        presenceInductionType = new EnvironmentalType();
                        presenceInductionType.setDeviceName(lData.getName());
                        presenceInductionType.setDeviceSerialNo(lData.getDeviceSerialNo());
                        presenceInductionType.setType(lData.getEnvironmentType());
                        presenceInductionType.setTypeName(getString(R.string.human_presence_induction));
                        presenceInductionType.setTypeIcon(R.attr.icon_intelligent_environment_pir2);
                        environmentalTypes.add(presenceInductionType);
                    }
                    break;
                // Types outside the five handled cases are ignored.
                default:
                    break;
            }
        }
        return environmentalTypes;
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public void showToast(int resId) {
        StatusActionHelper.showToast(this, resId);
    }

    @Override
    public void showLoading() {
        StatusActionHelper.showLoading(this);
    }

    @Override
    public void showStatusView(int icon, int text, int buttonText, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showStatusView(this, icon, text, buttonText, buttonClickListener);
    }

    @Override
    public void showRetryView(int icon, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showRetryView(this, icon, buttonClickListener);
    }

    @Override
    public void showErrorView(int icon, int text, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showErrorView(this, icon, text, buttonClickListener);
    }

    @Override
    public void showContent() {
        StatusActionHelper.showContent(this);
    }

    @Override
    public void showEmptyView(int icon, int text, int buttonText, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showEmptyView(this, icon, text, buttonText, buttonClickListener);
    }

    @Override
    public void showCustomEmptyView(Drawable icon, CharSequence text, CharSequence buttonText, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showCustomEmptyView(this, icon, text, buttonText, buttonClickListener);
    }


    /**
     * Already-seen markers for filterEnvironmentTypes: null means that type has not been taken yet
     * in the current group; initData clears them before each room and after the loop.
     */
    private EnvironmentalType temperatureType;       // 温度感应
    private EnvironmentalType humidityType;          // 湿度感应
    private EnvironmentalType pm25Type;              // pm2.5感应
    private EnvironmentalType bodyInductionType;     // 人体感应
    private EnvironmentalType presenceInductionType; // 人在感应
}
