/*
 * Shows one page of home cards in a two-column staggered list, chosen by type: 0 for the room in
 * roomSerialNo, 1 for favourites, 2 for the linked or bound set. initData reads devices and scenes
 * from the local database on an IO thread and gives the adapter a list whose first entry holds the
 * scenes. EventBus events, registered in initView and unregistered in onDestroyView, either reload
 * the whole list or update one device row or the scene row. Long presses and scrolling show and
 * hide a device menu owned by the host HomeActivity.
 */
package com.veltaren.phone.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.event.DeviceChangeEvent;
import com.veltaren.phone.event.DeviceLocalChangeEvent;
import com.veltaren.phone.event.RefreshDeviceEvent;
import com.veltaren.phone.event.RefreshSceneEvent;
import com.veltaren.phone.ui.activity.HomeActivity;
import com.veltaren.phone.widget.HomeTopSceneView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import app.db.manager.DeviceDbManager;
import app.db.manager.SceneDBManager;
import com.veltaren.phone.base.AppFragment;
import app.ui.adapter.DeviceListAdapter;
import app.ui.fragment.HomeFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public final class HomeSubFragment extends AppFragment<AppActivity> {
    /**
     * Takes the values 0, 1 or 2 that the switches below handle.
     */
    private int type;
    private String roomSerialNo;

    private RecyclerView recyclerView;
    private DeviceListAdapter adapter;
    private boolean initialized = true;

    /**
     * Created on the first long press and reused for every later delayed menu post.
     */
    private Handler handler;

    /**
     * The values are set on the fields and also stored in the arguments under the keys that
     * initView reads back, so those keys must stay in step.
     */
    public static HomeSubFragment newInstance(String roomSerialNo, int type) {
        HomeSubFragment fragment = new HomeSubFragment();
        fragment.setType(type);
        fragment.setRoomSerialNo(roomSerialNo);
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("roomSerialNo", roomSerialNo);
        fragmentArgs.putInt("type", type);
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRoomSerialNo() {
        return roomSerialNo;
    }

    public void setRoomSerialNo(String roomSerialNo) {
        this.roomSerialNo = roomSerialNo;
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_sub_fragment;
    }

    @Override
    public void initView() {
        // Overwrites the fields from the argument keys written by newInstance.
        type = getInt("type");
        roomSerialNo = getString("roomSerialNo");
        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        recyclerView = findViewById(R.id.recycler_view);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are turned off and then the animator is removed entirely, so payload
        // updates redraw items in place without animation.
        recyclerView.setItemAnimator(null);
        //设置布局管理器
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The list starts as null and is filled later by initData.
        adapter = new DeviceListAdapter(null, type, roomSerialNo);
        // Stable ids are requested so items keep their identity across the repeated setList calls
        // from initData.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        Method m = null;
        try {
            // Calls the layout manager's private checkForGaps on every scroll, so the staggered
            // columns are rebalanced while scrolling and not only when it stops. If the method is
            // not found, m stays null and the scroll listener skips the call.
            m = StaggeredGridLayoutManager.class.getDeclaredMethod("checkForGaps");
            m.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // A final copy is needed so the anonymous scroll listener can use it.
        final Method finalM = m;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.i("jwnjwnjwn", "onScrolled");
                if (finalM != null) {
                    try {
                        finalM.invoke(layoutManager);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // Scrolls the item into view first, then waits 50 ms before reading its screen position,
        // so the menu is placed from where the item sits after the scroll. Returning true consumes
        // the long press.
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                scrollToItem(position);

                if(handler == null){
                    handler = new Handler();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] outLocation = new int[2];
                        view.getLocationOnScreen(outLocation);//获取在屏幕上的绝对坐标
                        // Read when the runnable runs, using the position captured at the long
                        // press; the last flag tells the menu whether this is the favourites page.
                        DeviceBean deviceBean = HomeSubFragment.this.adapter.getData().get(position);
                        ((HomeActivity) getAttachActivity()).showDeviceMenu(outLocation[0], outLocation[1], view.getWidth(), view.getHeight(), deviceBean, type == 1);
                    }
                },50);
                return true;
            }
        });
        // Any scroll hides the menu, because the menu was placed from fixed screen coordinates.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ((HomeActivity) getAttachActivity()).hideDeviceMenu();
            }
        });
    }

    /**
     * Guarded because it can be called before initView has set recyclerView.
     */
    public void scrollToItem(int position){
        if(recyclerView != null){
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void initData() {
        // Builds the list off the main thread. Entry 0 is always a DeviceBean whose only set field
        // is the scene list, followed by the devices, or by one blank DeviceBean when there are
        // none. For example, a room with 3 devices gives 4 entries and an empty room gives 2.
        Observable.create(new ObservableOnSubscribe<List<DeviceBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceBean>> emitter) throws Exception {
                List<DeviceBean> devices = queryDevices();
                DeviceBean topScene = new DeviceBean();
                List<SceneBean> scenes = null;
                // Picks the scene query by type in the same way queryDevices picks the device
                // query; for any other value scenes stays null.
                switch (type) {
                    case 0:
                        scenes = SceneDBManager.getInstance(getContext()).getScenesByRoom(roomSerialNo);
                        break;
                    case 1:
                        scenes = SceneDBManager.getInstance(getContext()).getFavouriteScenes();
                        break;
                    case 2:
                        scenes = SceneDBManager.getInstance(getContext()).getBoundScenes();
                        break;
                }
                topScene.setHomeScenes(scenes);
                List<DeviceBean> finalList = new ArrayList<>();
                finalList.add(topScene);
                // A null or empty result still adds a second, blank entry, so the list always has
                // at least two entries.
                if(devices != null && devices.size() > 0){
                    finalList.addAll(devices);
                }else{
                    DeviceBean lastDevice = new DeviceBean();
                    finalList.add(lastDevice);
                }
                // Emits a single list and never calls onComplete; observeOn delivers it to the
                // adapter on the main thread.
                emitter.onNext(finalList);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DeviceBean>>() {
                    @Override
                    public void accept(List<DeviceBean> list) throws Exception {
                        // Replaces the adapter's whole list on each reload.
                        adapter.setList(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Only room pages (type 0) whose parent HomeFragment has floor tabs are adjusted. The margin
     * is changed only when the first attached child is a HomeTopSceneView, so it takes effect only
     * while the scene header is on screen; the value is written into the existing layout params
     * without requesting a new layout.
     */
    public void applyTopMargin(int margin) {
        if (type == 1 || type == 2) {
            return;
        }
        // getParentFragment must be a HomeFragment, because the cast is not checked.
        if (!((HomeFragment) getParentFragment()).hasFloorTabs()) {
            return;
        }
        if (recyclerView.getChildCount() > 0) {
            View item = recyclerView.getChildAt(0);
            if (item != null && item instanceof HomeTopSceneView) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) item.getLayoutParams();
                if (layoutParams != null) {
                    if (layoutParams.topMargin != margin) {
                        layoutParams.topMargin = margin;
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the page becomes visible, the header margin is set to the parent's current
        // room scroll offset.
        if (!isHidden()) {
            applyTopMargin(((HomeFragment) getParentFragment()).getRoomScrollOffset());
        }
    }

    /**
     * Remote and local device changes go through the same updateDevice path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChangeEvent(DeviceChangeEvent event) {
        updateDevice(event.roomSerialNo, event.deviceSerialNo, event.isFavourite);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceLocalChangeEvent(DeviceLocalChangeEvent event) {
        updateDevice(event.roomSerialNo, event.deviceSerialNo, event.isFavourite);
    }

    /**
     * Empty device serials are ignored. Each page reacts only to changes that concern it: type 0
     * to its own room, type 1 to favourite changes, type 2 to events carrying the fixed serial
     * constant. The device is read again from the database. If it is not found, the host's device
     * view is dismissed; otherwise only that adapter row is updated.
     */
    private void updateDevice(String roomSerialNo, String deviceSerialNo, boolean isFavourite){
        if (TextUtils.isEmpty(deviceSerialNo)) {
            return;
        }
        DeviceBean temp = null;
        switch (type) {
            case 0:
                // equals is called on this.roomSerialNo, so it must be non-null on room pages.
                if (this.roomSerialNo.equals(roomSerialNo)) {
                    //更新单个设备
                    temp = DeviceDbManager.getInstance(getContext()).findDeviceInRoom(this.roomSerialNo, deviceSerialNo);
                    if(temp == null){
                        //说明该设备被删除了
                        ((HomeActivity) getAttachActivity()).dismissDeviceView();
                    }
                }
                break;
            case 1:
                if (isFavourite) {
                    temp = DeviceDbManager.getInstance(getContext()).getEnabledFavouriteDevice(deviceSerialNo);
                    if(temp == null){
                        ((HomeActivity) getAttachActivity()).dismissDeviceView();
                    }
                }
                break;
            case 2:
                if ("00000000-0000-0000-0000-000000000000".equals(roomSerialNo)) {
                    temp = DeviceDbManager.getInstance(getContext()).getDeviceOrNull(deviceSerialNo);
                    if(temp == null){
                        ((HomeActivity) getAttachActivity()).dismissDeviceView();
                    }
                }
                break;
            default:
                break;
        }
        if (temp != null) {
            adapter.updateDevice(temp);
        }
    }

    /**
     * When isAll is set, every page reloads. Otherwise the same per-type filter as updateDevice
     * decides whether to rebuild the whole list through initData, and pages of any other type
     * ignore the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDeviceEvent(RefreshDeviceEvent event) {
        if (!event.isAll) {
            if (type == 0) {
                if (!roomSerialNo.equals(event.roomSerialNo)) {
                    return;
                }
            } else if (type == 1) {
                if (!event.isFavourite) {
                    return;
                }
            } else if (type == 2) {
                if (!"00000000-0000-0000-0000-000000000000".equals(event.roomSerialNo)) {
                    return;
                }
            } else {
                return;
            }
        }
        Log.i("jwen", "onRefreshDeviceEvent");
        initData();
    }

    /**
     * Runs on the IO thread inside initData and picks the device query by type.
     */
    private List<DeviceBean> queryDevices() {
        List<DeviceBean> devices = null;
        switch (type) {
            case 0:
                devices = DeviceDbManager.getInstance(getContext()).queryHomePageRoomDevices(roomSerialNo);
                break;
            case 1:
                devices = DeviceDbManager.getInstance(getContext()).queryFavouriteHomeDevices();
                break;
            case 2:
                devices = DeviceDbManager.getInstance(getContext()).queryLinkedHomeDevices();
                break;
        }
        Log.i("jwen", "devices:" + devices.size());
        return devices;
    }

    /**
     * Filters in the same way as onRefreshDeviceEvent, except that for type 2 the fixed serial is
     * compared with this fragment's own roomSerialNo rather than the event's. Only the scene row
     * is refreshed, not the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSceneEvent(RefreshSceneEvent event) {
        if (!event.isAll) {
            if (type == 0) {
                if (!roomSerialNo.equals(event.roomSerialNo)) {
                    return;
                }
            } else if (type == 1) {
                if (!event.isFavourite) {
                    return;
                }
            } else if (type == 2) {
                if (!"00000000-0000-0000-0000-000000000000".equals(roomSerialNo)) {
                    return;
                }
            } else {
                return;
            }
        }
        Log.i("jwen", "onRefreshSceneEvent");
        //通过 payload 只刷新顶部场景项，避免刷新所有 item
        Map<Integer, Object> map = new HashMap<>();
        map.put(DeviceListAdapter.TYPE_DEVICE, null);
        // Position 0 is the scene holder entry that initData always puts first.
        adapter.notifyItemChanged(0, map);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in initView; without it the EventBus would keep calling a fragment
        // whose view is gone.
        EventBus.getDefault().unregister(this);
    }
}
