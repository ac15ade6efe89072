/*
 * Shows the device types of a recommended scene, lets the user choose devices for each type, and
 * turns the choices into device tasks of a new scene. initData starts one background database
 * query per device type. Each result is cached in MemoryDataStore under that type's base type, and
 * the list appears once every query has returned. MultipleSelectDeviceActivity updates the same
 * cache entries, and onClick reads them back to fill the SceneDetailBean saved in SceneDetailStore
 * before opening EditSceneActivityNew. finish and onBackPressed remove the stored scene detail and
 * the cached selections.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseActivity;
import com.hjq.base.BaseAdapter;
import app.db.manager.DeviceDbManager;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.RecommendSceneBean;
import com.veltaren.phone.bean.RecommendSceneDeviceBean;
import app.scene.support.MemoryDataStore;
import app.scene.support.SceneDetailStore;
import com.veltaren.phone.ui.adapter.RecommendDeviceAdapter;
import app.device.text.TaskHelper;

import com.hjq.toast.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 从推荐场景进入的设备联动动作界面。
 * 该界面显示从推荐加载的场景的设备，
 * 并且用户可以选择每个设备进行联动。
 * 点击一个设备后，它会弹出多个设备选择页面，
 * 使用 MemoryDataStore 缓存用户多设备选择的结果数据。
 * 当用户点击完成场景动作时，会收集选定的设备数据，
 * 并基于这些数据创建场景任务，并跳转到编辑创建场景页面。
 */
public class RecommendSceneDeviceActionActivity extends AppActivity{
    private RecyclerView recyclerView;
    private TextView sceneNameView;
    private RecommendDeviceAdapter adapter;
    private RecommendSceneBean sceneBean;
    /**
     * Number of device queries that have returned so far; loadDevices compares it with the
     * device-type count to find the last callback.
     */
    private int loadedCount = 0;
    private View bgView, createButton;
    /**
     * Built and saved to SceneDetailStore in initData; onClick adds tasks to this same object, and
     * its scene type is the key used to clear the store.
     */
    private SceneDetailBean sceneDetailBean;
    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend_scene_action;
    }

    @Override
    public void initView() {
        bgView = findViewById(R.id.bg);
        sceneNameView = findViewById(R.id.tv_scene_name);
        recyclerView = findViewById(R.id.recycler_view);
        createButton = findViewById(R.id.btn_one_click_create);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecommendDeviceAdapter(this);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                RecommendSceneDeviceBean recommendSceneDeviceBean = adapter.getData().get(position);
                // 跳转多设备选择界面
                Intent intent = new Intent(getContext(), MultipleSelectDeviceActivity.class);
                intent.putExtra("deviceMainType", recommendSceneDeviceBean.getBaseType());
                startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        if (resultCode == RESULT_OK) {
                            // The selection comes back through MemoryDataStore under the item's
                            // base type, not through the result Intent; a missing entry counts as
                            // zero devices.
                            List<DeviceBean> selectedDevices = (List<DeviceBean>) MemoryDataStore.getInstance().getData(recommendSceneDeviceBean.getBaseType());
                            recommendSceneDeviceBean.setSelectedDeviceCount(selectedDevices == null ? 0 : selectedDevices.size());
                            adapter.notifyItemChanged(position);
                            // The total covers every item, not just the one tapped, so the button
                            // stays enabled while any type still has a device selected.
                            int count = 0;
                            for (RecommendSceneDeviceBean bean : adapter.getData()) {
                                count += bean.getSelectedDeviceCount();
                            }
                            if (count > 0) {
                                createButton.setEnabled(true);
                            } else {
                                createButton.setEnabled(false);
                            }
                        }
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
        setOnClickListener(R.id.btn_one_click_create);
        // Disabled until the first load finishes, so the scene cannot be created from an empty
        // list.
        createButton.setEnabled(false);
    }

    @Override
    public void initData() {
        sceneBean = getSerializable("data");
        sceneNameView.setText(sceneBean.getName());

        // Each device type gets its own asynchronous query; the list is filled only when the last
        // one returns.
        if (sceneBean != null && sceneBean.getDevices() != null) {
            loadedCount = 0;
            for (RecommendSceneDeviceBean recommendSceneDeviceBean : sceneBean.getDevices()) {
                loadDevices(recommendSceneDeviceBean);
            }
            sceneDetailBean = new SceneDetailBean();
            sceneDetailBean.setHouseSerialNo(AppApplication.getInstance().getCurrentHouse().getHouseSerialNo());
            sceneDetailBean.setRoomSerialNo("00000000-0000-0000-0000-000000000000");
            sceneDetailBean.setFavourite(true);
            // Type 1 is also the key that finish and onBackPressed pass to
            // SceneDetailStore.clearSceneDetail.
            sceneDetailBean.setSceneType(1);
            // Starts with no tasks; onClick adds them from the cached device selections.
            sceneDetailBean.setSceneTasks(new ArrayList<>());
            sceneDetailBean.setImage(sceneBean.getSceneIcon());
            sceneDetailBean.setName(sceneBean.getName());
            SceneDetailStore.saveSceneDetail(sceneDetailBean);
        }
    }

    private void loadDevices(RecommendSceneDeviceBean recommendSceneDeviceBean) {
        // The database query runs on the io scheduler and results come back on the main thread, so
        // loadedCount, the adapter and the views are only touched on the main thread.
        Observable.create(new ObservableOnSubscribe<List<DeviceBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceBean>> emitter) throws Exception {
                List<DeviceBean> deviceBeans = DeviceDbManager.getInstance(getContext()).queryDevicesByType(recommendSceneDeviceBean.getBaseType());
                emitter.onNext(deviceBeans);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DeviceBean>>() {
                    @Override
                    public void accept(List<DeviceBean> deviceBeans) throws Exception {
                        // For example, with 3 device types the list and button state are set on
                        // the third successful callback, whichever order they arrive in.
                        loadedCount++;
                        // Every device of the type found in the database starts out selected, and
                        // this list is cached as the initial selection.
                        recommendSceneDeviceBean.setSelectedDeviceCount(deviceBeans == null ? 0 : deviceBeans.size());
                        MemoryDataStore.getInstance().putData(recommendSceneDeviceBean.getBaseType(), deviceBeans);
                        if (loadedCount == sceneBean.getDevices().size()) {
                            adapter.setData(sceneBean.getDevices());
                            int count = 0;
                            for (RecommendSceneDeviceBean bean : adapter.getData()) {
                                count += bean.getSelectedDeviceCount();
                            }
                            if (count > 0) {
                                createButton.setEnabled(true);
                            } else {
                                createButton.setEnabled(false);
                            }
                            // The background is looked up by name among the mipmap resources; 0
                            // means no such resource, so the layout's own background stays.
                            int resId = getContext().getResources().getIdentifier(sceneBean.getSceneBg(), "mipmap", getContext().getPackageName());
                            if (resId != 0) {
                                bgView.setBackgroundResource(resId);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show(R.string.load_area_data_failed);
                    }
                });
    }

    @Override
    public boolean isStatusBarDarkFont() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_one_click_create) {
            // Clears old tasks so that pressing the button again does not add each device a second
            // time.
            sceneDetailBean.setSceneTasks(new ArrayList<>());
            List<DeviceBean> devices;
            for (RecommendSceneDeviceBean recommendSceneDeviceBean: sceneBean.getDevices()) {
                devices = (List<DeviceBean>) MemoryDataStore.getInstance().getData(recommendSceneDeviceBean.getBaseType());
                // Every cached device of this type gets a task carrying the recommended
                // operation's status.
                for (DeviceBean device : devices) {
                    TaskHelper.addSceneDeviceTask(sceneDetailBean, device, recommendSceneDeviceBean.getOpeartion().getStatus(), -1);
                }
            }
            Intent intent = new Intent(this, EditSceneActivityNew.class);
            // Tells the editor that the scene comes from a recommendation.
            intent.putExtra("isRecommendScene", true);
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        // Removes the stored scene detail and the cached selections so they are not left behind
        // for the next screen that uses these stores.
        SceneDetailStore.clearSceneDetail(sceneDetailBean.getSceneType());
        clearSelectedDevices();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        SceneDetailStore.clearSceneDetail(sceneDetailBean.getSceneType());
        clearSelectedDevices();
        super.onBackPressed();
    }

    /**
     * Each cache entry is keyed by a device entry's base type, so removing one per entry clears
     * what loadDevices and the selection screen wrote.
     */
    private void clearSelectedDevices() {
        for (RecommendSceneDeviceBean recommendSceneDeviceBean: sceneBean.getDevices()) {
            MemoryDataStore.getInstance().removeData(recommendSceneDeviceBean.getBaseType());
        }
    }
}
