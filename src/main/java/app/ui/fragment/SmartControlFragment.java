/*
 * Shows the non-slave controllers as pages of a ViewPager2 and, for the page in view, lists that
 * controller's slave devices grouped by category in a side RecyclerView. initData reads the
 * controllers from the local database on an io thread and hands them to the pager on the main
 * thread. Both that callback and the page callback call updateCategories, which reads the slaves
 * of the host at the pager's current item and regroups them. The pager's inner RecyclerView gets a
 * 90 dp padding on one side at the edge pages so a neighbouring page peeks in. A
 * RefreshControllerEvent reloads the data.
 */
package app.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.veltaren.api.entity.ControllerBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.action.StatusAction;
import com.veltaren.phone.action.StatusActionHelper;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseFragment;
import com.hjq.toast.ToastUtils;
import app.ui.adapter.ControllerAdapter;
import app.ui.adapter.ControllerSortAdapter;
import app.device.text.DeviceStatusFormatter;
import app.db.manager.ControllerDbManager;
import com.veltaren.phone.event.RefreshControllerEvent;
import com.veltaren.phone.ui.activity.AddDevice1Activity;
import com.veltaren.phone.ui.activity.ControllerSettingActivity;
import com.veltaren.phone.widget.StatusLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc   : 智能控制 Fragment
 */
public final class SmartControlFragment extends BaseFragment<AppActivity> implements OnRefreshLoadMoreListener, StatusAction {
    /**
     * Pixel offset from the previous onPageScrolled call. It is compared with the new offset to
     * tell the scroll direction, and it is updated on each call while there is more than one page.
     */
    private int lastPositionOffset;
    private StatusLayout statusLayout;
    private ViewPager2 viewPager;
    private RecyclerView categoryRecycler;
    private ControllerAdapter controllerAdapter;
    private ControllerSortAdapter categoryAdapter;
    /**
     * Builds the fragment with an empty argument bundle; this class reads no arguments.
     */
    public static SmartControlFragment newInstance() {
        SmartControlFragment fragment = new SmartControlFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_smart_control;
    }

    @Override
    public void initView() {
        // Registered here and unregistered in onDestroyView, so events reach the fragment only
        // while its view exists.
        EventBus.getDefault().register(this);
        statusLayout = findViewById(R.id.status_layout);
        viewPager = findViewById(R.id.controller_view_pager);
        categoryRecycler = findViewById(R.id.category_recycler_view);
        controllerAdapter = new ControllerAdapter(getContext());
        viewPager.setAdapter(controllerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("jdoe","onPageScrolled:" + "position:" + position + " positionOffset:" + positionOffset + " positionOffsetPixels:" + positionOffsetPixels);
                int totalCount = controllerAdapter.getItemCount();
                Log.i("jdoe","totalCount:" + totalCount);
                // 多于一页时才需要调整缩进
                if (totalCount > 1) {
                    // 判断当前滚动方位，并且判断是否处于可以越过当前页的偏移位置
                    boolean scrollLeft = false, scrollRight = false;
                    // Half of this width is the threshold for guessing direction. With the pager
                    // 1000 px wide and dp_128 at 300 px, offsetWidth is 700, so a first offset of
                    // 200 px counts as moving toward the next page (scrollRight) and one of 400 px
                    // as moving back (scrollLeft).
                    int offsetWidth = viewPager.getWidth() - getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_128);
                    // A zero last offset with a positive new one means the scroll started from
                    // rest or after a fling, so only the offset is used to guess. An offset of
                    // exactly half sets neither flag.
                    if (lastPositionOffset == 0 && positionOffsetPixels > 0) {
                        // 这种情况属于快速滑动或者刚进入，无法确定是向左还是向右，两者情况都要判断
                        if (positionOffsetPixels < offsetWidth / 2f) {
                            scrollRight = true;
                        } else if (positionOffsetPixels > offsetWidth / 2f){
                            scrollLeft = true;
                        }
                    } else if (lastPositionOffset < positionOffsetPixels) {
                        // 这种情况属于普通的左滑
                        scrollRight = true;
                    } else if (lastPositionOffset > positionOffsetPixels) {
                        // 这种情况属于普通的右滑
                        scrollLeft = true;
                    }
                    // Stored before the padding step, so the next callback compares against this
                    // frame.
                    lastPositionOffset = positionOffsetPixels;

                    // 滚动到倒数第二页或首页时，按滚动方向修改左右缩进
                    if (scrollRight && position == totalCount - 2){
                        // 右边（下一个）
                        setPadding(getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_90), 0);
                    } else if (scrollLeft && position == 0) {
                        // 左边（上一个）
                        setPadding(0, getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_90));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("jdoe","onPageSelected:" + position);
                // updateCategories reads the pager's current item rather than this position
                // argument.
                updateCategories();
                controllerAdapter.setSelectedPosition(position);
                // A single controller needs no peek, so padding is cleared. The last page pads
                // left and the first pads right, and a middle page keeps whatever padding was set
                // while scrolling.
                if (controllerAdapter.getData() != null && controllerAdapter.getData().size() == 1) {
                    setPadding(0, 0);
                } else if (position == controllerAdapter.getItemCount() - 1) {
                    setPadding(getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_90), 0);
                } else if (position == 0) {
                    setPadding(0, getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_90));
                }
            }
        });
        controllerAdapter.setOnChildClickListener(R.id.btn_setting, new BaseAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(RecyclerView recyclerView, View view, int position) {
                // The position indexes the adapter's list, which is the same list the pager pages
                // through.
                ControllerBean controller = controllerAdapter.getData().get(position);
                ControllerSettingActivity.start(getContext(), controller.getControllerSerialNo());
            }
        });
        controllerAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                // Moving to another page this way goes through onPageSelected, just as a swipe
                // does.
                viewPager.setCurrentItem(position);
            }
        });
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryAdapter = new ControllerSortAdapter(getContext());
        categoryRecycler.setAdapter(categoryAdapter);
        // Starts in the content state; initData switches to the no-device state when the load
        // returns nothing.
        showContent();
    }

    private void setPadding(int left, int right) {
        // ViewPager2 holds its pages in an internal RecyclerView as its first child, so the
        // padding goes on that view and not on the pager.
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        recyclerView.setPadding(left, 0, right, 0);
        // 有左右缩进时关闭 clipToPadding，显示相邻页的预览
        if (left > 0 || right > 0) {
            recyclerView.setClipToPadding(false);
        } else {
            recyclerView.setClipToPadding(true);
        }
    }

    @Override
    public void initData() {
        Observable.create(new ObservableOnSubscribe<List<ControllerBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ControllerBean>> emitter) throws Exception {
                // Read from the database on the io thread. Exactly one value is emitted, and
                // onComplete is never called.
                List<ControllerBean> data = ControllerDbManager.getInstance(getContext()).getNonSlaves();
                emitter.onNext(data);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ControllerBean>>() {
            @Override
            public void accept(List<ControllerBean> data) throws Exception {
                // A null or empty list shows the no-device state, whose button opens the
                // add-device screen. Any other list shows the content. The
                // adapter receives the list in both cases.
                if (data == null || data.size() == 0) {
                    showNoDeviceState();
                } else {
                    showContent();
                }
                controllerAdapter.setData(data);
                // The pager may keep its page without selecting it again, so the categories are
                // rebuilt here for the host that now stands at it.
                updateCategories();
                // Same padding rules as onPageSelected, applied to the page the pager keeps after
                // the new list is set.
                if (data != null && data.size() == 1) {
                    setPadding(0, 0);
                } else if (viewPager.getCurrentItem() == controllerAdapter.getItemCount() - 1) {
                    setPadding(getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_90), 0);
                } else if (viewPager.getCurrentItem() == 0) {
                    setPadding(0, getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_90));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed database read only shows a toast; the status layout keeps the state it
                // had.
                ToastUtils.show(R.string.load_area_data_failed);
            }
        });
    }

    private void showNoDeviceState() {
        // The button opens AddDevice1Activity so the user can add a controller.
        showEmptyView(R.attr.img_emptystate_nodevice, R.string.no_device, R.string.add, new StatusLayout.ButtonClickListener() {
            @Override
            public void onButtonClick(StatusLayout statusLayout) {
                Intent intent = new Intent(getContext(), AddDevice1Activity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Required by OnRefreshLoadMoreListener; refresh and load-more do nothing here.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }

    private void updateCategories() {
        Log.i("jdoe","getCurrentItem:" + viewPager.getCurrentItem());
        // With no controllers there is no host to group by, so the category list is left
        // unchanged.
        if (controllerAdapter.getData() == null || controllerAdapter.getData().size() == 0){
            return;
        }
        // The pager's current item indexes the controller list. The host needs a serial number for
        // its slaves to be looked up.
        ControllerBean host = controllerAdapter.getData().get(viewPager.getCurrentItem());
        if (host != null && !TextUtils.isEmpty(host.getControllerSerialNo())) {
            // The slaves of this host are read synchronously, on the caller's thread.
            List<ControllerBean> data = ControllerDbManager.getInstance(getContext()).getSlaves(host.getControllerSerialNo());
            // 构建 类型列表
            List<Map<String,SparseArray<List<ControllerBean>>>> categoryList = new ArrayList<>();
            // One single-key map per category name, in DEVICE_CATEGORY_NAMES order, each starting
            // with a null value. This list order is the order in which categories are shown.
            for (int i = 0; i < DeviceStatusFormatter.DEVICE_CATEGORY_NAMES.length; i++) {
                Map<String,SparseArray<List<ControllerBean>>> map = new HashMap<>();
                map.put(DeviceStatusFormatter.DEVICE_CATEGORY_NAMES[i],null);
                categoryList.add(map);
            }
            // 整理 类型列表
            for(ControllerBean slave : data) {
                // Maps the slave's product model to a category name, which is then matched against
                // the map keys.
                String type = DeviceStatusFormatter.getCategoryNameByModel(slave.getProductModel());
                Map<String,SparseArray<List<ControllerBean>>> categoryPair = null;
                SparseArray<List<ControllerBean>> details = null;
                for(Map<String,SparseArray<List<ControllerBean>>> map : categoryList) {
                    if (map.keySet().contains(type)){
                        categoryPair = map;
                        details = map.get(type);
                        break;
                    }
                }
                // First slave of a category: create the bucket pair, with key 0 for enabled slaves
                // and key 1 for disabled ones.
                if (details == null) {
                    details = new SparseArray<>();
                    details.put(0,new ArrayList<>());
                    details.put(1,new ArrayList<>());
                    categoryPair.put(type, details);
                }
                // For example, two enabled slaves and one disabled slave of the same category
                // leave two entries under key 0 and one under key 1.
                if (slave.isIsDisable()) {
                    details.get(1).add(slave);
                }else {
                    details.get(0).add(slave);
                }
            }
            // Categories that got no slave still hold null and are dropped, so only categories
            // with at least one slave reach the adapter. Each map has one key, so remove runs at
            // most once per map.
            Iterator<Map<String,SparseArray<List<ControllerBean>>>> it = categoryList.iterator();
            while(it.hasNext()) {
                Map<String,SparseArray<List<ControllerBean>>> map = it.next();
                for (String key : map.keySet()) {
                    if (map.get(key) == null) {
                        it.remove();
                    }
                }
            }
            Log.i("jdoe","categoryList size:" + categoryList.size());

            // Posted to the category view's message queue, so the adapter gets the list later on
            // the main thread.
            categoryRecycler.post(() -> categoryAdapter.setData(categoryList));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshControllerEvent(RefreshControllerEvent event) {
        // The reload runs asynchronously, so the setCurrentItem below still works on the old list.
        initData();
        // Re-select the current page without animation. The reload rebuilds the categories when
        // its data arrives.
        viewPager.setCurrentItem(viewPager.getCurrentItem(), false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public StatusLayout getStatusLayout() {
        // StatusActionHelper uses this to find the status view for each show call below.
        return statusLayout;
    }

    @Override
    public void showToast(int layoutId) {
        // Every StatusAction method below delegates to StatusActionHelper, passing this fragment.
        StatusActionHelper.showToast(this,layoutId);
    }

    @Override
    public void showContent() {
        StatusActionHelper.showContent(this);
    }

    @Override
    public void showStatusView(int imageId, int textId, int buttonText, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showStatusView(this,imageId,textId,buttonText,buttonClickListener);
    }

    @Override
    public void showCustomEmptyView(Drawable icon, CharSequence text, CharSequence buttonText, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showCustomEmptyView(this,icon,text,buttonText,buttonClickListener);
    }

    @Override
    public void showEmptyView(int imageId, int textId, int buttonText, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showEmptyView(this,imageId,textId,buttonText,buttonClickListener);
    }

    @Override
    public void showRetryView(int imageId, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showRetryView(this,imageId,buttonClickListener);
    }

    @Override
    public void showErrorView(int imageId, int textId, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showErrorView(this,imageId,textId,buttonClickListener);
    }

    @Override
    public void showLoading() {
        StatusActionHelper.showLoading(this);
    }
}
