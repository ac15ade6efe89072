/*
 * Drives the home screen: a header with the house name and optional weather, an optional
 * horizontal floor strip, a room tab indicator, and a ViewPager holding one sub-page per room.
 * loadHomeData reads floors and rooms from the local database managers, adds the virtual
 * "favourite" and "common" entries, and then rebuildRoomPages reuses or creates the sub-fragments
 * and restores the room last selected for the current floor from selectedRoomByFloor. The
 * AppBarLayout offset listener blends colours, corner radii, background alpha and status-bar
 * padding as the header collapses, and pushes an offset to visible sub-pages when floors exist.
 * EventBus subscriptions, registered in initView and unregistered in onDestroyView, trigger
 * reloads of the room data or the header.
 */
package app.ui.fragment;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.api.entity.WeatherInfoBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.WeatherIconBean;
import com.veltaren.phone.event.RefreshFloorRoomEvent;
import com.veltaren.phone.event.RefreshHomeDeviceSortSettingEvent;
import com.veltaren.phone.event.RefreshHomeWeatherSettingEvent;
import com.veltaren.phone.event.UpdateFavouriteEvent;
import com.veltaren.phone.scan.ScanCodeActivity;
import com.veltaren.phone.ui.activity.AddDevice1Activity;
import com.veltaren.phone.ui.activity.EditLinkageActivity;
import com.veltaren.phone.ui.activity.EditSceneActivityNew;
import com.veltaren.phone.ui.activity.HomeActivity;
import com.veltaren.phone.ui.activity.MessageCenterActivity;
import com.veltaren.phone.ui.dialog.AttachListDialog;
import com.veltaren.phone.ui.dialog.OptionDialog;
import com.veltaren.phone.ui.fragment.HomeSubFragment;
import com.veltaren.phone.widget.ViewPagerScrollIndicator;

import app.db.manager.DeviceDbManager;
import app.db.manager.FloorDBManager;
import app.db.manager.RoomDBManager;
import app.db.manager.SceneDBManager;
import app.scene.support.WeatherIconLoader;
import app.ui.adapter.FloorSelectAdapter;
import app.ui.adapter.RoomListAdapter;
import app.ui.adapter.RoomPagerAdapter;
import com.veltaren.phone.base.AppFragment;
import com.hjq.http.listener.HttpCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.base.BaseAdapter;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.ThreadMode;

/**
 *
 *    desc   : 主页页面
 */
public final class HomeFragment extends AppFragment<HomeActivity>  {

    /** 当前的楼层 */
    private int currentFloorIndex = 0;
    /** 当前的房间 */
    private HashMap<String, String> selectedRoomByFloor = new HashMap<>();

    /**
     * Header background view; the offset listener fades its drawable alpha from 255 when expanded
     * to 0 when collapsed.
     */
    private View topBgView;
    private View topRoundView;
    /**
     * Cached once in initView and then changed in place by setAlpha on every app bar offset
     * change.
     */
    private Drawable topBgDrawable;
    private Drawable topRoundBackground;
    /**
     * The offset listener writes height into these params directly: tabBarHeight when expanded,
     * tabBarHeight plus up to statusBarHeight while collapsing.
     */
    private ViewGroup.LayoutParams topRoundLayoutParams;

    /**
     * Becomes the full top padding of the tab bar container once the app bar is completely
     * collapsed, so the tabs sit below the status bar.
     */
    private int statusBarHeight;
    private AppBarLayout appBarLayout;
    private TextView houseNameView;
    private TextView districtView;
    private TextView temperatureView;
    private ImageView weatherIconView;
    /** tab bar滚动容器 */
    private View tabBarScrollView;
    /** 占位view */
    private View tabBarHolderView;
    /** 切换tab指示器 */
    private ViewPagerScrollIndicator tabBarIndicator;
    /**
     * Opens the room list popup; rebuildRoomPages shows it only when there are more than six room
     * titles, and its icon switches between black and white theme variants.
     */
    private ImageView moreButton;
    private View addButton;
    /** tab bar的下方的分割线 */
    private View roomBottomLine;
    /**
     * Horizontal floor strip; made visible only when the current house has real floors.
     */
    private RecyclerView floorRecyclerView;
    private ViewPager viewPager;
    /**
     * Created once in initView with the child fragment manager; each rebuild hands it a new
     * fragment list instead of making a new adapter.
     */
    private RoomPagerAdapter roomPagerAdapter;

    /**
     * One entry per pager page, in the same order as roomTitles and roomFragments; never
     * reassigned, only cleared and refilled, so other holders of this list see the changes.
     */
    private List<RoomBean> rooms = new ArrayList<>();
    /** 我的最爱的虚拟楼层 */
    private FloorBean favouriteFloor;
    /** 公共的虚拟楼层 */
    private FloorBean commonFloor;

    /**
     * Interpolates packed ARGB colours by collapse progress in the offset listener.
     */
    private ArgbEvaluator colorEvaluator;
    /** tablayout替换的颜色 */
    private int tabBarColor;
    /**
     * Tab bar colour when fully collapsed with floors; the expanded colour is tabBarColor.
     */
    private int shapeSolidColor;
    /** 圆角的半径 */
    private int cornerRadius;
    /** tab的高度 */
    private int tabBarHeight;
    private int secondaryTint;
    /** 房间的背景 */
    private Drawable tabBarBackground;
    /** viewpager的背景 */
    private Drawable pagerBackground;
    /**
     * Icon chosen by the latest offset state and applied to moreButton on every offset change.
     */
    private Drawable moreIconDrawable;
    /**
     * Tab text colours; loadHomeData sets them from the floor mode and expansion state, and the
     * offset listener blends them when there are no floors.
     */
    private int unselectedTextColor;
    private int selectedTextColor;

    /**
     * Scroll state of the floor strip, saved whenever its scroll state changes and restored by
     * loadHomeData so a reload keeps the strip where the user left it.
     */
    private int floorTabScrollOffset;
    private int floorTabScrollPosition;

    /**
     * True when the current floor is the virtual favourite or common entry: one page, hidden tabs,
     * no top-margin dispatch and no bottom divider.
     */
    private boolean roomOnlyMode;
    /** 是否有楼层 */
    private boolean hasFloors;
    /**
     * Titles for the virtual favourite and common entries, read once from string resources in
     * initView.
     */
    private String favouriteTitle;
    private String commonTitle;
    /** 楼层的适配器 */
    private FloorSelectAdapter floorAdapter;
    /**
     * Real floors of the current house from the database; may be null or empty, which makes
     * hasFloors false.
     */
    private List<FloorBean> floors = new ArrayList<>();
    /**
     * Selected entry in the floor strip, possibly a virtual one; loadHomeData relocates it by
     * serial number after a reload.
     */
    private FloorBean currentFloor;

    /**
     * Tab titles, filled in step with roomFragments by rebuildRoomPages.
     */
    private List<String> roomTitles = new ArrayList<>();

    /** 当前的fragment */
    private List<Fragment> roomFragments = new ArrayList<>();
    /**
     * Built on first use and reused for every later display.
     */
    private AttachListDialog roomListDialog;
    private OptionDialog optionDialog;

    /**
     * Time of the last loadWeather call, used with the 5000 ms interval to throttle weather
     * requests.
     */
    private long lastWeatherRequestTime;
    /** 天气刷新的时间 */
    private int weatherRefreshIntervalMs = 5000;
    /**
     * Created lazily on the first scan request and reused afterwards.
     */
    private XXPermissions permissionRequester;
    /**
     * Last app bar offset seen; -1 means none yet, and both -1 and 0 are treated as the expanded
     * state for colours and the status bar.
     */
    private int lastAppBarOffset = -1;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment;
    }

    /**
     * Binds views, caches theme colours, drawables and dimensions, installs scroll and page
     * listeners, sets up the pager adapter, loads the home data and only then attaches the app bar
     * offset listener.
     */
    @Override
    public void initView() {
        // Registers the @Subscribe handlers below; the matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);
        Log.i("homevv", "HomeFragment initView");
        topBgView = findViewById(R.id.top_bg);
        topRoundView = findViewById(R.id.top_round_view);
        appBarLayout = findViewById(R.id.app_bar);
        houseNameView = findViewById(R.id.tv_house_name);
        districtView = findViewById(R.id.tv_district);
        temperatureView = findViewById(R.id.tv_temperature);
        weatherIconView = findViewById(R.id.iv_weather);
        tabBarScrollView = findViewById(R.id.tab_bar_scroll_view);
        tabBarHolderView = findViewById(R.id.tab_bar_holder_view);
        tabBarIndicator = findViewById(R.id.tab_bar);
        moreButton = findViewById(R.id.btn_tab_more);
        addButton = findViewById(R.id.btn_add);
        roomBottomLine = findViewById(R.id.room_bottom_line);
        floorRecyclerView = findViewById(R.id.rv_floor);
        viewPager = findViewById(R.id.vp_home_pager);

        setOnClickListener(R.id.btn_message, R.id.btn_add, R.id.btn_tab_more);
        // Status bar height in pixels, later used as the collapsed tab bar padding.
        statusBarHeight = ImmersionBar.getStatusBarHeight(getAttachActivity());
        secondaryTint = AppApplication.getInstance().getThemeColor(R.attr.secondaryColor5);
        // The backgrounds and layout params are cached so the offset listener can change them in
        // place without looking them up again.
        topBgDrawable = topBgView.getBackground();
        topRoundBackground = topRoundView.getBackground();
        topRoundLayoutParams = topRoundView.getLayoutParams();
        shapeSolidColor = AppApplication.getInstance().getThemeColor(R.attr.shapeSolidColor);
        tabBarColor = AppApplication.getInstance().getThemeColor( R.attr.secondaryColor3);
        // Corner radius (16dp) for the rounded top edges and tab bar height (64dp), both converted
        // to pixels.
        cornerRadius = getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_16);
        tabBarHeight = getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_64);
        colorEvaluator = new ArgbEvaluator();
        favouriteTitle = this.getString(R.string.commonly_used);
        commonTitle = this.getString(R.string.common);

        // Records the first visible floor tab and its left edge each time the strip's scroll state
        // changes, so loadHomeData can restore the scroll after a reload.
        floorRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Child 0 is the leftmost laid-out item; its left edge can be negative when it is
                // partly scrolled off, and scrollToPositionWithOffset later reuses that exact
                // offset.
                View firstView = floorRecyclerView.getLayoutManager().getChildAt(0);
                if (firstView != null) {
                    // 记录当前第一个可见项的位置和偏移
                    floorTabScrollOffset = firstView.getLeft();
                    floorTabScrollPosition = floorRecyclerView.getLayoutManager().getPosition(firstView);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }
        });
        // Hides the activity's device menu while paging and remembers the selected room per floor.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                ((HomeActivity)getAttachActivity()).hideDeviceMenu();
            }

            // Stores the selected room's serial number under the current floor key so
            // rebuildRoomPages can select it again later.
            @Override
            public void onPageSelected(int i) {
                // 保存房间id
                String selectedRoomId;
                // The pager can hold more pages than rooms (a single placeholder page when rooms
                // is empty), so such an index is stored as an empty string.
                if (i < rooms.size()) {
                    selectedRoomId = rooms.get(i).getRoomSerialNo();
                } else {
                    selectedRoomId = "";
                }
                // "no_floor" is the key used when no floor is selected; rebuildRoomPages reads the
                // same key when the house has no floors.
                String floorId;
                if (currentFloor != null) {
                    floorId = currentFloor.getFloorSerialNo();
                } else {
                    floorId = "no_floor";
                }
                selectedRoomByFloor.put(floorId, selectedRoomId);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Uses the child fragment manager so the room pages belong to this fragment; it starts
        // with no fragments until rebuildRoomPages supplies them.
        roomPagerAdapter = new RoomPagerAdapter(getChildFragmentManager(), 1, null);
        viewPager.setAdapter(roomPagerAdapter);
        // Loads the data before the offset listener is attached, so the first offset callback
        // already sees the final hasFloors and backgrounds.
        loadHomeData();

        appBarLayout.addOnOffsetChangedListener(offsetChangedListener);

    }

    /**
     * Rebuilds the whole tab and page model from the database for the current house, in either
     * floor mode or flat mode, and ends by rebuilding the pages.
     */
    private void loadHomeData() {
        // 先显示一下
        setTabBarVisible(true);
        // Tabs are made visible first, so with no current house the view is left with visible tabs
        // and its previous pages.
        if (AppApplication.getInstance().getCurrentHouse() == null) {
            // 当前的房屋为空
            return;
        }
        // 加载楼层
        floors = FloorDBManager.getInstance(getContext()).getFloorsByHouse(AppApplication.getInstance().getCurrentHouse().getHouseSerialNo());
        // Real floors decide the layout: with floors there is a floor strip plus rooms of one
        // floor; without floors all rooms of the house sit in a single tab row.
        hasFloors = floors != null && floors.size() > 0;

        // Must run before the floor list or room list is built, because both test favouriteFloor.
        updateFavouriteFloor();

        // A fresh virtual "common" entry is made on every load; matching by serial number keeps
        // selection stable across these new instances.
        commonFloor = new FloorBean();
        commonFloor.setFloorSerialNo("common");
        commonFloor.setFloorName(commonTitle);

        if (hasFloors) {
            // 有自定义楼层
            unselectedTextColor = AppApplication.getInstance().getThemeColor(R.attr.textColor2);
            // With floors the tab bar keeps dark text on a rounded secondary background, and the
            // pager below uses the flat tab colour.
            selectedTextColor = AppApplication.getInstance().getThemeColor(R.attr.textColor1);
             floorRecyclerView.setVisibility(View.VISIBLE);
            tabBarScrollView.setBackgroundResource(R.drawable.top_round_16dp_secondary_color3);
            viewPager.setBackgroundColor(tabBarColor);

            // The adapter and its click listener are created once; a click selects the floor,
            // scrolls the strip, reloads that floor's rooms and rebuilds the pages.
            if (floorAdapter == null) {
                floorAdapter = new FloorSelectAdapter(getContext());
                floorAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                        currentFloorIndex = position;
                        smoothScrollFloorTabs(position);
                        FloorBean floor = floorAdapter.getData().get(position);
                        currentFloor = floor;
                        loadRoomsOfCurrentFloor();
                        rebuildRoomPages();
                    }
                });
            }
            // Strip order is favourite (if present), the real floors in database order, then
            // common; for example two floors plus favourite give four entries at indices 0 to 3.
            List<FloorBean> floorList = new ArrayList<>();
            if (favouriteFloor != null) {
                // 如果要显示我的最爱
                floorList.add(favouriteFloor);
            }
            for (int i = 0; i < floors.size(); i++) {
                FloorBean floor = floors.get(i);
                floorList.add(floor);
            }
            floorList.add(commonFloor);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            floorRecyclerView.setAdapter(floorAdapter);
            floorRecyclerView.setLayoutManager(layoutManager);
            floorAdapter.setData(floorList);
            // Always true, since common is always appended.
            if (floorList.size() > 0) {
                // 楼层的下标不超过最后一个楼层
                currentFloorIndex = floorList.size() <= currentFloorIndex?floorList.size() -1:currentFloorIndex;
                // 获取点击的楼层
                if (currentFloor != null) {
                    // Finding the previous floor by serial number overrides the clamped index, so
                    // the selection follows the floor when positions shift; for example removing
                    // favourite moves every real floor one index to the left.
                    for (int i = 0; i < floorList.size(); i++) {
                        if (floorList.get(i).getFloorSerialNo().equals(currentFloor.getFloorSerialNo())) {
                            currentFloorIndex = i;
                            break;
                        }
                    }
                }
                // Example of the clamp above: with a stored index of 5 and four entries, 4 <= 5 so
                // the index becomes 3, the last entry.
                currentFloor = floorList.get(currentFloorIndex);
                // 设置选中的楼层
                floorAdapter.setSelectedFloorSilently(currentFloor);
                // Clamped the same way so a restored scroll position never points past the last
                // floor tab.
                floorTabScrollPosition = floorList.size() <= floorTabScrollPosition?floorList.size() -1:floorTabScrollPosition;
                layoutManager.scrollToPositionWithOffset(floorTabScrollPosition,floorTabScrollOffset);
                // Fills rooms for the selected floor; rebuildRoomPages at the end of this method
                // turns them into pages.
                loadRoomsOfCurrentFloor();
            }
            // Black icon here because the floor layout keeps a light tab background.
            moreButton.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_home_roomlist_black));
        } else {
            // 没有自定义楼层
            if (lastAppBarOffset == 0 || lastAppBarOffset == -1) {
                // Without floors the tabs sit on the header background, so expanded (or not yet
                // scrolled) uses the light text pair and collapsed uses the dark pair.
                unselectedTextColor = AppApplication.getInstance().getThemeColor(R.attr.alpha99TextColor4);
                selectedTextColor = AppApplication.getInstance().getThemeColor( R.attr.textColor4);
            } else {
                unselectedTextColor = AppApplication.getInstance().getThemeColor(R.attr.textColor2);
                selectedTextColor = AppApplication.getInstance().getThemeColor(R.attr.textColor1);
            }
            // In flat mode the rounded top moves from the tab bar to the pager, and the tab bar
            // becomes transparent.
            floorRecyclerView.setVisibility(View.GONE);
            tabBarScrollView.setBackgroundColor(Color.TRANSPARENT);
            viewPager.setBackgroundResource(R.drawable.top_round_16dp_secondary_color3);
            // 设置floor的数据为空
            if (floorAdapter != null) {
                // Clears any strip left from a previous floor-mode load.
                floorAdapter.setData(null);
            }
            // 获取房屋的所有房间
            List<RoomBean> houseRooms = RoomDBManager.getInstance(getContext())
                    .getRoomsByHouse(AppApplication.getInstance().getCurrentHouse().getHouseSerialNo());
            // Flat page list: a virtual favourite room first when favourites exist, every room of
            // the house, then a virtual common room; for example three rooms plus favourite give
            // five pages.
            rooms.clear();
            if (favouriteFloor != null) {
                // 如果要显示我的最爱
                RoomBean favouriteRoom = new RoomBean();
                favouriteRoom.setRoomSerialNo("favourite");
                favouriteRoom.setRoomName(favouriteFloor.getFloorName());
                rooms.add(favouriteRoom);
            }
            rooms.addAll(houseRooms);
            RoomBean common = new RoomBean();
            common.setRoomSerialNo("common");
            common.setRoomName(commonTitle);
            rooms.add(common);
            // White icon because the expanded flat layout shows it over the header background.
            moreButton.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_home_roomlist_white));
        }
        tabBarIndicator.setUnselectedTextColor(unselectedTextColor);
        tabBarIndicator.setSelectedTexColor(selectedTextColor);
        // Re-read after the background changes above so the offset listener changes the drawables
        // that are currently shown.
        tabBarBackground = tabBarScrollView.getBackground();
        pagerBackground = viewPager.getBackground();
        moreIconDrawable = moreButton.getDrawable();

        // Binds the indicator to the pager again after each reload.
        tabBarIndicator.setupViewpager(viewPager);
        roomBottomLine.setVisibility(View.GONE);
        // Pages must be rebuilt last, after rooms, colours and backgrounds are final.
        rebuildRoomPages();
    }

    /**
     *  控制Tab indicator和占位view的展示和隐藏
     */
    private void setTabBarVisible(boolean isSHow) {
        // The holder view takes the tab row's place while the indicator and more button are
        // hidden, as for the single-page favourite and common floors.
        if (isSHow) {
            tabBarIndicator.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            tabBarHolderView.setVisibility(View.GONE);
        } else {
            tabBarIndicator.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            tabBarHolderView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only resets the selection state; the next loadHomeData then falls back to index 0, the first
     * strip entry, with no remembered room.
     */
    public void resetFloorSelection() {
        currentFloor = null;
        currentFloorIndex = 0;
        selectedRoomByFloor.clear(); // 简单清空
    }

    /**
     * Returns whatever background the pager has now: rounded in flat mode, a solid tab colour with
     * floors.
     */
    public Drawable getViewPagerBackground() {
        return viewPager.getBackground();
    }

    /**
     * Keeps one virtual favourite floor while any favourite device or scene exists and drops it
     * when both counts are zero; an existing instance is kept rather than recreated.
     */
    private void updateFavouriteFloor() {
        long deviceCount = DeviceDbManager.getInstance(getContext()).countFavouriteDevices();
        long sceneCount = SceneDBManager.getInstance(getContext()).countFavouriteScenes();

        if (deviceCount > 0  || sceneCount > 0) {
            if (favouriteFloor == null) {
                favouriteFloor = new FloorBean();
                favouriteFloor.setFloorSerialNo("favourite");
                favouriteFloor.setFloorName(favouriteTitle);
            }
        } else {
            favouriteFloor = null;
        }
    }

    /**
     * 加载选中楼层的房间
     */
    private void loadRoomsOfCurrentFloor() {
        // Requires currentFloor to be non-null; both callers set it just before.
        rooms.clear();
        // Virtual floors get exactly one page, named and keyed after the floor, and the tab row is
        // hidden.
        if ("favourite".equals(currentFloor.getFloorSerialNo()) || "common".equals(currentFloor.getFloorSerialNo())) {
            // 我的最爱或公共楼层，只有一个页面
            RoomBean room = new RoomBean();
            room.setRoomSerialNo(currentFloor.getFloorSerialNo());
            room.setRoomName(currentFloor.getFloorName());
            rooms.add(room);
            setTabBarVisible(false);
            roomOnlyMode = true;
        } else {
            // A real floor shows its rooms from the database as tabs; an empty result leaves rooms
            // empty and rebuildRoomPages adds a placeholder page.
            List<RoomBean> floorRooms = RoomDBManager.getInstance(getContext()).listRoomsByFloor(currentFloor.getFloorSerialNo());
            rooms.addAll(floorRooms);
            setTabBarVisible(true);
            roomOnlyMode = false;
        }
    }

    /**
     * Turns rooms into pager pages, reusing existing sub-fragments where possible, then restores
     * the remembered room and updates the more button.
     */
    private void rebuildRoomPages() {
        // The previous list is kept only as a pool to search for reusable fragments.
        List<Fragment> current = roomFragments;
        roomFragments = new ArrayList<>();
        roomTitles.clear();
        // 根据房间创建对应的子页面
        for (int i = 0; i < rooms.size(); i++) {
            RoomBean room = rooms.get(i);
            roomTitles.add(room.getRoomName());
            if ("favourite".equals(room.getRoomSerialNo())) {
                // Virtual pages are matched by type (1 for favourite, 2 for common) with no room
                // id; real rooms use type 0 and are matched by serial number.
                HomeSubFragment f = findRoomFragment(current, null, 1);
                if (f == null) {
                    f = HomeSubFragment.newInstance(null, 1);
                }
                roomFragments.add(f);
            } else if ("common".equals(room.getRoomSerialNo())) {
                HomeSubFragment f = findRoomFragment(current, null, 2);
                if (f == null) {
                    f = HomeSubFragment.newInstance(null, 2);
                }
                roomFragments.add(f);
            } else {
                HomeSubFragment f = findRoomFragment(current, room.getRoomSerialNo(), 0);
                if (f == null) {
                    f = HomeSubFragment.newInstance(room.getRoomSerialNo(), 0);
                }
                roomFragments.add(f);
            }
        }
        // A pager with no pages would leave nothing to show, so a single empty placeholder page is
        // used.
        if (roomFragments.size() == 0) {
            roomFragments.add(new EmptyRoomFragment());
        }
        // Reused fragments are already in the new list, so clearing the old pool only drops the
        // fragments that were not reused.
        current.clear();
        roomPagerAdapter.setFragments(roomFragments);
        roomPagerAdapter.notifyDataSetChanged();
        // Titles are set after the adapter update so tab positions match the page positions.
        tabBarIndicator.setTitleList(roomTitles);
        // 回显之前选中的房间
        int selectPosition = 0;

        // Looks up the remembered room id for the current floor key and picks its index; position
        // 0 is used when nothing matches.
        if (roomTitles.size() > 0) {
            // 有房间
            if (!hasFloors) {
                // 不分楼层
                // 把下标选中
                String selectRoomId = selectedRoomByFloor.get("no_floor");
                // Flat mode uses the "no_floor" key, the same one onPageSelected writes when no
                // floor is selected.
                for (int i = 0; i < rooms.size(); i++) {
                    // The null check skips rooms without a serial number before comparing ids.
                    if (rooms.get(i).getRoomSerialNo() != null &&  rooms.get(i).getRoomSerialNo().equals(selectRoomId)) {
                        // 当前房间是选中房间
                        selectPosition = i;
                        break;
                    }
                }
            } else {
                // Floor mode uses the floor's serial number as the key, so each floor remembers
                // its own room.
                if (currentFloor != null) {
                    String selectRoomId = selectedRoomByFloor.get(currentFloor.getFloorSerialNo());
                    for (int i = 0; i < rooms.size(); i++) {
                        if (rooms.get(i).getRoomSerialNo() != null && rooms.get(i).getRoomSerialNo().equals(selectRoomId)) {
                            // 当前房间是选中房间
                            selectPosition = i;
                            break;
                        }
                    }
                }
            }
        }
        // 默认选中第一个tab
        tabBarIndicator.selectTab(selectPosition);
        // This selection also triggers onPageSelected, which writes the chosen room id back into
        // selectedRoomByFloor.
        viewPager.setCurrentItem(selectPosition);
        // Six or fewer titles fit without the overflow list: 6 hides the button, 7 shows it.
        if (roomTitles.size() <= 6) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the first HomeSubFragment matching either by type when roomId is null or by serial
     * number otherwise; && binds tighter than ||, so a null roomId never compares serial numbers.
     */
    private HomeSubFragment findRoomFragment(List<Fragment> list, String roomId, int type) {
        for (Fragment fragment : list) {
            if (fragment instanceof HomeSubFragment) {
                HomeSubFragment sub = (HomeSubFragment) fragment;
                if (roomId == null && sub.getType() == type || roomId != null && roomId.equals(sub.getRoomSerialNo())) {
                    return sub;
                }
            }
        }
        return null;
    }

    /**
     * 给每个Fragment设置一个margin的下标
     */
    private void dispatchScrollOffsetToRooms() {
        // Single-page virtual floors keep their layout unchanged while the header collapses.
        if (roomOnlyMode) {
            return;
        }
        // Only pages that are attached and not hidden get the margin; the others are skipped.
        for  (Fragment f : roomFragments) {
            if (f != null && f instanceof HomeSubFragment && f.isAdded() && !f.isHidden()) {
               ((HomeSubFragment)f).applyTopMargin(roomScrollOffset);
            }
        }
    }

    /** 控制appBar滚动的变化 */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {

        @Override
        public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
            // The same offset can be reported repeatedly, and the early return skips redoing all
            // the drawable work.
            Log.i("homev", "currentAppBarVerticalOffset:" + lastAppBarOffset + "==verticalOffset:" + verticalOffset);

            if (lastAppBarOffset == verticalOffset) {
                return;
            }
            // The offset runs from 0 when expanded down to -total when collapsed; total is the
            // layout's full scroll range.
            float total = layout.getTotalScrollRange();
            lastAppBarOffset = verticalOffset;
            // Defaults that each of the three states below overwrites as needed.
            int roomColor = 0;

            float topRoundRadius = 0;
            int alpha = 0;
            int tabBarMarginTop = 0;

            ((HomeActivity) getAttachActivity()).hideDeviceMenu();

            // Three states follow: offset 0 is fully expanded, an absolute offset of at least
            // total is fully collapsed, and anything between blends by progress.
            Log.i("hmv", "verticalOffset:" + verticalOffset);
            // 偏移为0的时候，显示圆角
            if (verticalOffset == 0) {
                // 此时为开始的状态
                alpha = 255;
                // Expanded with floors: tab colour, no margin offset for the room pages, and a
                // black more icon.
                if (hasFloors) {
                    roomColor = tabBarColor;
                    roomScrollOffset = 0;
                    dispatchScrollOffsetToRooms();
                    moreIconDrawable = AppApplication.getInstance().getThemeDrawable(R.attr.icon_home_roomlist_black);
                } else {
                    // Expanded without floors: light text and a white icon over the header
                    // background.
                    unselectedTextColor = AppApplication.getInstance().getThemeColor(R.attr.alpha99TextColor4);
                    selectedTextColor = AppApplication.getInstance().getThemeColor( R.attr.textColor4);
                    moreIconDrawable = AppApplication.getInstance().getThemeDrawable(R.attr.icon_home_roomlist_white);
                }
                // Expanded state: no divider, no top padding, base tab height and full corner
                // radius.
                roomBottomLine.setVisibility(View.GONE);
                tabBarScrollView.setPadding(0, tabBarMarginTop, 0, 0);
                topRoundLayoutParams.height = tabBarHeight;
                topRoundRadius = cornerRadius;
                // Status bar font follows the expanded theme attribute, but only while this
                // fragment is visible.
                if (!isHidden()) {
                    getAttachActivity().getImmersionBar().statusBarDarkFont(AppApplication.getInstance().getThemeBoolean( R.attr.statusBarChangeIsDarkFont)).init();
                }
            } else if (Math.abs(verticalOffset) >= total) {
                // Fully collapsed: header background invisible, solid shape colour and full
                // cornerRadius margin for the pages when floors exist, dark text otherwise.
                alpha = 0;
                if (hasFloors) {
                    roomColor = shapeSolidColor;
                    roomScrollOffset = cornerRadius;
                    dispatchScrollOffsetToRooms();
                } else {
                    unselectedTextColor = AppApplication.getInstance().getThemeColor(R.attr.textColor2);
                    selectedTextColor = AppApplication.getInstance().getThemeColor( R.attr.textColor1);
                }
                // The icon is black whenever collapsed, in either mode.
                moreIconDrawable = AppApplication.getInstance().getThemeDrawable(R.attr.icon_home_roomlist_black);
                // The divider below the tabs appears only when real tabs are shown, not for
                // single-page virtual floors.
                if (!roomOnlyMode) {
                    roomBottomLine.setVisibility(View.VISIBLE);
                }
                topRoundRadius = 0;
                // Square corners, and the full status bar height as padding so the tabs sit below
                // the status bar.
                tabBarMarginTop = statusBarHeight;
                tabBarScrollView.setPadding(0, tabBarMarginTop, 0, 0);
                topRoundLayoutParams.height = tabBarHeight + tabBarMarginTop;
                // Collapsed status bar font follows a separate theme attribute from the expanded
                // one.
                if (!isHidden()) {
                    getAttachActivity().getImmersionBar().statusBarDarkFont(AppApplication.getInstance().getThemeBoolean( R.attr.statusBarIsDarkFont)).init();
                }
            } else {
                // 中间过程
                float progress = Math.abs(verticalOffset) / total;
                // Example: total 300 and offset -150 give progress 0.5, alpha (int)(255*0.5) =
                // 127, half the corner radius and half the status bar padding.
                alpha = (int) (255 * (1.0f - progress));
                if (hasFloors) {
                    // The tab colour moves from tabBarColor to shapeSolidColor and the page margin
                    // grows from 0 to cornerRadius by the same progress.
                    roomColor = (Integer) colorEvaluator.evaluate(progress, tabBarColor, shapeSolidColor);
                    roomScrollOffset = (int) (cornerRadius * progress);
                    dispatchScrollOffsetToRooms();
                } else {
                    // In flat mode the text colours blend from the light expanded pair to the dark
                    // collapsed pair.
                    unselectedTextColor = (Integer) colorEvaluator.evaluate(progress, AppApplication.getInstance().getThemeColor(R.attr.alpha99TextColor4), AppApplication.getInstance().getThemeColor( R.attr.textColor2));
                    selectedTextColor = (Integer) colorEvaluator.evaluate(progress, AppApplication.getInstance().getThemeColor(R.attr.textColor4), AppApplication.getInstance().getThemeColor( R.attr.textColor1));
                }
                topRoundRadius = cornerRadius * (1.0f - progress);
                tabBarMarginTop = (int) (statusBarHeight * progress);
                Log.i("hmv", "tabBarPaddingTop:" + tabBarMarginTop);
                roomBottomLine.setVisibility(View.GONE);
                // Padding and height are written only when the rounded padding value changes,
                // which avoids extra work on small scroll steps.
                if (tabBarScrollView.getPaddingTop() != tabBarMarginTop) {
                    tabBarScrollView.setPadding(0, tabBarMarginTop, 0, 0);
                    topRoundLayoutParams.height = tabBarHeight + tabBarMarginTop;
                }
            }
            // Fades both header backgrounds with the same alpha.
            topBgDrawable.setAlpha(alpha);
            topBgView.setBackground(topBgDrawable);
            topRoundBackground.setAlpha(alpha);

            // GradientDrawable takes eight radii as x and y pairs for top-left, top-right,
            // bottom-right and bottom-left, so only the two top corners are rounded here.
            if (topRoundBackground instanceof GradientDrawable) {
                GradientDrawable gd = (GradientDrawable) topRoundBackground;
                gd.setCornerRadii(new float[]{topRoundRadius, topRoundRadius, topRoundRadius, topRoundRadius
                        , 0, 0, 0, 0});
            }

            // Moves the rounded top view up with the app bar by the raw offset.
            topRoundView.setTranslationY(lastAppBarOffset);
            moreButton.setImageDrawable(moreIconDrawable);

            GradientDrawable roomGd = null;
            // The tab bar background gets the same top corners; it is a GradientDrawable only when
            // it was set from the rounded shape resource.
            if (tabBarBackground instanceof GradientDrawable) {
                roomGd = (GradientDrawable) tabBarBackground;
                roomGd.setCornerRadii(new float[]{topRoundRadius, topRoundRadius, topRoundRadius, topRoundRadius
                        , 0, 0, 0, 0});
            }
            if (hasFloors) {
                // With floors the tab colour changes only when real tabs are shown.
                if (!roomOnlyMode && roomGd != null) {
                    roomGd.setColor(roomColor);
                }
            } else {
                // In flat mode the blended text colours and the pager's rounded top follow the
                // offset instead.
                tabBarIndicator.updateTextColors(unselectedTextColor, selectedTextColor);
                if (pagerBackground instanceof GradientDrawable) {
                    GradientDrawable gd = (GradientDrawable) pagerBackground;
                    gd.setCornerRadii(new float[]{topRoundRadius, topRoundRadius, topRoundRadius, topRoundRadius
                            , 0, 0, 0, 0});
                }
            }
        }
    };

    /**
     * Top margin pushed to visible room pages: 0 when expanded up to cornerRadius when collapsed,
     * and only updated while floors exist.
     */
    private int roomScrollOffset;

    /**
     * Exposes the margin last computed by the offset listener.
     */
    public int getRoomScrollOffset() {
        return roomScrollOffset;
    }

    public boolean hasFloorTabs() {
        return hasFloors;
    }

    /**
     * Scrolls the strip to a neighbour of the clicked tab so it is revealed: one to the left when
     * the first visible item is at or right of i-1 (clamped at 0), otherwise one to the right
     * (clamped at the last item); for example first visible 3 and click 2 targets 1, first visible
     * 0 and click 4 targets 5.
     */
    private void smoothScrollFloorTabs(int i) {
        if (floorRecyclerView != null && floorAdapter != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) floorRecyclerView.getLayoutManager();
            int fistPosition = linearLayoutManager.findFirstVisibleItemPosition();
            if (fistPosition>=i-1){
                fistPosition = i-1;
                if (fistPosition<0){
                    fistPosition = 0;
                }
            }else {
                fistPosition = i+1;
                if (fistPosition>floorAdapter.getItemCount()-1){
                    fistPosition = floorAdapter.getItemCount()-1;
                }
            }
            floorRecyclerView.smoothScrollToPosition(fistPosition);
        }

    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFloorRoomEvent(RefreshFloorRoomEvent event) {
        // Any floor or room change reloads the whole model from the database.
        loadHomeData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddFavouriteEvent(UpdateFavouriteEvent event) {
        // A type 1 event reloads only while no favourite entry exists; a type 2 event recounts
        // favourites and reloads only if the favourite entry has just disappeared.
        if (event.type == 1 && favouriteFloor == null) {
            loadHomeData();
        } else if (event.type == 2 && favouriteFloor != null) {
            updateFavouriteFloor();
            if (favouriteFloor == null) {
                loadHomeData();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHomeWeatherSettingEvent(RefreshHomeWeatherSettingEvent event){
        Log.i("hmvhmvhmv","onRefreshHomeWeatherSettingEvent");
        // Reapplies the header settings, possibly showing or hiding the weather.
        updateHeaderInfo();
    }
    /**
     * Receives the sort event but currently takes no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHomeDeviceSortSettingEvent(RefreshHomeDeviceSortSettingEvent event){
        // 设备排序改变
    }

    private void updateHeaderInfo() {
        // With no current house the header keeps its previous content.
        if (AppApplication.getInstance().getCurrentHouse() == null) {
            // 当前的房屋为空
            return;
        }
        this.houseNameView.setText(AppApplication.getInstance().getCurrentHouse().getName());
        // Weather is loaded only when settings exist and environmental data is enabled; otherwise
        // the icon, district and temperature are hidden.
        if (AppApplication.getInstance().settings != null && AppApplication.getInstance().settings.getSetting().getInterfaceCustomization().isEnvironmentalData()) {
            loadWeather();
        } else {
            if (weatherIconView != null) {
                weatherIconView.setVisibility(View.GONE);
                districtView.setVisibility(View.GONE);
                temperatureView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initData() {
        // Fills the header once the view is ready; later refreshes come through the weather
        // setting event.
        updateHeaderInfo();
    }

    @Override
    public void onClick(View view) {
        // Dispatches the three buttons registered in initView.
        int id = view.getId();

        if (id == R.id.btn_add) {
            showAddOptionDialog(addButton);
        } else if (id == R.id.btn_message) {
            startActivity(MessageCenterActivity.class);

        } else if (id == R.id.btn_tab_more) {
            showRoomAttachList();
        }
    }

    /**
     * Builds the room list popup once, anchored to the more button and shifted up by the button's
     * height, then on each display marks and scrolls to the current tab.
     */
    private void showRoomAttachList() {
        if (roomListDialog == null) {
            roomListDialog = new AttachListDialog(getContext());
            roomListDialog.setDialogClickListener(new AttachListDialog.DialogClickListener() {
                @Override
                public void onDialogClick() {
                }
            });
            RoomListAdapter adapter = new RoomListAdapter(getContext());
            // The list adapter gets the same rooms list used for the tabs, so a picked position
            // maps straight to a tab index.
            adapter.setData(rooms);
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                    // Selecting the tab also moves the pager, through setupViewpager.
                    tabBarIndicator.selectTab(position);
                    roomListDialog.dismiss();
                }
            });
            roomListDialog.setAdapter(adapter);
            new XPopup.Builder(getContext())
                    .dismissOnBackPressed(true)
                    .atView(moreButton)
                    .offsetY(-moreButton.getHeight())
                    .asCustom(roomListDialog);
        }
        RoomListAdapter adapter = (RoomListAdapter) roomListDialog.getAdapter();
        // Relies on the indicator's current item being a valid index into rooms.
        adapter.setSelectedRoom(rooms.get(tabBarIndicator.getCurrentItem()));
        roomListDialog.smoothScrollNear(tabBarIndicator.getCurrentItem());
        roomListDialog.show();

    }


    /**
     * Builds the add menu once, anchored to the given view and shifted right by 10dp; positions 0
     * to 3 map to scan, add device, add scene and add linkage.
     */
    private void showAddOptionDialog(View view) {
        if (optionDialog == null) {
            List<OptionDialog.OptionItem> items = new ArrayList<>();
            items.add(new OptionDialog.OptionItem(R.attr.icon_home_scancode, "扫一扫"));
            items.add(new OptionDialog.OptionItem(R.attr.icon_home_adddevice, "添加设备"));
            items.add(new OptionDialog.OptionItem(R.attr.icon_home_addscenes, "添加场景"));
            items.add(new OptionDialog.OptionItem(R.attr.icon_home_addlinkage, "添加联动"));
            optionDialog = new OptionDialog(getContext())
                    .setOptions(items)
                    .setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View itemView, int position) {
                            // Dismisses first so the popup does not remain over the screen that is
                            // opened next.
                            optionDialog.dismiss();
                            // 设置item的点击事件
                            switch (position) {
                                case 0:
                                    if (permissionRequester ==null){
                                        permissionRequester = XXPermissions.with(getAttachActivity());
                                    }
                                    // Scanning needs the camera permission; the scanner opens only
                                    // when every requested permission was granted.
                                    permissionRequester.permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            if (all) {
                                                Intent intent = new Intent(getContext(), ScanCodeActivity.class);
                                                startActivity(intent);
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            // Any denial, permanent or not, just shows a toast.
                                            ToastUtils.show(R.string.common_permission_fail_1);

                                        }
                                    });
                                    break;
                                case 1:
                                    Intent intent = new Intent(getContext(), AddDevice1Activity.class);
                                    startActivity(intent);
                                    break;
                                case 2:
                                    startActivity(EditSceneActivityNew.class);
                                    break;
                                case 3:
                                    startActivity(EditLinkageActivity.class);
                                    break;
                            }
                        }
                    });
            new XPopup.Builder(getContext())
                    .dismissOnBackPressed(true)
                    .atView(view)
                    .offsetX(getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_10))
                    .asCustom(optionDialog);
        }
        optionDialog.show();
    }

    /**
     * Requests weather for the house coordinates at most once per 5000 ms window; a result fills
     * the district, icon and temperature.
     */
    private void loadWeather() {
        if (weatherIconView != null) {
            // Example: last call at 1000 and now 4000 gives 3000, not above 5000, so no request is
            // sent.
            if (System.currentTimeMillis() - lastWeatherRequestTime > weatherRefreshIntervalMs) {
                LLHttpManager.getWeather(HomeFragment.this, AppApplication.getInstance().getCurrentHouse().getLongitude()
                        , AppApplication.getInstance().getCurrentHouse().getLatitude(), new HttpCallback<HttpData<WeatherInfoBean>>(null) {

                            @Override
                            public void onStart(Call call) {
                                super.onStart(call);
                            }

                            @Override
                            public void onSucceed(HttpData<WeatherInfoBean> httpData) {
                                super.onSucceed(httpData);

                                // The district text comes from the current house, not from the
                                // weather response.
                                districtView.setText(AppApplication.getInstance().getCurrentHouse().getDistrict());
                                weatherIconView.setVisibility(View.VISIBLE);
                                districtView.setVisibility(View.VISIBLE);
                                temperatureView.setVisibility(View.VISIBLE);
                                if (httpData.getData() != null) {
                                    // The weather code is mapped to an icon name, which is then
                                    // resolved by name as a mipmap resource in this app's package.
                                    WeatherIconBean bean = WeatherIconLoader.findWeatherIcon(getAttachActivity(), httpData.getData().getWeatherCode());
                                    weatherIconView.setImageResource(getResources().getIdentifier(bean.getImage(),
                                            "mipmap", AppApplication.getInstance().getPackageName()));
                                    // The temperature is shown only when the response holds one,
                                    // with "°c" appended.
                                    if (!TextUtils.isEmpty(httpData.getData().getTemperatureC())) {
                                        temperatureView.setText(httpData.getData().getTemperatureC() + "\u00b0c");
                                    }
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                                super.onFail(e);
                            }

                            @Override
                            public void onEnd(Call call) {
                                super.onEnd(call);
                            }
                        });
            }
            // The timestamp is updated on every call, including skipped ones, so the window counts
            // from the most recent call.
            lastWeatherRequestTime = System.currentTimeMillis();
        }

    }

    /**
     * Returns the opposite of the base class setting.
     */
    @Override
    public boolean isStatusBarEnabled() {
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When visible again, the status bar font follows the same expanded or collapsed rule as
        // the offset listener.
        if (!isHidden()) {
            if (lastAppBarOffset == 0 || lastAppBarOffset == -1) {
                getStatusBarConfig().statusBarDarkFont(AppApplication.getInstance().getThemeBoolean( R.attr.statusBarChangeIsDarkFont)).init();
            } else {
                getStatusBarConfig().statusBarDarkFont(AppApplication.getInstance().getThemeBoolean( R.attr.statusBarIsDarkFont)).init();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing this fragment does not trigger onResume, so the status bar font is
        // reapplied here using the last offset.
        if (!isHidden()) {
            if (lastAppBarOffset == 0  || lastAppBarOffset == -1) {
                getAttachActivity().getImmersionBar().statusBarDarkFont(AppApplication.getInstance().getThemeBoolean( R.attr.statusBarChangeIsDarkFont)).init();
            } else {
                getAttachActivity().getImmersionBar().statusBarDarkFont(AppApplication.getInstance().getThemeBoolean( R.attr.statusBarIsDarkFont)).init();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery before the views are gone, so no handler touches a destroyed view.
        EventBus.getDefault().unregister(this);
        // Detaches the pager from the adapter and its child fragments when the view is destroyed.
        viewPager.setAdapter(null);
    }

}
