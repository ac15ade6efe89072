/*
 * Shows the current house's linkages in one list that can be narrowed to three groups (time,
 * environment and device) according to the condition types each linkage holds. initData fetches
 * the whole list on every resume and on every RefreshLinkageEvent. filterLinkages then rebuilds
 * the three group lists, hides the buttons of empty groups and hands one list to the adapter, and
 * onClick swaps lists when a button is tapped. Tapping a row stores the linkage in
 * EditLinkageHolder and opens the editor, first fetching custom key data for key devices. A row's
 * switch sends an enable or disable request.
 */
package app.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.manager.DeviceDbManager;
import com.veltaren.phone.base.AppFragment;
import com.veltaren.phone.action.StatusAction;
import app.scene.support.EditLinkageHolder;
import app.ui.adapter.LinkageAdapter;
import app.device.text.DeviceType;
import com.hjq.base.BaseAdapter;
import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.view.SwitchButton;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.RefreshLinkageEvent;
import com.veltaren.phone.ui.activity.AddConditionActivity;
import com.veltaren.phone.ui.activity.EditLinkageActivity;
import com.veltaren.phone.widget.StatusLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers with EventBus in initView and unregisters in onDestroyView, so refresh events arrive
 * only while the view exists.
 */
public class LinkageFragment extends AppFragment<AppActivity> implements StatusAction{


    private StatusLayout statusLayout;
    private TextView timeButton;
    private TextView environmentButton;
    private TextView deviceButton;
    private RecyclerView recyclerView;
    private LinkageAdapter adapter;

    /**
     * pageNo stays 1 and pageSize is Integer.MAX_VALUE, so one getLinkages call asks for every
     * linkage in the house at once.
     */
    private int pageNo = 1;
    private int pageSize = Integer.MAX_VALUE;

    /**
     * Last list returned by getLinkages and read by filterLinkages; it may be null.
     */
    private List<LinkageBean> linkages;

    /**
     * Group to show: 1 time, 2 environment, 4 device, -1 none chosen. onClick sets it, and
     * filterLinkages resets it to -1 when that group turns out empty.
     */
    private int selectedFilter = -1;

    /**
     * Rebuilt by filterLinkages and handed straight to the adapter; one linkage can sit in several
     * of these lists when its conditions span groups.
     */
    private List<LinkageBean> timeLinkages = new ArrayList<>();
    private List<LinkageBean> deviceLinkages = new ArrayList<>();
    private List<LinkageBean> environmentLinkages = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_linkage;
    }

    @Override
    public void initView() {
        // Pairs with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice without it.
        EventBus.getDefault().register(this);
        statusLayout = findViewById(R.id.status_layout);
        statusLayout.setBackgroundResource(R.drawable.top_round_16dp_secondary_color3);
        timeButton = findViewById(R.id.btn_time_change);
        environmentButton = findViewById(R.id.btn_environmental_change);
        deviceButton = findViewById(R.id.btn_device_change);
        recyclerView = findViewById(R.id.linkage_recycler_view);

        setOnClickListener(timeButton, environmentButton, deviceButton);
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LinkageAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                // The linkage is saved before checkAndEditLinkage runs, so it is stored whichever
                // path opens the editor, including the one that waits for the key request.
                LinkageBean linkage = adapter.getItem(position);
                EditLinkageHolder.saveEditLinkage(linkage);
                checkAndEditLinkage(linkage);
            }
        });

        adapter.setOnChildClickListener(R.id.btn_switch, new BaseAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(RecyclerView recyclerView, View childView, int position) {
                // An unchecked switch sends disable = true and a checked one disable = false; the
                // list is not reloaded afterwards.
                LinkageBean linkageBean = adapter.getItems().get(position);
                SwitchButton button = (SwitchButton) childView;
                doRequestLinkageDisable(linkageBean.getLinkageSerialNo(), !button.isChecked());
            }
        });
    }


    /**
     * Opens EditLinkageActivity for a linkage. If any of its tasks targets a key device found in
     * the local database, it first downloads those devices' custom keys and attaches them in the
     * database. Tasks whose device is not in the database are skipped; for example, tasks on one
     * INFRARED_KEY_3 device and one unknown serial collect a single serial number, so one key
     * request runs before the editor opens.
     */
    private void checkAndEditLinkage(LinkageBean linkage) {

        List<String> deviceSerialNos = new ArrayList<>();
        if (linkage.getLinkageTasks() != null) {
            for (LinkageBean.LinkageTask linkageTask : linkage.getLinkageTasks()) {
                DeviceBean device = DeviceDbManager.getInstance(AppApplication.getInstance()).getDeviceOrNull(linkageTask.getDeviceSerialNo());
                if (device == null) {
                    continue;
                }
                // Only these six device types add their serial number; devices of any other type
                // are left out of the key request.
                if (device.getDeviceType().equals(DeviceType.INFRARED_KEY_3.stringType)
                    || device.getDeviceType().equals(DeviceType.INFRARED_KEY_9.stringType)
                    || device.getDeviceType().equals(DeviceType.WIRELESS_315_KEY_3.stringType)
                    || device.getDeviceType().equals(DeviceType.WIRELESS_315_KEY_9.stringType)
                    || device.getDeviceType().equals(DeviceType.WIRELESS_433_KEY_3.stringType)
                    || device.getDeviceType().equals(DeviceType.WIRELESS_433_KEY_9.stringType)) {
                    deviceSerialNos.add(device.getDeviceSerialNo());
                }
            }
        }

        if (deviceSerialNos.size() > 0) {
            // Shows a wait dialog for the request; onSucceed hides it only after the database
            // write, and onFail hides it without opening the editor.
            LLHttpManager.getDeviceCustomKeyList(this, deviceSerialNos, new HttpCallback<HttpData<DeviceCustomKeyBean>>(null) {
                @Override
                public void onStart(Call call) {
                    showWaitDialog();
                }

                @Override
                public void onSucceed(HttpData<DeviceCustomKeyBean> result) {
                    List<DeviceCustomKeyBean.KeyData> customKeyList = result.getData().getDeviceCustomKeys();
                    // The database write runs on the io scheduler and the result is observed on
                    // the main thread, so the dialog and startActivity run on the UI thread and
                    // the editor opens only after the keys are attached.
                    Observable.create(
                            new ObservableOnSubscribe<Boolean>() {
                                @Override
                                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                                    DeviceDbManager.getInstance(getContext()).attachCustomKeys(deviceSerialNos, customKeyList);
                                    emitter.onNext(true);
                                }
                            }
                    ).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean result) throws Exception {
                                    hideWaitDialog();
                                    Intent intent = new Intent(getContext(), EditLinkageActivity.class);
                                    startActivity(intent);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {

                                }
                            });
                }

                @Override
                public void onFail(Exception e) {
                    hideWaitDialog();
                }
            });
        }
        else {
            // No key devices: the editor opens at once, with no request and no wait dialog.
            Intent intent = new Intent(getContext(), EditLinkageActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sends the enable or disable flag for one linkage; on success only a toast is added, and
     * every other callback stage defers to the parent HttpCallback built with this fragment.
     */
    private void doRequestLinkageDisable(String linkageSerialNo, boolean disable) {
        LLHttpManager.setLinkageDisable(this, linkageSerialNo, disable, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onStart(Call call) {
                super.onStart(call);
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                super.onSucceed(result);
                toast(R.string.set_success);
            }

            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
        });
    }

    @Override
    public void onClick(View view) {

        // A tap on the button that is already selected does nothing, so the list is not reset.
        // Otherwise the tapped button becomes selected, the other two are cleared, and the
        // matching group is shown, with selectedFilter set so that filterLinkages keeps this group
        // after the next reload.
        if (view.isSelected())
            return;
        view.setSelected(!view.isSelected());
        switch (view.getId()) {
            case R.id.btn_device_change:
                if (view.isSelected()) {
                    selectedFilter = 4;
                }
                timeButton.setSelected(false);
                environmentButton.setSelected(false);
                adapter.setItems(deviceLinkages);
                break;
            case R.id.btn_environmental_change:
                if (view.isSelected()) {
                    selectedFilter = 2;
                }
                deviceButton.setSelected(false);
                timeButton.setSelected(false);
                adapter.setItems(environmentLinkages);
                break;
            case R.id.btn_time_change:
                if (view.isSelected()) {
                    selectedFilter = 1;
                }
                environmentButton.setSelected(false);
                deviceButton.setSelected(false);
                adapter.setItems(timeLinkages);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again each time the fragment returns to the foreground.
        initData();
    }

    @Override
    public void initData() {
        // Without a current house there is no house serial number to query, so only a toast is
        // shown and the list stays as it was.
        if (AppApplication.getInstance().getCurrentHouse() == null) {
            toast(R.string.house_info_null);
            return;
        }
        LLHttpManager.getLinkages(this, pageNo, pageSize, AppApplication.getInstance().getCurrentHouse().getHouseSerialNo(), 0, new HttpCallback<HttpData<List<LinkageBean>>>(this) {
            @Override
            public void onStart(Call call) {
            }

            @Override
            public void onSucceed(HttpData<List<LinkageBean>> result) {
                linkages = result.getData();

                // A null or empty result shows the empty state, whose button opens
                // AddConditionActivity with the scene type extra; filterLinkages is not called on
                // this path.
                if (linkages == null || linkages.size() == 0) {
                    showEmptyView(R.attr.img_emptystate_nosence, R.string.no_set_linkage, R.string.add, new StatusLayout.ButtonClickListener() {
                        @Override
                        public void onButtonClick(StatusLayout statusLayout) {
                            Intent intent = new Intent(getContext(), AddConditionActivity.class);
                            intent.putExtra("type", AddConditionActivity.TYPE_WITH_SCENE);
                            startActivity(intent);
                        }
                    });
                }
                else {
                    showContent();
                    filterLinkages();
                }
            }

            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
        });
    }

    /**
     * Sorts linkages into groups by condition type: 1 goes to time, 8 to device, and 2 to 7, 9 and
     * 10 to environment; any other type adds the linkage nowhere. For example, conditions of types
     * 1, 3 and 3 put a linkage once in timeLinkages and once in environmentLinkages, because the
     * contains checks stop the second type 3 from adding it twice.
     */
    private void filterLinkages() {
        // Nothing to sort, so the adapter is emptied while the group lists and buttons keep their
        // previous state.
        if (linkages == null || linkages.size() == 0) {
            adapter.setItems(null);
            return;
        }
        timeLinkages.clear();
        deviceLinkages.clear();
        environmentLinkages.clear();

        for (LinkageBean linkage : linkages) {
            // A linkage without conditions lands in no group and is never listed.
            if (linkage.getLinkageConditions() == null)
                continue;
            List<LinkageBean.LinkageCondition> conditions = linkage.getLinkageConditions();
            for (LinkageBean.LinkageCondition condition : conditions) {
                switch (condition.getConditionType()) {
                    case 1:
                        if (!timeLinkages.contains(linkage))
                            timeLinkages.add(linkage);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 10:
                        if (!environmentLinkages.contains(linkage))
                            environmentLinkages.add(linkage);
                        break;
                    case 8:
                        if (!deviceLinkages.contains(linkage))
                            deviceLinkages.add(linkage);
                        break;
                }
            }
        }

        // Each empty group hides its button; if that group was the selected one, selectedFilter
        // falls back to -1 so the choice below picks another group.
        if (timeLinkages.size() == 0) {
            selectedFilter = selectedFilter == 1 ? -1 : selectedFilter;
            timeButton.setVisibility(View.GONE);
        }
        else {
            timeButton.setVisibility(View.VISIBLE);
        }

        if (deviceLinkages.size() == 0) {
            selectedFilter = selectedFilter == 4 ? -1 : selectedFilter;
            deviceButton.setVisibility(View.GONE);
        }
        else {
            deviceButton.setVisibility(View.VISIBLE);
        }

        if (environmentLinkages.size() == 0) {
            selectedFilter = selectedFilter == 2 ? -1 : selectedFilter;
            environmentButton.setVisibility(View.GONE);
        }
        else {
            environmentButton.setVisibility(View.VISIBLE);
        }

        // For a chosen group the buttons keep their selected state. With -1, the first non-empty
        // group in the order time, device, environment is shown and its button alone is selected;
        // for example, an empty time group and two device linkages show the device list with the
        // device button selected. If all three groups are empty, nothing is set here and the
        // adapter keeps its previous items.
        switch (selectedFilter) {
            case 1:
                adapter.setItems(timeLinkages);
                break;
            case 2:
                adapter.setItems(environmentLinkages);
                break;
            case 4:
                adapter.setItems(deviceLinkages);
                break;
            case -1:
                if (timeLinkages.size() > 0) {
                    adapter.setItems(timeLinkages);
                    timeButton.setSelected(true);
                    deviceButton.setSelected(false);
                    environmentButton.setSelected(false);
                }
                else if (deviceLinkages.size() > 0) {
                    adapter.setItems(deviceLinkages);
                    deviceButton.setSelected(true);
                    timeButton.setSelected(false);
                    environmentButton.setSelected(false);
                }
                else if (environmentLinkages.size() > 0) {
                    adapter.setItems(environmentLinkages);
                    environmentButton.setSelected(true);
                    timeButton.setSelected(false);
                    deviceButton.setSelected(false);
                }
                break;
        }
    }

    /**
     * Posting a RefreshLinkageEvent reloads the list; MAIN thread mode is needed because initData
     * and its callback update views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshLinkageEvent(RefreshLinkageEvent event) {
        initData();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops events from reaching this fragment once its views are
        // gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Supplies the layout that the StatusAction defaults use; each show method below delegates to
     * those defaults.
     */
    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public void showToast(int resId) {
        StatusAction.super.showToast(resId);
    }

    @Override
    public void showLoading() {
        StatusAction.super.showLoading();
    }

    @Override
    public void showStatusView(int icon, int text, int buttonText, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusAction.super.showStatusView(icon, text, buttonText, buttonClickListener);
    }

    @Override
    public void showCustomEmptyView(@Nullable Drawable icon, @Nullable CharSequence text, @Nullable CharSequence buttonText, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        StatusAction.super.showCustomEmptyView(icon, text, buttonText, buttonClickListener);
    }

    @Override
    public void showEmptyView(int icon, int text, int buttonText, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusAction.super.showEmptyView(icon, text, buttonText, buttonClickListener);
    }

    @Override
    public void showRetryView(int text, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        StatusAction.super.showRetryView(text, buttonClickListener);
    }

    @Override
    public void showErrorView(int icon, int text, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        StatusAction.super.showErrorView(icon, text, buttonClickListener);
    }

    @Override
    public void showContent() {
        StatusAction.super.showContent();
    }
}
