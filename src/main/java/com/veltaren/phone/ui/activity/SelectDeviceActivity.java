/*
 * Lists devices in a two-column grid for the user to pick from, and an integer "type" extra sets
 * how it behaves. initData loads the list on an IO thread from the device database. When the
 * search box is cleared after the filter dialog exists, the list is reloaded from the dialog's
 * selected area instead. Each load, and each filter dialog result, replaces both the adapter data
 * and baseDevices, the copy that keyword search filters by name. The filter dialog is built on the
 * first tap of the filter button and reused after that. initData and the search write into the
 * adapter that initView creates.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.DeviceSelectAdapter;
import app.db.manager.DeviceDbManager;
import app.db.manager.FloorDBManager;
import com.hjq.base.BaseAdapter;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.ui.dialog.BottomDeviceFilterDialog;
import com.lxj.xpopup.XPopup;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择设备页面
 */
public final class SelectDeviceActivity extends AppActivity {

    /**
     * Values of the "type" extra. TYPE_LINKAGE queries trigger devices and makes a tap open
     * SelectDeviceStatusActivity. TYPE_SHARE and any other value load enabled devices and make
     * items selectable.
     */
    public static final int TYPE_LINKAGE = 1;
    public static final int TYPE_SHARE = 2;

    private RecyclerView recyclerView;

    private EditText searchEdit;
    private View filterButton; //筛选按钮

    private BottomDeviceFilterDialog filterDialog; //筛选对话框

    private DeviceSelectAdapter adapter;

    /**
     * Holds the latest full list from a database load, an area reload or the filter dialog.
     * Keyword search only reads it, so it stays the base until the next load. It is null until the
     * first load returns.
     */
    private List<DeviceBean> baseDevices; //搜索的基础列表

    private int type;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_device;
    }

    @Override
    public void initView() {

        // Read once; the title switch, the item click and the database query in initData all
        // branch on this value.
        type = this.getInt("type");

        recyclerView = findViewById(R.id.recycler_view);

        // Clicks on this button reach onClick below, which routes R.id.btn_filter to
        // showFilterDialog.
        setOnClickListener(R.id.btn_filter);

        searchEdit = findViewById(R.id.edit_search);
        filterButton = findViewById(R.id.btn_filter);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }



            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // A non-empty keyword filters the last loaded or filtered list, so a shorter
                // keyword widens the result again. Clearing the text reloads from the database, or
                // from the filter dialog's selected area once the dialog has been created.
                if (s.length() > 0) {

                    searchDevicesByKeyword(s.toString());

                } else {
                    if (filterDialog == null) {
                        initData();
                    } else {
                        loadAllDevicesFromArea();
                    }
                }
            }
        });


        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),2);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new DeviceSelectAdapter(this);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position) {

                DeviceBean device = adapter.getData().get(position);

                // Only linkage mode navigates on a tap. It passes the serial number under
                // "device_serial_no", the key SelectDeviceStatusActivity reads. Other types do
                // nothing in this listener.
                if (type == TYPE_LINKAGE) {

                    Intent intent = new Intent(getContext(), SelectDeviceStatusActivity.class);
                    intent.putExtra("device_serial_no", device.getDeviceSerialNo());
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // Linkage mode hides the right icon and turns selection off, because a tap navigates
        // instead. Share and the default case both show a save title and turn selection on; they
        // differ only in the title.
        switch (type) {
            case TYPE_LINKAGE:
                setTitle(R.string.select_device);
                setRightIcon(null);
                adapter.setSelectable(false);
                break;
            case TYPE_SHARE:
                setTitle(R.string.device_share_select);
                setRightTitle(R.string.save);
                adapter.setSelectable(true);
                break;
            default:
                setTitle(R.string.select_device);
                setRightTitle(R.string.save);
                adapter.setSelectable(true);
                break;
        }
    }

    @Override
    public void onRightClick(View v) {
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_filter: {
                showFilterDialog();
                break;
            }
        }
    }

    /**
     * 显示筛选对话框
     */
    private void showFilterDialog() {
        // Building the dialog once keeps its filter state between openings. The category passed is
        // 13 for linkage and 12 for every other type.
        if (filterDialog == null) {

            int category = 13;
            if (type != TYPE_LINKAGE) {
                category = 12;
            }

            filterDialog = new BottomDeviceFilterDialog(getContext(),
                    2,
                    category) {
                @Override
                public void onDevicesResult(boolean filtered, List<DeviceBean> devices) {

                    // The button's selected state mirrors whether the dialog reports an active
                    // filter.
                    filterButton.setSelected(filtered); //设置按钮状态

                    // A copy is stored so later keyword searches start from the filtered result
                    // rather than the full database list.
                    baseDevices = devices == null ? null : new ArrayList<>(devices);
                    adapter.setDevices(devices); //设置列表
                }
            };
            // Registers the dialog with XPopup with dragging off and destroy-on-dismiss set.
            // Nothing appears until filterDialog.show() runs below.
            new XPopup.Builder(getContext())
                    .isDestroyOnDismiss(true)
                    .enableDrag(false)
                    .asCustom(filterDialog);
        }

        //设置总数
        filterDialog.setInitCount(adapter.getItemCount());

        //设置楼层数据
        List<FloorBean> floors = FloorDBManager.getInstance(getContext())
                .getFloorsWithCommon();
        // Floors are re-read from the database on every opening, so floor changes show up without
        // rebuilding the dialog. The item count passed just before this is whatever the grid
        // currently shows, including a keyword-filtered count.
        filterDialog.setFloors(floors);

        //开始显示
        filterDialog.show();
    }

    /**
     * 通过关键字去搜索设备
     */
    private void searchDevicesByKeyword(String keywords) {
        // If no load has finished yet, typing leaves the grid unchanged.
        if (baseDevices != null) {
            List<DeviceBean> searchDevices = new ArrayList<>();
            for (DeviceBean deviceBean : baseDevices) {
                // Matching is a case-sensitive substring test, and devices with a null name never
                // match. For example, "amp" matches "Lamp" but not "AMP".
                if (deviceBean.getName() != null && deviceBean.getName().contains(keywords)) {
                    searchDevices.add(deviceBean);
                }
            }

            adapter.setDevices(searchDevices);
        }
    }

    @Override
    public void initData() {

        showWaitDialog();

        // The query runs on an RxJava IO thread and emits one list. The consumer then runs on the
        // main thread, where the adapter and baseDevices are updated and the wait dialog is
        // hidden.
        Observable.create(new ObservableOnSubscribe<List<DeviceBean>>() {

            @Override
            public void subscribe(ObservableEmitter<List<DeviceBean>> emitter) throws Exception {
                List<DeviceBean> devices = null;
                // Linkage mode lists trigger devices; share and the default case run the same
                // enabled-devices query.
                switch (type) {
                    case TYPE_LINKAGE:
                        devices = DeviceDbManager.getInstance(getContext()).queryTriggerDevices();
                        break;
                    case TYPE_SHARE:
                        devices = DeviceDbManager.getInstance(getContext()).queryEnabledDevices();
                        break;
                    default:
                        devices = DeviceDbManager.getInstance(getContext()).queryEnabledDevices();
                        break;
                }
                emitter.onNext(devices);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DeviceBean>>() {
                    @Override
                    public void accept(List<DeviceBean> devices) throws Exception {
                        // The adapter gets the emitted list itself, while baseDevices keeps a
                        // separate copy for searching.
                        baseDevices = devices == null ? null : new ArrayList<>(devices);
                        adapter.setDevices(devices);
                        hideWaitDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Called only when the search box is cleared after the filter dialog exists. It reloads
     * everything in the dialog's selected area, so a cleared search shows the area's full list
     * again. The dialog is read on the IO thread.
     */
    private void loadAllDevicesFromArea() {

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
                        baseDevices = devices == null ? null : new ArrayList<>(devices);
                        adapter.setDevices(devices);
                        hideWaitDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
