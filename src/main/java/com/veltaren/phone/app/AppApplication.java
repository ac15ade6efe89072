/*
 * Holds the process-wide session of the app. On start it sets up image, toast, refresh-layout,
 * HTTP and, once the user has agreed, push and crash reporting. It then restores the push id, the
 * saved login and the current house from preferences and the local database. The login and
 * current-house fields are shared state: the HTTP interceptor reads the token on every request,
 * while house loading, account switching and logout replace or clear these fields. House data goes
 * through one HouseDataLoader at a time, whose listener switches the house, opens the home screen
 * and posts refresh events. Error responses can trigger logout or a lost-house dialog, and
 * transfer messages end in approveTransfer.
 */
package com.veltaren.phone.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.hjq.bar.TitleBar;
import com.veltaren.api.entity.HouseBean;
import com.veltaren.api.entity.LoginBean;
import com.veltaren.api.entity.SettingBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.RequestHandler;
import com.veltaren.api.http.exception.TokenException;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.api.http.model.RequestServer;
import com.veltaren.phone.R;
import com.veltaren.phone.bean.LocationData;
import com.veltaren.phone.event.RefreshControllerEvent;
import com.veltaren.phone.event.RefreshDeviceEvent;
import com.veltaren.phone.event.RefreshFloorRoomEvent;
import com.veltaren.phone.event.RefreshHomeWeatherSettingEvent;
import com.veltaren.phone.event.RefreshHouseEvent;
import com.veltaren.phone.event.RefreshLinkageEvent;
import com.veltaren.phone.event.RefreshSceneEvent;
import com.veltaren.phone.event.RefreshSceneIntentEvent;
import com.veltaren.phone.other.MaterialHeader;
import com.veltaren.phone.other.SmartBallPulseFooter;
import com.veltaren.phone.signalr.SignalRManager;
import com.veltaren.phone.ui.activity.FamilyInfoActivity;
import com.veltaren.phone.ui.activity.HomeActivity;
import com.veltaren.phone.ui.activity.HomeManagerActivity;
import com.veltaren.phone.ui.activity.InfoSupplementActivity;
import com.veltaren.phone.ui.activity.LoginActivity;
import com.veltaren.phone.ui.activity.MessageCenterActivity;
import com.veltaren.phone.ui.activity.SplashActivity;
import com.veltaren.phone.ui.activity.TransferAnimationActivity;
import com.veltaren.phone.ui.dialog.MessagePopupDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.bugly.crashreport.CrashReport;

import com.veltaren.phone.aop.Logged;
import app.config.AppConfig;
import com.veltaren.phone.glide.GlideApp;
import com.veltaren.phone.manager.ActivityStack;
import com.veltaren.phone.other.CrashLogTree;
import com.veltaren.phone.other.TitleBarStyle;
import com.veltaren.phone.other.ToastInterceptor;
import com.veltaren.phone.other.ToastStyle;
import app.scene.support.DeviceIdUtils;
import app.scene.support.SpUtils;
import com.veltaren.phone.ui.dialog.ConfirmDialog;
import com.veltaren.phone.ui.dialog.ThreeButtonDialog;
import app.ui.fragment.HomeFragment;
import app.db.manager.ControllerDbManager;
import app.db.manager.DeviceDbManager;
import app.db.manager.FloorDBManager;
import app.db.manager.HouseDBManager;
import app.db.manager.HouseDataLoader;
import app.db.manager.LoadListenerAdapter;
import app.db.manager.RoomDBManager;
import app.db.manager.SceneDBManager;
import device.storage.AccountListStorage;
import device.storage.ThemeConfig;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hjq.base.BaseDialog;
import com.hjq.gson.factory.GsonFactory;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyLog;
import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.exception.ResponseException;
import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.model.HttpHeaders;
import com.hjq.http.model.HttpParams;
import com.hjq.http.request.HttpRequest;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Registered as the process Application; static callers reach it through getInstance.
 */
public final class AppApplication extends Application {

    /**
     * Set at the start of onCreate, so getInstance returns null to anything that runs before it.
     */
    private static AppApplication instance;

    /**
     * Restored from preferences at start and left untouched by clearSession.
     */
    private String phone;

    public LocationData location;

    public SettingBean settings;

    /**
     * Null means signed out. The interceptor reads it on each request, so replacing it changes the
     * Authorization header of every later call.
     */
    private LoginBean loginBean;

    /**
     * Remembered accounts, most recent first, loaded lazily by getAccounts and rewritten by
     * saveLoginInfo and removeAccount.
     */
    private List<LoginBean> accounts;

    /**
     * switchHouse sets this together with currentHouseSerialNo, and clearCurrentHouse clears both.
     * Only the serial is persisted; the object is looked up again from the database at start.
     */
    private HouseBean currentHouse;

    private String currentHouseSerialNo;

    /**
     * At most one active loader. loadHouseData replaces it once cancelled, and changeAccount and
     * clearSession cancel it.
     */
    private HouseDataLoader houseRepository;

    public boolean defaultEnabled = true;

    /**
     * Live connection for one house serial; updateSignalRConnection and clearSession stop and drop
     * it.
     */
    private SignalRManager signalRManager;

    private CloudPushService cloudPushService;
    /**
     * Cached in preferences so a value exists at start before registration answers; changeAccount
     * sends it with the account parameters.
     */
    public String pushDeviceId;

    public static AppApplication getInstance() {
        return instance;
    }

    public final int defaultDelay = 1000;

    public final String appVersion = "1.0.1";

    @Override
    @Logged("启动耗时")
    public void onCreate() {
        // The theme id and libraries are set up before any session state is read, and the house
        // lookup comes after the login restore.
        super.onCreate();
        instance = this;
        // Called for its side effect of loading the stored theme id into ThemeConfig; the returned
        // style is ignored here.
        getThemeStyle();
        initLibraries(this);
        // Nothing push- or crash-related starts unless the agreement flag is stored.
        initPushIfAgreed();
        // Restores the id from an earlier successful registration; the asynchronous register
        // callback overwrites it when it answers.
        loadPushDeviceId();
        loadSavedLogin();
        // Only the serial comes from preferences; the house object is read from the local
        // database.
        loadCurrentHouse();
        // Warms both image caches with the current theme's scene icons.
        prefetchSceneIcons();
    }

    public void initPushIfAgreed() {
        // The flag is stored under AGREED_KEY. When it is false, crash reporting, the notification
        // channel and push registration are all skipped.
        if (SpUtils.getDefault().getBoolean(AGREED_KEY)) {
            CrashReport.initCrashReport(AppApplication.this, AppConfig.getAppId(), AppConfig.getChannel());
            // 创建NotificationChannel
            createNotificationChannel();
            //初始化
            PushServiceFactory.init(this);
            // Must follow PushServiceFactory.init, because registerPush fetches its service from
            // the factory.
            registerPush();
        }
    }
    /**
     * An empty preference leaves pushDeviceId without a usable id until registration succeeds.
     */
    private void loadPushDeviceId() {
        pushDeviceId = SpUtils.getDefault().getString("pushDeviceId");
    }
    /**
     * Registers asynchronously and stores the returned device id in the field and preferences. It
     * also installs notification style 1, sets the SDK log level and registers the phone-vendor
     * channels for offline delivery.
     */
    public void registerPush() {
        //初始化CloudPushService
        cloudPushService = PushServiceFactory.getCloudPushService();
        //注册
        cloudPushService.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // Runs in the SDK callback, so the field can change well after onCreate returns.
                pushDeviceId = cloudPushService.getDeviceId();
                SpUtils.getDefault().putString("pushDeviceId", pushDeviceId);
                Log.i("AppPush", "register onSuccess:" + pushDeviceId);

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // Failure is only logged; any cached id from earlier stays in pushDeviceId.
                Log.i("AppPush", "register onFailed");
            }
        });

        //定义自定义消息 展示样式
        BasicCustomPushNotification notification = new BasicCustomPushNotification();
        //设置提醒方式
        notification.setRemindType(2);
        notification.setStatusBarDrawable(R.mipmap.img_aboutapp);
        //设置应用在前台时，是否显示通知
        notification.setBuildWhenAppInForeground(false);
        //在CustomNotificationBuilder中注册样式
        CustomNotificationBuilder.getInstance().setCustomNotification(1, notification);
        //设置SDK日志输出级别
        cloudPushService.setLogLevel(2);

        // 注册华为离线消息推送
        HuaWeiRegister.register(this);

        // 注册小米消息推送
        MiPushRegister.register(this, "", "");

        // 注册VIVO离线消息推送
        VivoRegister.register(this);

        // 注册OPPO离线消息推送
        OppoRegister.register(this, "", "");

    }
    /**
     * Notification channels exist only from Android 8.0 (API 26); older versions skip this.
     * Creating a channel whose id already exists does not override settings the user changed.
     */
    private void createNotificationChannel() {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notifications must name this id to be posted in this channel.
            String id = "101";
            //用户可以看到的通知渠道的名字.
            CharSequence name = "Acme通知";
            //用户可以看到的通知渠道的描述
            String description = "重要消息通知";
            //设置通知的重要程度
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id,name, importance);
            //配置通知渠道的属性
            mChannel.setDescription(description);
            //设置通知出现时的闪光灯（如果 android 设备支持的话）
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            //设置通知出现时的震动（如果 android 设备支持的话）
            mChannel.enableVibration(true);
            // Vibration patterns alternate off and on durations in milliseconds, beginning with a
            // delay.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500,400,300,200,400});
            //最后在notificationManager中创建该通知渠道
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * 判断保存的版本标志是否与当前版本不同
     *
     * @return true:版本发生改变
     */
    public boolean isVersionChanged() {
        // Any stored value other than appVersion, including none, counts as a change.
        String guidID = SpUtils.getDefault().getString("guid_id");
        if (!appVersion.equals(guidID)) {
            return true;
        }
        return false;
    }

    /**
     * Keeps at most one connection matching the current house. Without a token nothing changes.
     * Without a house the connection is stopped and dropped. A different house serial replaces the
     * connection, and the same serial keeps it.
     */
    public void updateSignalRConnection() {
        if (this.loginBean == null||TextUtils.isEmpty(loginBean.getToken())) {
            return;
        }
        if (this.currentHouse == null||TextUtils.isEmpty(currentHouse.getHouseSerialNo())) {
            if( signalRManager != null){
                // 停止并销毁之前的连接
                signalRManager.stopConnect(false);
                signalRManager = null;
            }
            return;
        }
        if (signalRManager != null) {
            if(!currentHouse.getHouseSerialNo().equals(signalRManager.getHouseSerialNo())){
                signalRManager.stopConnect(false);
                signalRManager = new  SignalRManager();
            }
        }else{
            signalRManager = new  SignalRManager();
        }

    }

    /**
     * Chooses the next screen from registration progress: no login or 0 goes to login, 1 to the
     * info form, 2 to home if the user owns a house or else to the family form, and 3 to home. Any
     * other value opens nothing and leaves the activity open.
     */
    public void navigateByRegistrationProgress(AppActivity activity) {
        if (getInstance().getLoginBean() == null){
            LoginActivity.start(activity,"","");
            activity.finish();
        }else {
            int registrationProgress = getInstance().getLoginBean().getRegistrationProgress();
            switch (registrationProgress) {
                case 0:
                    LoginActivity.start(activity,"","");
                    activity.finish();
                    break;
                case 1:
                    InfoSupplementActivity.start(activity);
                    activity.finish();
                    break;
                case 2:
                    if (getInstance().getLoginBean().isOwnHouse()){
                        // startHomeActivity finishes the requester itself, so no finish call
                        // follows here.
                        startHomeActivity(activity);
                    }else{
                        FamilyInfoActivity.start(activity);
                        activity.finish();
                    }
                    break;
                case 3:
                    startHomeActivity(activity);
                    break;
            }

        }
    }
    /**
     * Runs without an activity, so no wait dialog or toasts appear, and a found house is announced
     * with RefreshHouseEvent instead of reopening home.
     */
    public void refreshCurrentHouse() {
        loadHouse(null, null);
    }

    /**
     * wait is the wait-dialog text; null or empty shows no dialog.
     */
    public void loadHouse(AppActivity activity, String wait) {
        loadHouseData(activity, getCurrentHouseSerialNo(), false, wait,null);
    }
    public void reloadHouse(AppActivity activity, boolean reset, String wait) {
        loadHouseData(activity, getCurrentHouseSerialNo(), reset, wait,null);
    }

    /**
     * Syncs a house through the shared loader and wraps the caller's listener: each caller
     * callback runs first, then this method updates the current house, screens and dialog.
     * activity may be null for background refreshes, and houseSerialNo may be null, as
     * changeAccount passes.
     */
    public void loadHouseData(AppActivity activity, String houseSerialNo, boolean isReset, String showWait,
                              HouseDataLoader.LoadListener listener) {
        // A cancelled loader is replaced; a live one is reused along with any parameters set on
        // it, such as those from buildAccountParams.
        if (houseRepository == null || houseRepository.isCancelled) {
            houseRepository = new HouseDataLoader(this);
        }
        if (activity != null && !TextUtils.isEmpty(showWait)) {
            activity.showWaitDialog(showWait);
        }
        houseRepository.syncHouse(houseSerialNo,isReset,new HouseDataLoader.LoadListener() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onDefaultHouse(HouseBean defaultHouse) {
                if (listener != null) {
                    listener.onDefaultHouse(defaultHouse);
                }
                // Runs before any screen opens so home and the refresh listeners read the new
                // house; a null house clears the stored selection.
                switchHouse(defaultHouse);
                if (defaultHouse == null) {
                    // With no default house, home is opened from whatever activity is on top,
                    // since the caller may have passed none.
                    Activity topActivity = ActivityStack.getInstance().getTopActivity();
                    startHomeActivity(topActivity);
                }else {
                    // With a caller activity, home is restarted; in the background only a house
                    // refresh event is posted.
                    if (activity != null) {
                        startHomeActivity(activity);
                    } else {
                        EventBus.getDefault().post(new RefreshHouseEvent());
                    }
                    // These are posted in both branches so open screens reload weather, rooms,
                    // controllers, devices, scenes and linkages.
                    EventBus.getDefault().post(new RefreshHomeWeatherSettingEvent());
                    EventBus.getDefault().post(new RefreshFloorRoomEvent());
                    EventBus.getDefault().post(new RefreshControllerEvent());
                    EventBus.getDefault().post(new RefreshDeviceEvent());
                    EventBus.getDefault().post(new RefreshSceneEvent());
                    EventBus.getDefault().post(new RefreshSceneIntentEvent());
                    EventBus.getDefault().post(new RefreshLinkageEvent());
                }
            }

            @Override
            public void onError(List<String> errorMessages) {
                if (activity != null) {

                    // Toasts appear only with an activity; an empty or missing list still gives
                    // one generic message.
                    if (errorMessages == null || errorMessages.size() == 0) {
                        activity.toast("初始化数据失败");
                    } else {
                        for (String msg : errorMessages) {
                            activity.toast(msg);
                        }
                    }
                }
                if (listener != null) {
                    listener.onError(errorMessages);
                }
            }

            @Override
            public void onFinish() {
                // The dialog is closed here so that both the success and error paths end with it
                // hidden.
                if (activity != null) {
                    activity.hideWaitDialog();
                }
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * The guard avoids launching from a screen that is finishing or destroyed. The intent asks
     * HomeActivity to show HomeFragment with isReset set.
     */
    public void startHomeActivity(Activity requester) {
        if (requester == null || requester.isFinishing() || requester.isDestroyed()) {
            return;
        }
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("fragmentClass", HomeFragment.class);
        intent.putExtra("isReset", true);
        // NEW_TASK is required because the Application context starts the activity; CLEAR_TOP
        // drops screens above an existing home.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // 发起界面不是首页时关闭它
        if (!(requester instanceof HomeActivity)) {
            // A requester that is already HomeActivity is left to the CLEAR_TOP flag instead of
            // being finished here.
            requester.finish();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // 内存不足时清理图片请求框架的内存缓存
        GlideApp.get(this).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // 根据手机内存剩余情况清理图片请求框架的内存缓存
        GlideApp.get(this).onTrimMemory(level);
    }

    /**
     * 初始化所有的库
     */
    public void initLibraries(Application application) {
        // 图片磁盘缓存放在缓存目录的 fresco/ 下，最大 50MB
        ImagePipelineConfig pipelineConfig = ImagePipelineConfig.newBuilder(this)
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(this).setBaseDirectoryPath(application.getCacheDir()).setBaseDirectoryName("fresco/").setMaxCacheSize(52428800L).build())
                .build();
        // Must run before any image request, including prefetchSceneIcons at the end of onCreate.
        Fresco.initialize(this, pipelineConfig);

        // 标题栏全局样式
        TitleBar.setDefaultStyle(new TitleBarStyle());

        // 刷新控件的默认头部、尾部和配置
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((cx, layout) -> new MaterialHeader(application)
                .setColorSchemeColors(getInstance().getThemeColor(R.attr.themeColor)));
        // The creators run as each refresh layout is built. The header colour therefore comes from
        // whichever activity is on top at that moment, and is 0 if none is.
        SmartRefreshLayout.setDefaultRefreshFooterCreator((cx, layout) -> new SmartBallPulseFooter(application));
        SmartRefreshLayout.setDefaultRefreshInitializer((cx, layout) -> layout.setEnableHeaderTranslationContent(true).setEnableFooterTranslationContent(true).setEnableFooterFollowWhenNoMoreData(true).setEnableLoadMoreWhenContentNotFull(false)
                .setEnableOverScrollDrag(false));

        // 初始化吐司工具
        ToastUtils.init(application, new ToastStyle());
        ToastUtils.setDebugMode(AppConfig.getChannel());
        ToastUtils.setInterceptor(new ToastInterceptor());

        // getTopActivity, which this class uses for dialogs, toasts and theme lookups, depends on
        // this init.
        ActivityStack.getInstance().init(application);
        ActivityStack.getInstance().addAppStateListener(new ActivityStack.AppStateListener() {
            @Override
            public void onAppCreate(Activity activity) {
            }

            @Override
            public void onAppBackground(Activity activity) {
            }

            @Override
            public void onAppDestroy(Activity activity) {
            }

            @Override
            public void onAppForeground(Activity activity) {
                // 已完成注册或拥有房屋时重新加载当前房屋
                if (loginBean != null && (loginBean.getRegistrationProgress() >= 3 || loginBean.isOwnHouse())) {
                    // Returning to the foreground silently reloads the current house once
                    // registration is complete or the user owns a house.
                    refreshCurrentHouse();
                }
            }
        });
        {
            // Builds a client limited to HTTP/1.1 and hands it to the request framework below.
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            // 只使用 HTTP/1.1
            okHttpClientBuilder.protocols(Collections.singletonList(Protocol.HTTP_1_1));

            // 配置网络请求框架
            EasyConfig.with(okHttpClientBuilder.build())
                    // 是否打印日志
                    .setLogEnabled(true)
                    // 设置请求服务器
                    .setServer(new RequestServer())
                    // 设置请求处理策略
                    .setHandler(new RequestHandler(application))
                    // 设置请求重试次数
                    .setRetryCount(1)
                    // 设置全局拦截器
                    .setInterceptor(new IRequestInterceptor() {
                        @Override
                        public void interceptArguments(HttpRequest<?> httpRequest, HttpParams params, HttpHeaders headers) {
                            // The token is read per request, so after setLoginBean or clearSession
                            // the next request carries the new header or none.
                            if (loginBean != null) {
                                if (!TextUtils.isEmpty(loginBean.getToken())) {
                                    headers.put("Authorization", "Bearer " + loginBean.getToken());
                                }
                            }

                            // 设置设备系统版本号、手机品牌、手机型号
                            String environment = "(Android " + Build.VERSION.RELEASE + ";" +
                                    Build.BRAND + " " + Build.MODEL + ")";

                            // Every request carries a user agent with the OS release, brand and
                            // model.
                            headers.put("User-Agent", "Acme/1.0.0 " + environment);
                        }

                        // Runs on the main thread through the observable in interceptResponse,
                        // because showing a dialog needs it.
                        private void onLoseHouse(String s) throws Exception {
                            showLoseHouseDialog();

                        }

                        @Override
                        public Response interceptResponse(HttpRequest<?> httpRequest, Response response) throws Exception {

                            // Responses are inspected only while a login exists; signed-out
                            // requests pass through unchanged.
                            if (loginBean != null) {
                                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    // Logout happens before the throw, so the session is cleared
                                    // even though the caller only sees TokenException.
                                    onTokenError();
                                    throw new TokenException("");
                                } else if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                                    try {
                                        // Reading the body consumes it, so the response handed
                                        // on carries a new body with the same text.
                                        String string = response.body().string();
                                        EasyLog.printJson(httpRequest, string);

                                        Gson gson = new Gson();
                                        // Parsed as raw HttpData only to read the code.
                                        HttpData<Void> httpData = gson.fromJson(string, HttpData.class);
                                        if (httpData.getCode() == 90007) {
                                            // 当前房屋已失效，切到主线程弹出提示
                                            Observable.just("")
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(s -> onLoseHouse(s));

                                            // Thrown after the dialog is scheduled, so the
                                            // caller's success path does not run for this
                                            // response.
                                            throw new ResponseException("", response);
                                        } else if (httpData.getCode() == 90010) {
                                            // This code removes the account and logs out through
                                            // onTokenInvalid, but the response is still passed on
                                            // below.
                                            onTokenInvalid();
                                        }
                                        // Rebuilt with the saved text and the original content
                                        // type, since the original body has already been read.
                                        return response.newBuilder().body(ResponseBody.create(response.body().contentType(), string)).build();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return response;
                            }
                            return response;
                        }
                    })
                    .into();

        }

        // Type mismatches during JSON parsing are sent to crash reporting as caught exceptions.
        GsonFactory.setJsonCallback((typeToken, fieldName, jsonToken) -> {
            CrashReport.postCatchedException(new IllegalArgumentException(
                    "类型解析异常：" + typeToken + "#" + fieldName + "，后台返回的类型为：" + jsonToken));
        });

        if (AppConfig.isDebug()) {
            // Timber logging is planted only in debug builds.
            Timber.plant(new CrashLogTree());
        }

        ConnectivityManager connectivityManager = ContextCompat.getSystemService(application, ConnectivityManager.class);
        // registerDefaultNetworkCallback needs API 24, so older devices get no network-lost toast.
        if (connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {

                @Override
                public void onLost(@NonNull Network network) {
                    Activity activity = ActivityStack.getInstance().getTopActivity();
                    // A missing top activity, or one without a lifecycle, skips the toast.
                    if (!(activity instanceof LifecycleOwner)) {
                        return;
                    }

                    // 只在当前界面处于前台时提示
                    if (((LifecycleOwner) activity).getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }

                    ToastUtils.show(R.string.common_network_error);
                }
            });
        }
    }

    /**
     * Preference key for the user's agreement, read by initPushIfAgreed.
     */
    public static final String AGREED_KEY = "hasAgreed";

    /**
     * Used for HTTP 401. It ends the session and shows login but keeps the account in the
     * remembered list.
     */
    public void onTokenError() {
        logoutToLogin();
        ToastUtils.show(R.string.http_token_error);
    }

    /**
     * Unlike onTokenError, this also drops the account from the remembered list. removeAccount
     * must run before logoutToLogin because clearSession sets loginBean to null.
     */
    public void onTokenInvalid() {

        ToastUtils.show(R.string.http_token_error);
        removeAccount(loginBean);
        logoutToLogin();

    }

    /**
     * Remembers the last lose-house dialog so repeated responses on the same screen do not stack
     * dialogs.
     */
    private BaseDialog loseHouseDialog;

    private void showLoseHouseDialog() {
        // Without a current house there is nothing to name in the message, so the session is ended
        // instead.
        if (currentHouse == null) {
            ToastUtils.show(R.string.http_data_error);
            logoutToLogin();
            return;
        }
        // A new dialog is built only when the top activity differs from the one that holds the
        // previous dialog.
        if (loseHouseDialog != null && loseHouseDialog.getActivity() == ActivityStack.getInstance().getTopActivity())
            return;
        loseHouseDialog = new ConfirmDialog.ConfirmDialogBuilder(ActivityStack.getInstance().getTopActivity())
                .setMessage(String.format(getString(R.string.lose_house_msg), currentHouse.getName()))
                .setConfirm(getResources().getString(R.string.i_got_it))
                .setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        // If more than one house is stored, all screens close and house management
                        // opens; otherwise the lost house is deleted locally and home opens with
                        // no house.
                        if (HouseDBManager.getInstance(AppApplication.this.getApplicationContext()).getHouses().size() > 1) {
                            ActivityStack.getInstance().finishAllActivities();
                            HomeManagerActivity.start(getApplicationContext(), 2);
                        } else {
                            HouseDBManager.getInstance(AppApplication.this.getApplicationContext()).deleteHouse(AppApplication.this.currentHouseSerialNo);
                            currentHouse = null;
                            HomeActivity.start(getApplicationContext());
                        }

                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                })
                .create();
        loseHouseDialog.setCanceledOnTouchOutside(false);
        loseHouseDialog.show();
    }

    public String getPhone() {
        return phone;
    }

    public LoginBean getLoginBean() {
        return loginBean;
    }

    /**
     * saveLoginInfo stores the login as JSON under loginInfo; if it is missing, loginBean stays
     * null, meaning signed out.
     */
    private void loadSavedLogin() {
        this.phone = SpUtils.getDefault().getString("phone");
        String loginInfoStr = SpUtils.getDefault().getString("loginInfo");
        if (!TextUtils.isEmpty(loginInfoStr)) {
            Gson gson = new Gson();
            loginBean = gson.fromJson(loginInfoStr, LoginBean.class);
        }
    }

    /**
     * If the database no longer has that house, currentHouse stays null while the serial is kept.
     */
    private void loadCurrentHouse() {
        this.currentHouseSerialNo = SpUtils.getDefault().getString("currentHouseSerialNo");
        if (TextUtils.isEmpty(currentHouseSerialNo)) {
            return;
        }
        this.currentHouse = HouseDBManager.getInstance(this).findHouse(currentHouseSerialNo);
    }

    /**
     * Ends the session in memory, preferences and the local tables, then stops the live
     * connection, clears shown notifications and cancels any house sync. The phone number and the
     * remembered account list are not touched.
     */
    public void clearSession() {
        // 清空内存
        loginBean = null;
        currentHouse = null;
        currentHouseSerialNo = null;
        settings = null;
        // 清空本地缓存
        SpUtils.getDefault().remove("currentHouseSerialNo");
        SpUtils.getDefault().remove("loginInfo");
        HouseDBManager.getInstance(this).clearTable();
        FloorDBManager.getInstance(this).clearTable();
        RoomDBManager.getInstance(this).clearTable();
        ControllerDbManager.getInstance(this).clearAll();
        DeviceDbManager.getInstance(this).clearAll();
        SceneDBManager.getInstance(this).clearTable();
        if (signalRManager != null) {
            signalRManager.stopConnect(false);
            signalRManager = null;
        }
        if (cloudPushService != null) {
            cloudPushService.clearNotifications();
        }
        if (houseRepository != null) {
            houseRepository.cancel();
            houseRepository = null;
        }
    }

    /**
     * Clears the previous account's house first, then sets the phone and token header and persists
     * the login.
     */
    public void onLoginSuccess(String phone, LoginBean cacheLoginData) {
        clearCurrentHouse();
        setPhone(phone);
        // Sets a global header in addition to the one the interceptor adds per request.
        EasyConfig.getInstance().addHeader("Authorization", "Bearer " + cacheLoginData.getToken());
        setLoginBean(cacheLoginData);
    }

    public void setPhone(String phone) {
        this.phone = phone;
        SpUtils.getDefault().putString("phone", phone);
    }

    /**
     * The login is persisted only when it has a user serial number; see saveLoginInfo.
     */
    public void setLoginBean(LoginBean loginBean) {
        this.loginBean = loginBean;
        saveLoginInfo();
    }

    /**
     * Loads from storage on first use and never returns null. The returned list is the cached
     * field itself, so changes to it show up in later calls and saves.
     */
    public List<LoginBean> getAccounts() {
        if (accounts == null) {
            accounts = AccountListStorage.loadAccountList(this);

        }
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        return accounts;
    }

    /**
     * Saves the login JSON and puts this account first in the remembered list, which is then
     * stored. Example: with [B, A] and login A, the list becomes [A, B]. With [A, B] and a
     * refreshed A, the first entry is replaced in place. Entries without a serial are dropped only
     * when the first entry belongs to another user.
     */
    public void saveLoginInfo() {
        if (this.loginBean == null) return;
        if (this.loginBean.getUserInfo() == null) return;
        if (this.loginBean.getUserInfo().getUserSerialNo() == null) return;
        Gson gson = new Gson();
        SpUtils.getDefault().putString("loginInfo", gson.toJson(loginBean));
        if (accounts == null) {
            accounts = AccountListStorage.loadAccountList(this);
        }
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        if (accounts.isEmpty()) {
            accounts.add(loginBean);
        } else if (accounts.get(0).getUserInfo().getUserSerialNo().equals(loginBean.getUserInfo().getUserSerialNo())) {
            accounts.set(0, loginBean);
        } else {
            // 移除同一用户或无效的旧记录，再把当前账号放到最前
            Iterator<LoginBean> iterator = accounts.iterator();
            while (iterator.hasNext()) {
                LoginBean account = iterator.next();
                if (TextUtils.isEmpty(account.getUserInfo().getUserSerialNo()) ||
                        account.getUserInfo().getUserSerialNo().equals(loginBean.getUserInfo().getUserSerialNo())) {
                    iterator.remove();
                }
            }
            accounts.add(0, loginBean);
        }

        AccountListStorage.saveAccountList(this, accounts);
    }

    /**
     * A null house clears both the selection and the stored serial.
     */
    public void switchHouse(@Nullable HouseBean house) {
        if (house == null) {
            clearCurrentHouse();
        } else {
            this.currentHouseSerialNo = house.getHouseSerialNo();
            this.currentHouse = house;
            SpUtils.getDefault().putString("currentHouseSerialNo", currentHouseSerialNo);
        }
    }

    public HouseBean getCurrentHouse() {
        return currentHouse;
    }

    /**
     * Writes the in-memory current house back to the local database.
     */
    public void saveHouse() {
        HouseDBManager.getInstance(this).saveHouse(currentHouse);
    }

    public String getCurrentHouseSerialNo() {
        return currentHouseSerialNo;
    }

    public void clearCurrentHouse() {
        this.currentHouseSerialNo = null;
        this.currentHouse = null;
        SpUtils.getDefault().remove("currentHouseSerialNo");
    }

    /**
     * NEW_TASK with CLEAR_TASK removes every open screen, so back does not return to signed-in
     * screens.
     */
    public void logoutToLogin() {
        clearSession();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    /**
     * The account is removed before clearSession, which nulls loginBean.
     */
    public void logOff() {
        removeAccount(loginBean);
        clearSession();
        LoginActivity.startFromLogOff(this, true);
    }

    /**
     * Drops every entry with the account's user serial and every entry without one, then stores
     * the list.
     */
    private void removeAccount(LoginBean account) {
        List<LoginBean> loginBeanList = getAccounts();
        Iterator<LoginBean> iterator = loginBeanList.iterator();
        while (iterator.hasNext()) {
            LoginBean bean = iterator.next();
            if (TextUtils.isEmpty(bean.getUserInfo().getUserSerialNo()) ||
                    bean.getUserInfo().getUserSerialNo().equals(account.getUserInfo().getUserSerialNo())) {
                iterator.remove();
            }
        }
        // accounts is the list getAccounts returned, so the filtered entries are what get saved.
        AccountListStorage.saveAccountList(this, accounts);
    }


    /**
     * Switches to a stored account and syncs its houses. The old login and house are captured
     * first so a failed sync can restore them.
     */
    public void changeAccount(AppActivity activity, LoginBean newAccount) {
        final HouseBean oldHouseBean = currentHouse;
        final LoginBean oldLoginBean = loginBean;
        onLoginSuccess(newAccount.getUserInfo().getPhone(), newAccount);
        if (houseRepository != null) {
            houseRepository.cancel();
            houseRepository = null;
        }
        // Created before loadHouseData so the account parameters set next stay on it, because
        // loadHouseData reuses a loader that is not cancelled.
        houseRepository = new HouseDataLoader(this);
        String device = DeviceIdUtils.getDeviceUuid(AppApplication.getInstance());
        houseRepository.buildAccountParams(device,pushDeviceId);
        loadHouseData(activity, null, true, getString(R.string.changing_account),new HouseDataLoader.LoadListener() {
            @Override
            public void onStart() {
                LoadListenerAdapter.onStart(this);
            }

            @Override
            public void onDefaultHouse(HouseBean defaultHouse) {
                LoadListenerAdapter.onDefaultHouse(this, defaultHouse);
            }

            @Override
            public void onError(List<String> errorMessages) {
                // 切换失败时恢复原账号和房屋
                onLoginSuccess(oldLoginBean.getUserInfo().getPhone(), oldLoginBean);
                // onLoginSuccess clears the house, so the old house has to be set again after it.
                switchHouse(oldHouseBean);
            }

            @Override
            public void onFinish() {
                // The loader is dropped after each switch, so later loads start a new one without
                // account parameters.
                houseRepository.cancel();
                houseRepository = null;
            }
        });
    }

    /**
     * Attributes resolve against the top activity's theme, since theme attributes come from an
     * activity. With no activity on top the result is 0.
     */
    public int getThemeColor(int attr) {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        int color = 0;
        if (topActivity != null) {
            int[] attrs = new int[]{attr};
            TypedArray ta = topActivity.obtainStyledAttributes(attrs);
            color = ta.getColor(0, 0);
            ta.recycle();
        }
        return color;
    }

    /**
     * Returns null when no activity is on top.
     */
    public ColorStateList getThemeColorStateList(int attr) {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        ColorStateList colorStateList = null;
        if (topActivity != null) {
            int[] attrs = new int[]{attr};
            TypedArray ta = topActivity.obtainStyledAttributes(attrs);
            colorStateList = ta.getColorStateList(0);
            ta.recycle();
        }
        return colorStateList;
    }

    /**
     * Returns null when no activity is on top.
     */
    public Drawable getThemeDrawable(int attr) {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        Drawable drawable = null;
        if (topActivity != null) {
            int[] attrs = new int[]{attr};
            TypedArray ta = topActivity.obtainStyledAttributes(attrs);
            drawable = ta.getDrawable(0);
            ta.recycle();
        }
        return drawable;
    }

    /**
     * Defaults to true both when no activity is on top and when the attribute is absent.
     */
    public boolean getThemeBoolean(int attr) {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        Boolean aBoolean = null;
        if (topActivity != null) {
            int[] attrs = new int[]{attr};
            TypedArray ta = topActivity.obtainStyledAttributes(attrs);
            aBoolean = ta.getBoolean(0, true);
            ta.recycle();
        }
        return aBoolean != null ? aBoolean : true;
    }

    /**
     * Loads the stored id into ThemeConfig and maps it to a style: 1 and 2 pick the alternate
     * styles, while 0 or any other id gives the default.
     */
    public int getThemeStyle() {
        ThemeConfig.setTheme(SpUtils.getDefault().getInt("themeId", 0));
        switch (ThemeConfig.themeId) {
            case 0:
                return R.style.AppTheme;
            case 1:
                return R.style.AppThemeBlackGold;
            case 2:
                return R.style.AppThemeOrange;
        }
        return R.style.AppTheme;
    }

    /**
     * Persists the id, then clears all screens and rebuilds from the splash screen with the new
     * theme.
     */
    public void setThemeId(int themeId) {
        ThemeConfig.themeId = themeId;
        SpUtils.getDefault().putInt("themeId", themeId);
        restartToSplash();
    }

    /**
     * Requests each themed icon through both Fresco and Glide so both caches hold it; the Glide
     * target ignores the result.
     */
    private void prefetchSceneIcons() {
        for (String url : AppApplication.getInstance().getSceneIconUrls()) {
            String animationImage = "https://assets.example/scene/" + url;
            // 预加载场景图标
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(animationImage)).build();
            Fresco.getImagePipeline().fetchDecodedImage(request, null);
            GlideApp.with(this).load(animationImage).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
    }

    /**
     * Prefixes each name with the current theme's folder, so it depends on ThemeConfig being set,
     * which getThemeStyle does in onCreate.
     */
    public String[] getSceneIconUrls() {
        String[] strings = getResources().getStringArray(R.array.scene_icon);
        for (int i = 0; i < strings.length; i++) {
            strings[i] = ThemeConfig.getThemeFolder() + strings[i];
        }
        return strings;
    }

    /**
     * Returns the names as stored, with no theme folder.
     */
    public String[] getSceneIntentIconUrls() {
        String[] strings = getResources().getStringArray(R.array.scene_intent_icon);
        for (int i = 0; i < strings.length; i++) {
            strings[i] = strings[i];
        }
        return strings;
    }

    /**
     * Looks the name up in this package; getIdentifier returns 0 when nothing matches.
     */
    public int getResourceIdByName(String name, String defType) {
        int resId = getResources().getIdentifier(name, defType, getPackageName());
        return resId;
    }

    private void restartToSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The fade is applied to whichever activity is on top at the moment of the call.
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity != null) {
            topActivity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        }

    }

    /**
     * Shows a pushed message on the top activity, or nothing if none is on top. Type 40 needs both
     * houseSerialNo and transferSerialNo in the payload and is dropped otherwise.
     */
    public void showMessagePopup(String messageType,JsonObject jsonObject,String title,String content){
        Activity messageActivity = ActivityStack.getInstance().getTopActivity();
        if (messageActivity != null) {
            // 类型 40 为房屋转让消息
            if("40".equals(messageType)){
                String houseSerialNo = null;
                String transferSerialNo = null;
                JsonElement houseSerialNoObject = jsonObject.get("houseSerialNo");
                if(houseSerialNoObject != null){
                    houseSerialNo = houseSerialNoObject.getAsString();
                }
                JsonElement transferSerialNoObject = jsonObject.get("transferSerialNo");
                if(transferSerialNoObject != null){
                    transferSerialNo = transferSerialNoObject.getAsString();
                }
                if (!TextUtils.isEmpty(houseSerialNo) && !TextUtils.isEmpty(transferSerialNo)) {

                    // The top activity is cast to AppActivity, which provides the three-button
                    // dialog.
                    showTransferDialog((AppActivity) messageActivity,content,transferSerialNo,houseSerialNo,null);

                }

            }else{
                // Other types get a non-modal popup that lets touches pass through and opens the
                // message center when tapped.
                MessagePopupDialog messagePopupDialog = new MessagePopupDialog(messageActivity);
                messagePopupDialog.setDialogClickListener(new MessagePopupDialog.OnMessageClickListener() {
                    @Override
                    public void onMessageClick() {
                        // The top activity is looked up again on tap, since the screen can change
                        // while the popup stays open.
                        Activity topActivity = ActivityStack.getInstance().getTopActivity();
                        Intent intent = new Intent(topActivity, MessageCenterActivity.class);
                        topActivity.startActivity(intent);
                    }
                });
                XPopup.Builder popupBuilder = new XPopup.Builder(messageActivity)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .isTouchThrough(true);
                popupBuilder.enableDrag(false)
                        .hasShadowBg(false).isRequestFocus(false).asCustom(messagePopupDialog);
                messagePopupDialog.setMessageType(messageType);
                messagePopupDialog.setMessageTitle(title);
                messagePopupDialog.setMessageContent(content);
                messagePopupDialog.show();
            }
        }
    }
    /**
     * Offers later, accept and reject buttons. Accepting goes through TransferConfirmListener,
     * which may fetch details first. The second listener calls approveTransfer with accept false.
     * congratulations is null when called from showMessagePopup.
     */
    public void showTransferDialog(AppActivity topActivity,String text,String transferSerialNo,String houseSerialNo,String congratulations) {

        topActivity.showTopRightDialog(getString(R.string.transfer_prompt)
                , text, getString(R.string.later), getString(R.string.receive_now)
                , getString(R.string.rejection)
                , new TransferConfirmListener (AppApplication.this,congratulations,transferSerialNo,topActivity,houseSerialNo)
                , new ThreeButtonDialog.ConfirmAcceptListener() {
                    @Override
                    public void onAccept(BaseDialog dialog) {
                        AppApplication.this.approveTransfer(topActivity,transferSerialNo,false,houseSerialNo,congratulations);
                    }
                });
    }

    /**
     * Package-private so the transfer listener and callback in this package can call it. Only an
     * accepted transfer leads further: all screens are cleared and the transfer animation opens
     * with the house serial and greeting.
     */
    void approveTransfer(AppActivity appActivity,String transferSerialNo,boolean accept,String houseSerialNo,String congratulations){
        // The request is bound to an application-wide lifecycle rather than to the dialog's
        // activity.
        LLHttpManager.approvalTransfer(new ApplicationLifecycle(),transferSerialNo, accept, new HttpCallback<HttpData<Void>>(null) {
            @Override
            public void onStart(Call call) {
                if(appActivity != null){
                    appActivity.showWaitDialog();
                }
            }

            @Override
            public void onFail(Exception e) {
                // Failures appear as a toast with the exception's message.
                ToastUtils.show(e.getMessage());
            }

            @Override
            public void onEnd(Call call) {
                if(appActivity != null){
                    appActivity.hideWaitDialog();
                }
            }

            @Override
            public void onSucceed(HttpData<Void> voidHttpData) {
                if(accept){
                    Intent intent = new Intent(AppApplication.this, TransferAnimationActivity.class);
                    intent.putExtra("houseSerialNo",houseSerialNo);
                    intent.putExtra("congratulations",congratulations);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    Activity newTopActivity = ActivityStack.getInstance().getTopActivity();
                    if (newTopActivity != null) {
                        newTopActivity.overridePendingTransition(
                                R.anim.anim_fade_in,
                                R.anim.anim_fade_out);
                    }
                }

            }
        });
    }



}
