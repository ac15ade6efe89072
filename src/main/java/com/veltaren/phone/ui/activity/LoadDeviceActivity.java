/*
 * Shows one controller's header (icon, name, code number and status) above a two-column grid of
 * the devices stored locally for that controller. Callers open it through launch or start with a
 * controller serial number and a mode that only chooses the title. Tapping a device either slides
 * a device panel fragment up over the grid or opens the device settings screen. Back press first
 * slides that panel down and removes its fragment when the animation ends. The EventBus
 * registration in initView is paired with the unregister in onDestroy, and each RefreshDeviceEvent
 * reloads the list.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.manager.ControllerDbManager;
import app.db.manager.DeviceDbManager;
import com.veltaren.api.entity.ControllerBean;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.action.StatusAction;
import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.event.RefreshDeviceEvent;
import com.veltaren.phone.glide.GlideApp;
import app.ui.adapter.DeviceAdapter2;
import app.device.text.DeviceStatusFormatter;
import com.veltaren.phone.widget.StatusLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.hjq.base.BaseAdapter;
import com.hjq.http.listener.HttpCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:加载控制器下设备列表
 */

public final class LoadDeviceActivity extends AppActivity
        implements OnRefreshLoadMoreListener, StatusAction {

    /**
     * Default mode, used by initView when the intent carries no "type" extra; the two modes differ
     * only in the title they set.
     */
    public static final int TYPE_LOAD_DEVICE = 1;
    public static final int TYPE_BELONG_CONTROLLER = 2;

    private StatusLayout mStatusLayout;
    private SmartRefreshLayout refreshLayout;
    private int type;
    private String controllerSerialNo;
    private ImageView controllerIcon;
    private TextView controllerNameView;
    private TextView controllerIdView;
    private TextView controllerStatusView;
    private RecyclerView deviceRecyclerView;
    private DeviceAdapter2 deviceAdapter;
    /**
     * Page requested by loadDevices: reset to 1 by onRefresh and derived from the adapter size by
     * onLoadMore.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * 1 is the initial load, which matches no case in onFail, so a failed first load leaves the
     * refresh layout untouched.
     */
    private int refreshType = 1;
    /**
     * The panel fragment currently shown; it is replaced in showDeviceFragment and re-read by tag
     * in dismissDeviceFragment.
     */
    private Fragment deviceFragment;
    private FragmentManager fragmentManager;
    /**
     * Both animations are built on first use and then reused, so the end listener on the hide
     * animation is attached only once.
     */
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    private View deviceViewContainer;

    public static final void launch(Context context, String controllerSerialNo, int type) {
        Intent intent = new Intent(context, LoadDeviceActivity.class);
        intent.putExtra("controllerSerialNo", controllerSerialNo);
        intent.putExtra("type", type);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as an application or service.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Logged
    public static void start(final Context context, final String controllerSerialNo, final int type) {
        LoadDeviceActivity.launch(context, controllerSerialNo, type);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_load_device;
    }

    @Override
    public void initView() {
        // Registered before any view exists; onRefreshDeviceEvent calls loadDevices, which needs
        // the adapter created further down.
        EventBus.getDefault().register(this);
        this.controllerSerialNo = getString("controllerSerialNo");
        this.type = getInt("type", TYPE_LOAD_DEVICE);
        if (type == TYPE_LOAD_DEVICE) {
            setTitle(R.string.load_device);
        } else if (type == TYPE_BELONG_CONTROLLER) {
            setTitle(R.string.belong_controller);
        }
        mStatusLayout = findViewById(R.id.status_layout);
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        controllerIcon = findViewById(R.id.icon_controller);
        controllerNameView = findViewById(R.id.tv_controller_name);
        controllerIdView = findViewById(R.id.tv_controller_id);
        controllerStatusView = findViewById(R.id.tv_controller_status);
        deviceRecyclerView = findViewById(R.id.load_device_recycler_view);
        deviceViewContainer = findViewById(R.id.device_view_container);
        // Pull-to-refresh and load-more are both switched off, so onRefresh and onLoadMore run
        // only if these are enabled elsewhere.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        deviceRecyclerView.setLayoutManager(layoutManager);
        deviceAdapter = new DeviceAdapter2(this);
        deviceAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                DeviceBean device = deviceAdapter.getData().get(position);
                // Devices with a control card get the sliding panel; all others go straight to the
                // settings screen, keyed by their serial number.
                if (device.getHasControlCard() == 1) {
                    Fragment fragment = DeviceStatusFormatter.createDeviceFragment(device, 1);
                    showDeviceFragment(fragment);
                } else {
                    DeviceSettingActivity.start(getContext(), device.getDeviceSerialNo());
                }
            }
        });
        deviceRecyclerView.setAdapter(deviceAdapter);
    }

    @Override
    public void initData() {
        ControllerBean controllerBean = ControllerDbManager
                .getInstance(getContext())
                .getController(this.controllerSerialNo);
        GlideApp.with(controllerIcon)
                .load(controllerBean.getImageUrl())
                .into(controllerIcon);
        controllerNameView.setText(controllerBean.getName());
        controllerIdView.setText(controllerBean.getCodeNo());
        // A disabled controller shows the stopped label whatever its state type; otherwise state 0
        // is offline, 1 online and 2 fault, and any other value leaves the status view as the
        // layout set it.
        if (controllerBean.isIsDisable()) {
            controllerStatusView.setText(R.string.stop_using);
            controllerStatusView.setEnabled(false);
            controllerStatusView.setSelected(true);
        } else {
            switch (controllerBean.getStateType()) {
                case 0:
                    controllerStatusView.setText(R.string.offline);
                    controllerStatusView.setEnabled(false);
                    controllerStatusView.setSelected(false);
                    break;
                case 1:
                    controllerStatusView.setText(R.string.online);
                    controllerStatusView.setEnabled(true);
                    controllerStatusView.setSelected(false);
                    break;
                case 2:
                    controllerStatusView.setText(R.string.fault);
                    controllerStatusView.setEnabled(false);
                    controllerStatusView.setSelected(false);
                    break;
            }
        }
        loadDevices();
    }

    private void loadDevices() {
        // The request carries pageNo and pageSize, but the grid below is filled from the local
        // database right away, without waiting for this callback.
        LLHttpManager.getControllerLoadDevices(this, pageNo, pageSize, controllerSerialNo,
                new HttpCallback<HttpData<List<DeviceBean>>>(this) {
                    @Override
                    public void onSucceed(HttpData<List<DeviceBean>> data) {
                        // The returned list is read into a local and not passed to the adapter.
                        if (data != null) {
                            List<DeviceBean> list = data.getData();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // 2: refresh, 3: load more
                        switch (refreshType) {
                            case 2:
                                // Ends the pull-to-refresh spinner started by onRefresh.
                                refreshLayout.finishRefresh();
                                break;
                            case 3:
                                refreshLayout.finishLoadMore();
                                // After a failed load-more, the "no more data" footer follows the
                                // adapter's own last-page flag.
                                refreshLayout.setNoMoreData(deviceAdapter.isLastPage());
                                break;
                        }
                    }
                });
        // Replaces the whole adapter content with every stored device of this controller, so the
        // grid is not split into pages.
        List<DeviceBean> list = DeviceDbManager.getInstance(getContext()).queryControllerDevices(this.controllerSerialNo);
        deviceAdapter.setData(list);
    }

    public void showDeviceFragment(Fragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Removing the previous panel first keeps a single fragment under the "device_view" tag,
        // which dismissDeviceFragment looks up.
        if (deviceFragment != null && deviceFragment.isAdded()) {
            transaction.remove(deviceFragment);
        }
        this.deviceFragment = fragment;
        transaction.add(R.id.device_view_container, fragment, "device_view");
        // The synchronous commit puts the fragment's view into the container before the child
        // lookup below; the state-loss variant also lets it run after the activity state is saved.
        transaction.commitNowAllowingStateLoss();

        deviceViewContainer.setVisibility(View.VISIBLE);
        ViewGroup contentView = deviceViewContainer.findViewById(R.id.content_view);
        int count = contentView.getChildCount();
        // The slide-up runs only when content_view already holds a child; otherwise the container
        // just becomes visible.
        if (count > 0) {
            View deviceView = contentView.getChildAt(0);
            showDeviceView(deviceView);
        }
    }

    public boolean dismissDeviceFragment() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // Looked up by tag rather than trusted from the field, so it is null when no panel
        // fragment is attached.
        deviceFragment = fragmentManager.findFragmentByTag("device_view");
        if (deviceFragment != null) {
            ViewGroup contentView = deviceViewContainer.findViewById(R.id.content_view);
            int count = contentView.getChildCount();
            if (count > 0) {
                View deviceView = contentView.getChildAt(0);
                hideDeviceView(deviceView);
                // Returns true as soon as the hide animation starts; the fragment is removed only
                // later, in onAnimationEnd.
                return true;
            }
        }
        // False tells onBackPressed to go on with the normal back behaviour, which includes a
        // found fragment whose content_view has no child.
        return false;
    }

    private void showDeviceView(View deviceView) {
        if (showAnimation == null) {
            // Slides on the Y axis from one full view height below its position (1) up to its
            // resting place (0) over 300 ms.
            showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            showAnimation.setDuration(300);
            showAnimation.setInterpolator(new FastOutSlowInInterpolator());
        }
        deviceView.setVisibility(View.VISIBLE);
        deviceView.startAnimation(showAnimation);
    }

    private void hideDeviceView(View deviceView) {
        if (hideAnimation == null) {
            // The reverse slide, from 0 down to one view height below, ending off the visible
            // area.
            hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            hideAnimation.setDuration(300);
            hideAnimation.setInterpolator(new FastOutSlowInInterpolator());
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removing the fragment and hiding the container wait for the animation to
                    // finish, so the slide-down stays visible to its end.
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (deviceFragment != null && deviceFragment.isAdded()) {
                        transaction.remove(deviceFragment);
                    }
                    transaction.commitNowAllowingStateLoss();
                    deviceViewContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        deviceView.startAnimation(hideAnimation);
    }

    @Override
    public void onBackPressed() {
        // While the panel is open, back only starts closing it and the activity stays.
        if (dismissDeviceFragment()) {
            return;
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDeviceEvent(RefreshDeviceEvent event) {
        loadDevices();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        refreshType = 3;
        int count = deviceAdapter.getData().size();
        // The next page follows the items already loaded, rounding a partial page up: 15 items
        // with pageSize 10 gives ceil(1.5) + 1 = 3, 20 items gives 2 + 1 = 3, and an empty list
        // gives page 1.
        pageNo = (int) Math.ceil(1.0f * count / pageSize) + 1;
        loadDevices();
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshType = 2;
        pageNo = 1;
        loadDevices();
    }
}
