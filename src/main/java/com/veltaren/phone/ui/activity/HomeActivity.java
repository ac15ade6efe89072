/*
 * Runs the app's main screen, which shows one of two layouts depending on whether the application
 * has a current house. With no house, it shows a user-info panel with avatar and nickname plus an
 * add-house prompt. With a house, it shows a bottom navigation bar of three tabs whose fragments
 * are added once, kept in fragmentMap by position, and switched by hiding all but one. The device
 * long-press menu and a device detail fragment are overlaid on top, and the back key dismisses
 * them first. EventBus registration in initView, paired with unregistration in onDestroy, lets
 * house and device events re-run the refresh logic. Remote settings, pending house transfers and
 * device actions go through LLHttpManager.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.entity.ApplyTransferBean;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.HouseBean;
import com.veltaren.api.entity.SettingBean;
import com.veltaren.api.entity.UserInfoBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.RefreshDeviceEvent;
import com.veltaren.phone.event.RefreshHomeDeviceSortSettingEvent;
import com.veltaren.phone.event.RefreshHomeWeatherSettingEvent;
import com.veltaren.phone.event.RefreshHouseEvent;
import com.veltaren.phone.event.RefreshPushBannerSettingEvent;

import com.veltaren.phone.base.AppFragment;
import com.veltaren.phone.glide.GlideApp;
import app.ui.adapter.HomeNavigationAdapter;
import com.veltaren.phone.ui.dialog.ConfirmDialog;
import app.ui.fragment.HomeFragment;
import app.ui.fragment.MineFragment;
import app.ui.fragment.SmartFragment;
import app.db.manager.DeviceDbManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.base.BaseDialog;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *    desc   : 首页界面
 */
public final class HomeActivity extends AppActivity implements HomeNavigationAdapter.NavigationListener {

    // fragment 的下标存储的 Key
    public static final String KEY_FRAGMENT_INDEX = "fragmentIndex";

    /**
     * Intent extra holding the Class of the tab to open. startFragment writes it, and onNewIntent
     * matches it by full class name against the fragments in fragmentMap.
     */
    public static final String KEY_FRAGMENT_CLASS = "fragmentClass";

    /**
     * Boolean intent extra. When it is true in onNewIntent, the home fragment's floor selection is
     * reset before the content is refreshed.
     */
    public static final String KEY_IS_RESET = "isReset";

    /**
     * fragmentContainer, navigationRecycler and line are shown together only when a house exists,
     * while userInfoLayout and emptyHouseLayout are shown only when none exists.
     * refreshHomeContent flips both groups as a unit.
     */
    private View fragmentContainer;

    private RecyclerView navigationRecycler;

    private View line;

    private View userInfoLayout;

    private View emptyHouseLayout;

    /**
     * Bound only in the no-house branch of refreshHomeContent. onResume treats a null userIcon as
     * "that branch has not run yet" and skips reloading the avatar.
     */
    private ImageView userIcon;

    private TextView nicknameText;

    /** Fragment 集合 */
    private SparseArray<AppFragment> fragmentMap = new SparseArray<>();

    /** 当前 Fragment 索引 */
    private int currentFragmentIndex = -1;

    /**
     * Kept with its concrete type so getHomeFragment and the reset in onNewIntent can reach
     * HomeFragment methods. Stays null until a house exists.
     */
    private HomeFragment homeFragment;

    private AppFragment intelligentFragment;

    private AppFragment meFragment;

    /**
     * Built once, in the same branch that fills fragmentMap. Its item order (home, intelligent,
     * me) must match fragmentMap keys 0, 1 and 2, because both use the same position.
     */
    private HomeNavigationAdapter navigationAdapter;

    /**
     * refreshHomeContent uses a null check on this field to decide whether the one-time tab setup
     * still has to run. showFragment and the device-view methods assign it lazily when they need
     * it.
     */
    private FragmentManager fragmentManager;

    /** 上次点击时间 */
    private long lastBackPressTime;

    /**
     * The dialog is created on the first logout and then reused. The builder is kept so the
     * message, button and listener can be reapplied on every call.
     */
    private BaseDialog logoutDialog;

    private ConfirmDialog.ConfirmDialogBuilder logoutDialogBuilder;

    /**
     * Holds the device detail fragment under the tag "device_view". It is shown when a detail is
     * added and hidden at the end of the slide-out animation.
     */
    private View deviceViewContainer;

    /**
     * Overlay that hosts the long-press menu. Taps on the overlay itself, outside the menu, reach
     * onClick and close it.
     */
    private ViewGroup deviceMenuContainer;

    /**
     * The fragment currently placed in the device view container. It is removed when a new one
     * replaces it or when the slide-out animation finishes.
     */
    private Fragment deviceFragment;

    /**
     * Opens this screen on the home tab.
     */
    public static void start(Context context) {
        startFragment(context, HomeFragment.class);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the caller is not an Activity, because Android requires
     * that flag to start an activity from a non-activity context.
     */
    public static void startFragment(Context context, Class<? extends AppFragment<?>> targetFragment) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(KEY_FRAGMENT_CLASS, targetFragment);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_activity;
    }

    @Override
    public void initView() {
        // Registers with EventBus before refreshHomeContent runs, so house events posted after
        // this point are delivered to onRefreshHouseEvent.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        EventBus.getDefault().register(this);
        fragmentContainer = findViewById(R.id.fragment_container);
        navigationRecycler = findViewById(R.id.rv_home_navigation);
        line = findViewById(R.id.line);
        userInfoLayout = findViewById(R.id.user_info_layout);
        emptyHouseLayout = findViewById(R.id.empty_house_layout);
        deviceViewContainer = findViewById(R.id.device_view_container);
        deviceMenuContainer = findViewById(R.id.device_item_long_click_container);
        // Makes the overlay itself clickable, so a tap outside the menu item closes it through
        // onClick.
        setOnClickListener(deviceMenuContainer);

        ImmersionBar.setTitleBar(this, userInfoLayout);

        setOnClickListener(R.id.btn_edit_user_info, R.id.btn_add_house, R.id.btn_scan_add);

        // Checks for pending house transfers once, at screen creation.
        loadTransferList();

        refreshHomeContent();
    }

    /**
     * Safe to call repeatedly. The layout visibility is reapplied every time, but the tab adapter
     * and the fragments are created only on the first call made while a house exists. The null
     * guard covers events that arrive before the views are bound.
     */
    private void refreshHomeContent() {
        if (userInfoLayout == null) {
            return;
        }

        HouseBean currentHouse = AppApplication.getInstance().getCurrentHouse();
        if (currentHouse == null) {
            userInfoLayout.setVisibility(View.VISIBLE);
            emptyHouseLayout.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
            navigationRecycler.setVisibility(View.GONE);
            line.setVisibility(View.GONE);

            userIcon = findViewById(R.id.user_icon);
            nicknameText = findViewById(R.id.tv_nickname);
            if (AppApplication.getInstance().getLoginBean() != null) {
                UserInfoBean userInfo = AppApplication.getInstance().getLoginBean().getUserInfo();
                // With no user info the avatar and nickname keep whatever they showed before.
                if (userInfo == null) {
                    return;
                }
                // Uses the icon's current drawable as both placeholder and error image, so a
                // reload or a failed load keeps the previous avatar instead of blanking it.
                // CenterCrop runs before CircleCrop, giving a filled round image.
                GlideApp.with(getContext()).load(userInfo.getAvatar()).placeholder(userIcon.getDrawable()).error(userIcon.getDrawable()).transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop())).into(userIcon);
                nicknameText.setText(userInfo.getNickName());
            }

        } else {
            AppApplication.getInstance().updateSignalRConnection();

            userInfoLayout.setVisibility(View.GONE);
            emptyHouseLayout.setVisibility(View.GONE);
            fragmentContainer.setVisibility(View.VISIBLE);
            navigationRecycler.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);

            if (navigationAdapter == null) {
                navigationAdapter = new HomeNavigationAdapter(this);
                // The first state matches selected items and the negated attribute matches
                // unselected ones. StateListDrawable uses the first state that matches, so each
                // tab icon swaps between its on and off theme drawables as selection changes.
                int[][] states = new int[][] {
                        new int[] { android.R.attr.state_selected },
                        new int[] { -android.R.attr.state_selected },
                };
                StateListDrawable homeDrawable = new StateListDrawable();
                homeDrawable.addState(states[0], AppApplication.getInstance().getThemeDrawable(R.attr.icon_menubar_home_on));
                homeDrawable.addState(states[1], AppApplication.getInstance().getThemeDrawable(R.attr.icon_menubar_home_off));
                navigationAdapter.addItem(new HomeNavigationAdapter.NavigationItem(getString(R.string.home_nav_index), homeDrawable));

                StateListDrawable intelligentDrawable = new StateListDrawable();
                intelligentDrawable.addState(states[0], AppApplication.getInstance().getThemeDrawable(R.attr.icon_menubar_intelligent_on));
                intelligentDrawable.addState(states[1], AppApplication.getInstance().getThemeDrawable(R.attr.icon_menubar_intelligent_off));
                navigationAdapter.addItem(new HomeNavigationAdapter.NavigationItem(getString(R.string.intelligent), intelligentDrawable));

                StateListDrawable meDrawable = new StateListDrawable();
                meDrawable.addState(states[0], AppApplication.getInstance().getThemeDrawable(R.attr.icon_menubar_me_on));
                meDrawable.addState(states[1], AppApplication.getInstance().getThemeDrawable(R.attr.icon_menubar_me_off));
                navigationAdapter.addItem(new HomeNavigationAdapter.NavigationItem(getString(R.string.home_nav_me), meDrawable));

                navigationAdapter.setOnNavigationListener(this);
                navigationRecycler.setAdapter(navigationAdapter);
            }

            // findFragmentByTag reuses fragments the FragmentManager has already restored, for
            // example after the activity is recreated, so tabs are not added twice. The tag is the
            // simple class name, the same tag showFragment uses when it adds a fragment.
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
                FragmentTransaction mTransaction = fragmentManager.beginTransaction();
                Log.i("HomeLog","getSimpleName1:"+HomeFragment.class.getSimpleName());
                homeFragment = (HomeFragment) fragmentManager.findFragmentByTag(HomeFragment.class.getSimpleName());
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                    mTransaction.add(R.id.fragment_container, homeFragment, homeFragment.getClass().getSimpleName());
                    Log.i("HomeTrace", "add HomeFragment");
                }
                // Every tab is added hidden in the same transaction. switchFragment then shows
                // exactly one of them.
                mTransaction.hide(homeFragment);

                Log.i("HomeLog","getSimpleName2:"+SmartFragment.class.getSimpleName());
                intelligentFragment = (AppFragment) fragmentManager.findFragmentByTag(SmartFragment.class.getSimpleName());
                if (intelligentFragment == null) {
                    intelligentFragment = new SmartFragment();
                    mTransaction.add(R.id.fragment_container, intelligentFragment, intelligentFragment.getClass().getSimpleName());
                }
                mTransaction.hide(intelligentFragment);

                Log.i("HomeLog","getSimpleName3:"+MineFragment.class.getSimpleName());
                meFragment = (AppFragment) fragmentManager.findFragmentByTag(MineFragment.class.getSimpleName());
                if(meFragment==null){
                    meFragment=MineFragment.newInstance();
                    mTransaction.add(R.id.fragment_container,meFragment,meFragment.getClass().getSimpleName());
                }
                mTransaction.hide(meFragment);
                // Commits synchronously, so the fragments are already added when showFragment
                // checks isAdded just after. Allowing state loss lets the commit run even after
                // the state has been saved.
                mTransaction.commitNowAllowingStateLoss();
                fragmentMap.put(0, homeFragment);
                fragmentMap.put(1, intelligentFragment);
                fragmentMap.put(2, meFragment);
                // -1 means no tab has been chosen yet, so the first setup opens tab 0. If an index
                // was restored earlier, for example 2, the me tab is reopened instead.
                int selectFragmentIndex = currentFragmentIndex == -1 ? 0 : currentFragmentIndex;
                switchFragment(selectFragmentIndex);
            }
        }
    }

    /**
     * Returns null until a house exists and the tabs have been set up.
     */
    public HomeFragment getHomeFragment(){
        return homeFragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHouseEvent(RefreshHouseEvent event) {
        refreshHomeContent();
    }

    @Override
    public void onClick(View view) {
        // Covers the edit-profile and add-house buttons of the no-house layout, and taps on the
        // device menu overlay.
        int id = view.getId();
        if (id == R.id.btn_edit_user_info) {
            startActivity(PersonalDataActivity.class);
        } else if (id == R.id.btn_add_house) {
            FamilyInfoActivity.start(this, 1);
        }
        else if(id == R.id.device_item_long_click_container) {
            hideDeviceMenu();
        }
    }

    @Override
    public void initData() {
        loadSettings();
    }

    private void loadSettings() {
        // Passes an ApplicationLifecycle rather than this activity as the request's lifecycle. On
        // success it stores the settings on the application and then posts three refresh events,
        // so subscribers read the new settings only after they are in place.
        LLHttpManager.getAllSetting(new ApplicationLifecycle(), new HttpCallback<HttpData<SettingBean>>(null) {

            @Override
            public void onSucceed(HttpData<SettingBean> result) {
                AppApplication.getInstance().settings = result.getData();
                EventBus.getDefault().post(new RefreshHomeWeatherSettingEvent());
                EventBus.getDefault().post(new RefreshHomeDeviceSortSettingEvent());
                EventBus.getDefault().post(new RefreshPushBannerSettingEvent());
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reloads the avatar and nickname on every resume, so edits made on the profile screen
        // show up. Nothing happens before the no-house layout has bound its views or when nobody
        // is logged in.
        if (userIcon == null || AppApplication.getInstance().getLoginBean() == null) {
            return;
        }

        UserInfoBean userInfo = AppApplication.getInstance().getLoginBean().getUserInfo();
        if (userInfo == null) {
            return;
        }
        GlideApp.with(getContext()).load(userInfo.getAvatar()).placeholder(userIcon.getDrawable())
                .error(userIcon.getDrawable())
                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop())).into(userIcon);
        nicknameText.setText(userInfo.getNickName());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The reset runs before refreshHomeContent, so the home fragment already has its floor
        // selection cleared when the tabs are refreshed.
        boolean reset = intent.getBooleanExtra(KEY_IS_RESET, false);
        if (reset) {
            if (homeFragment != null) {
                homeFragment.resetFloorSelection();
            }
        }

        refreshHomeContent();

        Class<? extends Fragment> targetFragment = (Class<? extends Fragment>) getSerializable(KEY_FRAGMENT_CLASS);
        if (targetFragment != null) {
            int flag = -1;
            // Compares full class names with each fragment's class. For example,
            // startFragment(ctx, SmartFragment.class) gives flag 1. When nothing matches, flag
            // stays -1 and switchFragment ignores it.
            for (int i = 0; i < fragmentMap.size(); i++) {
                if (targetFragment.getName().equals(fragmentMap.get(i).getClass().getName())) {
                    flag = i;
                }
            }
            switchFragment(flag);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the open tab so it can be selected again after the activity is recreated.
        outState.putInt(KEY_FRAGMENT_INDEX, currentFragmentIndex);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the field before switching, so a later first-time setup in refreshHomeContent
        // also picks this index. switchFragment does nothing while there is no house.
        switchFragment(currentFragmentIndex = savedInstanceState.getInt(KEY_FRAGMENT_INDEX));
    }

    /**
     *切换Fragment
     */
    private void switchFragment(int index) {
        if (AppApplication.getInstance().getCurrentHouse() == null) return;
        if(index==-1) return;

        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
                showFragment(index);
                navigationAdapter.setSelectedPosition(index);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean shouldNavigate(int position) {
        if (deviceMenuContainer.getVisibility() == View.VISIBLE) {
            hideDeviceMenu();
            return false;
        }

        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
                showFragment(position);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * position is a fragmentMap key, not an array index. Every other added fragment is hidden and
     * the target is shown, or added if it is not attached yet, all in one synchronous commit. The
     * index is stored only afterwards, so onSaveInstanceState saves the tab that is actually
     * visible.
     */
    private void showFragment(int position) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction mTransaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragmentMap.size(); i++) {
            int key = fragmentMap.keyAt(i);
            if (key != position) {
                Fragment f = fragmentMap.get(key);
                if (f.isAdded()) {
                    mTransaction.hide(f);
                }
            }
        }
        Fragment fragment = fragmentMap.get(position);
        if (fragment.isAdded()) {
            mTransaction.show(fragment);
        } else {
            Log.i("HomeLog","fragment.getClass().getSimpleName():"+fragment.getClass().getSimpleName());
            mTransaction.add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
        }
        mTransaction.commitNowAllowingStateLoss();
        currentFragmentIndex = position;
    }

    public void addRoom(View view) {
        Intent intent = new Intent(getContext(), AddRoomActivity.class);
        startActivity(intent);
    }

    /**
     * The confirm path dismisses the dialog and hands control to AppApplication.logoutToLogin.
     * Cancel only dismisses it.
     */
    public void logout(View view) {

        if(logoutDialog == null) {
            logoutDialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getActivity());
            logoutDialog = logoutDialogBuilder.create();
        }
        logoutDialogBuilder.setMessage(getString(R.string.logout_hint));
        logoutDialogBuilder.setConfirm(R.string.logout);
        // The listener is replaced on every call, so the reused dialog always acts through the
        // current builder.
        logoutDialogBuilder.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel(BaseDialog dialog) {
                logoutDialogBuilder.dismiss();
            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                logoutDialogBuilder.dismiss();
                AppApplication.getInstance().logoutToLogin();
            }
        });
        logoutDialog.show();
    }

    /**
     * Draws the menu over the long-pressed item, with x, y, width and height in the overlay's
     * coordinates, inset by a 4dp margin on each side. For example, with the margin at 8px, an
     * item at x=100 with width 200 gives leftMargin 108 and width 184.
     */
    public void showDeviceMenu(int x, int y, int width, int height, DeviceBean device, boolean isFavourite) {
        deviceMenuContainer.setVisibility(View.VISIBLE);
        // Clears any previous menu, so only one is shown at a time.
        deviceMenuContainer.removeAllViews();
        int itemMargin = getResources().getDimensionPixelSize(R.dimen.dp_4);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl.leftMargin = x + itemMargin;
        fl.topMargin = y + itemMargin;
        fl.width = width - itemMargin * 2;
        fl.height = height - itemMargin * 2;

        View view;
        // The larger layout is used only when the device is switched on and hasCard is 1.
        if (device.getIsSwitch() && device.getHasCard() == 1) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.home_big_device_long_click_item, null, false);
        }
        else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.home_device_long_click_item, null, false);
        }

        // A single listener serves every button in the menu and tells them apart by view id.
        DeviceItemClickListener deviceItemOnClickListener = new DeviceItemClickListener(device, isFavourite);

        View btnSwitch = view.findViewById(R.id.btn_switch);
        // The switch button is hidden when hasCard is 0, and wired up only when it is visible.
        if (device.getHasCard() == 0) {
            btnSwitch.setVisibility(View.GONE);
        }
        else {
            btnSwitch.setVisibility(View.VISIBLE);
            btnSwitch.setOnClickListener(deviceItemOnClickListener);
        }

        view.findViewById(R.id.btn_topping).setOnClickListener(deviceItemOnClickListener);
        view.findViewById(R.id.btn_setting).setOnClickListener(deviceItemOnClickListener);
        deviceMenuContainer.addView(view, fl);
    }

    /**
     * Returns early when the overlay is already gone, so repeated calls change nothing.
     */
    public void hideDeviceMenu() {
        if (deviceMenuContainer.getVisibility() == View.GONE) {
            return;
        }
        deviceMenuContainer.removeAllViews();
        deviceMenuContainer.setVisibility(View.GONE);
    }

    public void showDeviceView(View itemView, Fragment fragment) {

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // 显示 当前 fragment
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Removes both the fragment tracked in the field and any fragment still registered under
        // "device_view", for example one the FragmentManager restored. Either way, the container
        // ends up holding only the new fragment.
        if (deviceFragment != null && deviceFragment.isAdded()) {
            transaction.remove(deviceFragment);
        }

        deviceFragment = fragmentManager.findFragmentByTag("device_view");
        if (deviceFragment != null && deviceFragment.isAdded()) {
            transaction.remove(deviceFragment);
        }

        deviceFragment = fragment;
        transaction.add(R.id.device_view_container, fragment, "device_view");
        // Commits synchronously and only then shows the container and looks up content_view, so
        // the slide-in acts on the view that is present once the transaction has run.
        transaction.commitNowAllowingStateLoss();
        deviceViewContainer.setVisibility(View.VISIBLE);

        ViewGroup contentView = deviceViewContainer.findViewById(R.id.content_view);
        if (contentView.getChildCount() > 0) {
            View deviceView = contentView.getChildAt(0);
            animateDeviceViewIn(deviceView);
        }
    }

    /**
     * Returns true only when a slide-out animation has started, in which case removing the
     * fragment and hiding the container happen when the animation ends. It returns false when no
     * "device_view" fragment exists or content_view is empty, and onBackPressed then goes on to
     * its next step.
     */
    public boolean dismissDeviceView() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        deviceFragment = fragmentManager.findFragmentByTag("device_view");
        if (deviceFragment != null) {
            ViewGroup contentView = deviceViewContainer.findViewById(R.id.content_view);
            if (contentView.getChildCount() > 0) {
                View deviceView = contentView.getChildAt(0);
                animateDeviceViewOut(deviceView);
                return true;
            }
        }
        return false;
    }

    /**
     * Created once and reused. It slides the view up from one full view height below its place to
     * its resting position over 300ms.
     */
    private TranslateAnimation deviceViewInAnimation;

    private void animateDeviceViewIn(View deviceView) {
        if (deviceViewInAnimation == null) {
            // translate
            deviceViewInAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
                    );
            deviceViewInAnimation.setDuration(300);
            deviceViewInAnimation.setInterpolator(new FastOutSlowInInterpolator());
        }
        deviceView.setVisibility(View.VISIBLE);
        deviceView.startAnimation(deviceViewInAnimation);
    }

    private TranslateAnimation deviceViewOutAnimation;
    /**
     * Created once and reused. It slides the view down by its own height, and its end listener
     * removes deviceFragment and hides the container. dismissDeviceView sets fragmentManager
     * before starting this animation.
     */
    private void animateDeviceViewOut(View deviceView) {
        if (deviceViewOutAnimation == null) {
            // translate
            deviceViewOutAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
            );
            deviceViewOutAnimation.setDuration(300);
            deviceViewOutAnimation.setInterpolator(new FastOutSlowInInterpolator());
            deviceViewOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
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
        deviceView.startAnimation(deviceViewOutAnimation);
    }

    private void scaleInDeviceView(View itemView, View deviceView) {
        deviceView.post(new Runnable() {
            @Override
            public void run() {

                deviceView.setVisibility(View.VISIBLE);

                int[] location = new int[2];
                itemView.getLocationInWindow(location);
                int left = location[0];
                int top = location[1];
                int right = itemView.getWidth() - left;
                int bottom = itemView.getHeight() - top;

                int[] location2 = new int[2];
                deviceView.getLocationInWindow(location2);
                int left2 = location2[0];
                int top2 = location2[1];
                int right2 = deviceView.getWidth() + left2;
                int bottom2 = deviceView.getHeight() + top2;

                // scale
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.ABSOLUTE, 200f, Animation.ABSOLUTE, 500f);
                scaleAnimation.setDuration(300);
                scaleAnimation.setInterpolator(new FastOutSlowInInterpolator());
                deviceView.setVisibility(View.VISIBLE);
                deviceView.startAnimation(scaleAnimation);
            }
        });
    }

    private void animateDeviceViewOutQuick(View itemView, View deviceView) {
        int[] location = new int[2];
        itemView.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = itemView.getWidth() - left;
        int bottom = itemView.getHeight() - top;

        if (deviceViewOutAnimation == null) {
            // translate
            deviceViewOutAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 1f
            );
            deviceViewOutAnimation.setDuration(300);
            deviceViewOutAnimation.setInterpolator(new FastOutSlowInInterpolator());
            deviceViewOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    deviceViewContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        }

        deviceView.startAnimation(deviceViewOutAnimation);
    }

    @Override
    public boolean isStatusBarDarkFont() {
        return AppApplication.getInstance().getThemeBoolean(R.attr.statusBarChangeIsDarkFont);
    }

    @Override
    public void onBackPressed() {
        if (deviceMenuContainer.getVisibility() == View.VISIBLE) {
            hideDeviceMenu();
            return;
        }
        if (dismissDeviceView()) {
            return;
        }
        // A second press within 2000ms sends the user to the launcher and leaves this activity in
        // place. For example, a press at 10000ms shows the hint, and a press at 11500ms (1500
        // later) opens the home screen. Because lastBackPressTime starts at 0, the first press
        // always shows the hint.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            toast(R.string.home_exit_hint);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // 跳转到系统的主界面
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    /**
     * Captures the device and its favourite flag when the menu is built. Each request and local
     * update uses these captured values.
     */
    public class DeviceItemClickListener implements View.OnClickListener {

        private DeviceBean device;
        private boolean isFavourite;

        public DeviceItemClickListener(DeviceBean device, boolean isFavourite) {
            this.device = device;
            this.isFavourite = isFavourite;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_topping) {
                // Sends 2 as the sort argument when the device is a favourite and 1 otherwise.
                // onStart and onEnd bracket the request with a wait dialog. On success the local
                // sort order is updated and then the device list is told to refresh.
                LLHttpManager.topDevice(HomeActivity.this, device.getDeviceSerialNo(), true, isFavourite ? 2 : 1, new HttpCallback<HttpData<Void>>(null) {

                    @Override
                    public void onStart(Call call) {
                        showWaitDialog(getString(R.string.setting));
                    }

                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        DeviceDbManager.getInstance(HomeActivity.this.getContext()).updateSort(isFavourite, device.getDeviceSerialNo(), device.getRoomSerialNo());
                        EventBus.getDefault().post(new RefreshDeviceEvent(device.getRoomSerialNo(), device.getIsFavourite()));
                    }

                    @Override
                    public void onFail(Exception e) {
                        toast(R.string.set_failed);
                    }

                    @Override
                    public void onEnd(Call call) {
                        hideWaitDialog();
                    }
                });
            }
            else if (id == R.id.btn_setting) {
                // Opens the device's settings screen. No request is made here.
                DeviceSettingActivity.start(getContext(), device.getDeviceSerialNo(), true);
            }
            else if (id == R.id.btn_switch) {
                // Requests the opposite of the captured switch state. On success the local
                // database stores that same opposite value, but the captured device object itself
                // is not changed.
                LLHttpManager.deviceIsSwitch(HomeActivity.this, device.getDeviceSerialNo(), !device.getIsSwitch(), new HttpCallback<HttpData<Void>>(null) {

                    @Override
                    public void onStart(Call call) {
                        showWaitDialog(getString(R.string.setting));
                    }

                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        DeviceDbManager.getInstance(HomeActivity.this.getContext()).setSwitch(device.getDeviceSerialNo(), !device.getIsSwitch());
                        EventBus.getDefault().post(new RefreshDeviceEvent(device.getRoomSerialNo(), device.getIsFavourite()));
                    }

                    @Override
                    public void onFail(Exception e) {
                        toast(R.string.set_failed);
                    }

                    @Override
                    public void onEnd(Call call) {
                        hideWaitDialog();
                    }
                });
            }
            // The menu closes as soon as any button is tapped, without waiting for a request to
            // finish.
            hideDeviceMenu();
        }
    }
    /**
     * Only the first pending transfer in the response is shown, through the application's transfer
     * dialog. An empty list or a failed request shows nothing.
     */
    private void loadTransferList() {
        LLHttpManager.getUntreatedTransferList(this, new HttpCallback<HttpData<List<ApplyTransferBean>>>(null) {
            @Override
            public void onSucceed(HttpData<List<ApplyTransferBean>> result) {
                if (result != null && result.getData() != null && result.getData().size() > 0) {
                    ApplyTransferBean applyTransferBean = result.getData().get(0);
                    AppApplication.getInstance().showTransferDialog(HomeActivity.this, applyTransferBean.getContent(), applyTransferBean.getTransferSerialNo(), applyTransferBean.getHouseSerialNo(), applyTransferBean.getCongratulations());
                }
            }
            @Override
            public void onFail(Exception e) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, matching the registration in initView, and detaches the
        // adapter and its listener so they no longer hold this activity.
        EventBus.getDefault().unregister(this);
        if (navigationRecycler != null) {
            navigationRecycler.setAdapter(null);
        }
        if (navigationAdapter != null) {
            navigationAdapter.setOnNavigationListener(null);
        }
    }
}
