/*
 * Shows the user's own tab. It fetches the profile once from the server and copies it into the
 * app-wide login model. It then redraws the avatar, nickname, enabled-device count and banner from
 * that global model. refreshView runs after the fetch succeeds and whenever the tab becomes
 * visible through onResume or onHiddenChanged. refreshAd also runs on its own when an EventBus
 * banner-setting event arrives, so registration in initView must be paired with unregistering in
 * onDestroy. Menu taps go through onClick, which opens activities or a browser page whose query
 * carries quoted session values.
 */
package app.ui.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.view.QMUIRadiusImageView;
import com.veltaren.api.entity.UserInfoBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.RefreshPushBannerSettingEvent;
import com.veltaren.phone.ui.activity.AboutAppActivity;
import com.veltaren.phone.ui.activity.BrowserActivity;
import com.veltaren.phone.ui.activity.HomeActivity;
import com.veltaren.phone.ui.activity.HomeManagerActivity;
import com.veltaren.phone.ui.activity.VeltarenCollegeActivity;
import com.veltaren.phone.ui.activity.MessageCenterActivity;
import com.veltaren.phone.ui.activity.PersonalDataActivity;
import com.veltaren.phone.ui.activity.SettingActivity;
import com.veltaren.phone.ui.activity.SmartControlActivity;
import com.veltaren.phone.widget.viewmodel.EnergyConsumptionPresenter;

import com.hjq.base.DisplayUtils;
import com.hjq.http.listener.HttpCallback;

import com.veltaren.phone.aop.SingleClick;
import com.veltaren.phone.base.AppFragment;
import com.veltaren.phone.glide.GlideApp;

import app.db.manager.DeviceDbManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的
 */
public final class MineFragment extends AppFragment<HomeActivity> {
    /**
     * Static wrapper around refreshView; the network callback in loadUserInfo reaches the redraw
     * through it.
     */
    public static void refreshInfo(MineFragment mineFragment) {
        mineFragment.refreshView();
    }

    private LinearLayout localNetTip;

    private ImageView editIcon;
    private ImageView userIcon;
    private TextView userName;

    private TextView deviceCount;

    private TextView homeManage;

    private TextView controllerManage;

    private QMUIRadiusImageView avatarImage;

    private SettingBar messageCenter;
    private SettingBar serviceCenter;

    private SettingBar school;

    private SettingBar aboutApk;

    private SettingBar settings;

    /**
     * Created in initView, so onHiddenChanged, which calls refresh on it, depends on initView
     * having run first.
     */
    public EnergyConsumptionPresenter energyPresenter;

    private ImageView adImage;

    /**
     * Holds the last profile seen, written both by a successful fetch and by refreshView reading
     * the global login model.
     */
    public UserInfoBean userInfo;

    /**
     * Static accessor used inside the Glide target callback in refreshAd.
     */
    public static ImageView getAdImage(MineFragment fragment) {
        return fragment.adImage;
    }

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.mine_fragment;
    }

    @Override
    public void initView() {
        // Must be registered before a banner-setting event is posted for
        // onRefreshPushBannerSettingEvent to receive it; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        // 能耗统计
        energyPresenter = new EnergyConsumptionPresenter(this, findViewById(R.id.energy_consumption_ly));
        // 广告
        adImage = findViewById(R.id.ad);
        // 点击监听
        setOnClickListener(R.id.user_msg_edit,
                R.id.home_manage,
                R.id.controller_manage,
                R.id.service_center,
                R.id.message_center,
                R.id.ling_lu_school,
                R.id.about_apk,
                R.id.settings);
        // 图标
        editIcon = findViewById(R.id.user_msg_edit);
        userIcon = findViewById(R.id.user_icon);
        // 用户名
        userName = findViewById(R.id.user_name);
        // 设备总数
        deviceCount = findViewById(R.id.device_count);
        localNetTip = findViewById(R.id.local_net_tip);
        // 菜单项
        homeManage = findViewById(R.id.home_manage);
        controllerManage = findViewById(R.id.controller_manage);
        messageCenter = findViewById(R.id.message_center);
        serviceCenter = findViewById(R.id.service_center);

        school = findViewById(R.id.ling_lu_school);
        // 长按不做处理，仅消费事件
        school.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        aboutApk = findViewById(R.id.about_apk);
        // 设置
        settings = findViewById(R.id.settings);
    }

    @Override
    public void initData() {
        // The profile is fetched only here; later visits redraw from the cached global model
        // without a new request.
        loadUserInfo();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onFragmentResume(boolean first) {
        super.onFragmentResume(first);
    }


    private void loadUserInfo() {
        LLHttpManager.getUserInfo(this, new HttpCallback<HttpData<UserInfoBean>>(null) {
            @Override
            public void onSucceed(HttpData<UserInfoBean> data) {
                super.onSucceed(data);
                userInfo = data.getData();
                // 保存为全局登录模型
                AppApplication.getInstance().getLoginBean().setUserInfo(userInfo);
                // 更新登录信息
                AppApplication.getInstance().setLoginBean(AppApplication.getInstance().getLoginBean());

                // Redraws through refreshView, which reads the user info back from the global
                // model rather than from the response.
                refreshInfo(MineFragment.this);
            }

            // Failures are ignored, so the page keeps whatever user info the global model already
            // had.
            @Override
            public void onFail(Exception e) {
            }
        });
    }

    // 刷新当前页面
    private void refreshView() {
        // A late network callback or event can arrive after the fragment is detached; Glide, the
        // device database and getString all need a context, so the redraw stops here.
        if (getContext() == null) {
            return;
        }
        refreshAd();
        // When no profile has been stored yet, the avatar and name views keep their layout
        // defaults, but the ad and device count are still refreshed.
        if (AppApplication.getInstance().getLoginBean().getUserInfo() != null) {
            userInfo = AppApplication.getInstance().getLoginBean().getUserInfo();
            // The current drawable is used as placeholder and error image, so the old avatar stays
            // visible while loading and after a failure; CenterCrop followed by CircleCrop fills a
            // square and then rounds it.
            GlideApp.with(getContext())
                    .load(userInfo.getAvatar())
                    .placeholder(userIcon.getDrawable())
                    .error(userIcon.getDrawable())
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(userIcon);
            userName.setText(userInfo.getNickName());
        }

        // Only enabled devices in the local database are counted; for example, 3 is formatted into
        // the device_number string resource.
        long allDeviceNumber = DeviceDbManager.getInstance(getContext()).countEnabledDevices();
        deviceCount.setText(getString(R.string.device_number, allDeviceNumber));
    }

    // 后台推送修改了广告接收后的通知事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshPushBannerSettingEvent(RefreshPushBannerSettingEvent event) {
        if (getContext() == null) {
            return;
        }

        refreshAd();
    }

    /**
     * 刷新广告
     */
    public void refreshAd() {
        // The banner is requested only when the app settings are loaded and the push-banner flag
        // is on; otherwise it is hidden at once.
        if (AppApplication.getInstance().settings != null && AppApplication.getInstance().settings.getSetting().getInterfaceCustomization().isPushBanner()) {
            GlideApp.with(getContext())
                    .load("https://prod-app-image.example/ad/default/img_bg_advertising.png")
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                            // The view becomes visible only after the image has loaded, so during
                            // loading it keeps its previous visibility.
                            getAdImage(MineFragment.this).setImageDrawable(drawable);
                            getAdImage(MineFragment.this).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable drawable) {

                        }
                    });
        } else {
            adImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Balances the registration in initView so the destroyed fragment no longer receives
        // banner events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Each case opens one screen; settings uses its activity's own start method with a context
     * instead of startActivity.
     */
    @SingleClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_msg_edit:
                // 个人信息
                startActivity(PersonalDataActivity.class);
                break;
            case R.id.home_manage:
                // 家庭管理
                startActivity(HomeManagerActivity.class);
                break;
            case R.id.controller_manage:
                // 智能控制管理
                startActivity(SmartControlActivity.class);
                break;
            case R.id.message_center:
                // 消息中心
                startActivity(MessageCenterActivity.class);
                break;
            case R.id.ling_lu_school:
                // 学院
                startActivity(VeltarenCollegeActivity.class);
                break;
            case R.id.about_apk:
                // 关于我们
                startActivity(AboutAppActivity.class);
                break;
            case R.id.settings:
                // 设置
                SettingActivity.start(getContext());
                break;
            case R.id.service_center:
                // 客服中心
                // 定义参数
                int statusBarHeight = DisplayUtils.getStatusBarHeight(getAttachActivity());
                // The page's top offset is the status bar height plus 16dp in pixels; for example,
                // a 72px status bar plus 48px (16dp at 3x density) gives 120.
                int androidHeight = statusBarHeight + getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_16);
                // Each value is wrapped in single quotes before it is put into the query, so a
                // token abc is sent as 'abc'.
                String token = "'" + AppApplication.getInstance().getLoginBean().getToken() + "'";
                String houseId = "'" + AppApplication.getInstance().getCurrentHouseSerialNo() + "'";
                String iosTopDistance = "'" + androidHeight + "'";
                String phone = "'" + AppApplication.getInstance().getLoginBean().getUserInfo().getPhone() + "'";

                // 拼接到url路径中
                String url = "https://sv-center.example/#/?token=" + token + "&houseId=" + houseId + "&androidHeight=" + iosTopDistance + "&phone=" + phone;
                BrowserActivity.start(getContext(), url);
                break;
        }
    }


    @Override
    public boolean isStatusBarEnabled() {
        // 使用沉浸式状态栏
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab is not redrawn on resume; it is refreshed later through onHiddenChanged
        // when it is shown.
        if (!isHidden()) {
            getAttachActivity().getImmersionBar()
                    .statusBarDarkFont(AppApplication.getInstance().getThemeBoolean(R.attr.statusBarChangeIsDarkFont))
                    .init();

            refreshView();
        }
    }

    // 切换页面
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reads isHidden() instead of the hidden argument. The energy panel is refreshed only on
        // this show path, not in onResume.
        if (!isHidden()) {
            energyPresenter.refresh();
            getAttachActivity().getImmersionBar()
                    .statusBarDarkFont(AppApplication.getInstance().getThemeBoolean(R.attr.statusBarChangeIsDarkFont))
                    .init();

            refreshView();
        }
    }
}
