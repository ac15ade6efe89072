/*
 * Runs the third step of adding a controller to the current house: finding the device, registering
 * it with the server, then saving it and opening the success page. startFlow starts a five-minute
 * timeout check and shows step 0. On the wireless path, DeviceFinder sends the Wi-Fi credentials
 * and reports back through the WifiConfigListener callbacks, whose onResult supplies the MAC. The
 * wired path goes straight to registration with the serial number from the intent. The step field,
 * set only by updateStepView, tells showStepError which animation to stop and which message to
 * show, while the timeOut flag ends retries and ignores late success replies.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.veltaren.api.entity.ControllerBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.exception.ResultException;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;

import app.db.manager.ControllerDbManager;
import app.db.manager.DeviceDbManager;
import com.veltaren.phone.ui.dialog.MessageDialog;
import device.find.DeviceFinder;
import device.storage.ThemeConfig;
import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallback;
import wifi.setup.WifiConfigError;
import wifi.setup.WifiConfigListener;
import wifi.setup.WifiConfigResult;
import wifi.setup.WifiConfigStep;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

import okhttp3.Call;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifTextView;

/**
 * 添加设备界面（第三步）
 */
public class AddDevice3Activity extends AppActivity implements WifiConfigListener {

    private static final String TAG = "AddDevice3Activity";

    private GifImageView bigGifView;
    private GifTextView findStepView;
    private View registerLine;
    private GifTextView registerStepView;
    private View initLine;
    private GifTextView initStepView;
    /**
     * Each step has a small GIF shown above its label and a big one shown in bigGifView;
     * updateStepView creates each on first use and keeps it, and onDestroy recycles them.
     */
    private GifDrawable findGif;
    private GifDrawable findBigGif;
    private GifDrawable uploadGif;
    private GifDrawable uploadBigGif;
    private GifDrawable initGif;
    private GifDrawable initBigGif;

    private String deviceSn;
    /**
     * Chooses the path in startFlow and addController; any value other than the two link types
     * starts the timer and shows step 0, but starts no link and sends no request.
     */
    private int productLinkType;
    /**
     * Filled only by onResult on the wireless path and sent only by the wireless add request.
     */
    private String mac;
    // 0：查找设备，1：注册设备，2：初始化设备
    private int step;
    /**
     * Read again on every startFlow, so a restarted flow uses whichever house is current at that
     * moment.
     */
    private String houseSerialNo;
    private String wifiSsid;
    private String wifiPassword;

    private Handler handler = new Handler();
    private long startTime;
    /**
     * 5 * 60 * 1000 = 300000 ms, measured from startTime; only startFlow resets startTime, so
     * repeated addController retries all share one window.
     */
    private int timeoutMs = 5 * 60 * 1000;
    /**
     * Set by checkTimeoutTask; while true, success replies are dropped and scheduled retries do
     * nothing, until startFlow clears it.
     */
    private boolean timeOut;
    /**
     * Created on the first retry or OK dialog and reused after that; the builder is kept so each
     * call can set a new message before show.
     */
    private BaseDialog dialog;
    private MessageDialog.Builder dialogBuilder;
    /**
     * Assigned only on the wireless path, so onDestroy checks it for null.
     */
    private DeviceFinder linker;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_device3;
    }

    @Override
    public void initView() {
        bigGifView = findViewById(R.id.add_step_big_gif_view);
        findStepView = findViewById(R.id.step_find);
        registerLine = findViewById(R.id.step_register_line);
        registerStepView = findViewById(R.id.step_register);
        initLine = findViewById(R.id.step_init_line);
        initStepView = findViewById(R.id.step_init);

        // The Wi-Fi extras are used only by startWifiLink; deviceSn is used only by the wired
        // request.
        deviceSn = getIntent().getStringExtra("deviceSn");
        productLinkType = getIntent().getIntExtra("productLinkType", 0);
        wifiSsid = getIntent().getStringExtra("wifi_ssid");
        wifiPassword = getIntent().getStringExtra("wifi_password");
        // Runs after the views are bound, because updateStepView(0) inside startFlow writes to
        // them at once.
        startFlow();
    }

    @Override
    public void initData() {

    }

    /**
     * Records the step, then draws the progress row: finished steps get a static icon, the current
     * step gets its animated GIF, and later steps get gray icons. Connecting lines are selected up
     * to the current step. The other steps' GIFs are stopped so only the current one animates.
     */
    private void updateStepView(int step) {
        this.step = step;
        switch (step) {
            case 0:
                if (uploadGif != null) uploadGif.stop();
                if (initGif != null) initGif.stop();
                if (findGif == null) {
                    try {
                        // Builds the drawable name from a base name plus the theme folder with
                        // slashes removed, for example a folder "dark/" gives
                        // "gif_add_device_find_dark", while an empty folder gives the bare base
                        // name.
                        int gifResId = AppApplication.getInstance().getResourceIdByName("gif_add_device_find" + (TextUtils.isEmpty(ThemeConfig.getThemeFolder()) ? "" : "_") + ThemeConfig.getThemeFolder().replace("/", ""), "drawable");
                        findGif = new GifDrawable(getResources(), gifResId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // reset restarts the animation from its first frame, so entering the step again on
                // a retry plays it from the start.
                findGif.reset();
                findStepView.setCompoundDrawablesWithIntrinsicBounds(null, findGif, null, null);
                findStepView.setSelected(true);
                registerLine.setSelected(false);
                registerStepView.setCompoundDrawablesWithIntrinsicBounds(null, AppApplication.getInstance().getThemeDrawable(R.attr.icon_add_device_upload_gray), null, null);
                registerStepView.setSelected(false);
                initLine.setSelected(false);
                initStepView.setCompoundDrawablesWithIntrinsicBounds(null, AppApplication.getInstance().getThemeDrawable(R.attr.icon_add_device_initialization_gray), null, null);
                initStepView.setSelected(false);
                if (uploadBigGif != null) uploadBigGif.stop();
                if (initBigGif != null) initBigGif.stop();
                if (findBigGif == null) {
                    try {
                        // The big animation uses the same naming rule with a "_2" suffix on the
                        // base name.
                        int gifResId = AppApplication.getInstance().getResourceIdByName("gif_add_device_find_2" + (TextUtils.isEmpty(ThemeConfig.getThemeFolder()) ? "" : "_") + ThemeConfig.getThemeFolder().replace("/", ""), "drawable");
                        findBigGif = new GifDrawable(getResources(), gifResId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                findBigGif.reset();
                bigGifView.setImageDrawable(findBigGif);
                break;
            case 1:
                if (findGif != null) findGif.stop();
                if (initGif != null) initGif.stop();
                // Step 0 counts as done here, so it gets its static icon instead of the animated
                // one.
                findStepView.setCompoundDrawablesWithIntrinsicBounds(null, AppApplication.getInstance().getThemeDrawable(R.attr.icon_add_device_find), null, null);
                findStepView.setSelected(true);
                registerLine.setSelected(true);
                if (uploadGif == null) {
                    try {
                        int gifResId = AppApplication.getInstance().getResourceIdByName("gif_add_device_upload" + (TextUtils.isEmpty(ThemeConfig.getThemeFolder()) ? "" : "_") + ThemeConfig.getThemeFolder().replace("/", ""), "drawable");
                        uploadGif = new GifDrawable(getResources(), gifResId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                uploadGif.reset();
                registerStepView.setCompoundDrawablesWithIntrinsicBounds(null, uploadGif, null, null);
                registerStepView.setSelected(true);
                initLine.setSelected(false);
                initStepView.setCompoundDrawablesWithIntrinsicBounds(null, AppApplication.getInstance().getThemeDrawable(R.attr.icon_add_device_initialization_gray), null, null);
                initStepView.setSelected(false);
                if (findBigGif != null) findBigGif.stop();
                if (initBigGif != null) initBigGif.stop();
                if (uploadBigGif == null) {
                    try {
                        int gifResId = AppApplication.getInstance().getResourceIdByName("gif_add_device_upload_2" + (TextUtils.isEmpty(ThemeConfig.getThemeFolder()) ? "" : "_") + ThemeConfig.getThemeFolder().replace("/", ""), "drawable");
                        uploadBigGif = new GifDrawable(getResources(), gifResId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                uploadBigGif.reset();
                bigGifView.setImageDrawable(uploadBigGif);
                break;
            case 2:
                if (findGif != null) findGif.stop();
                if (uploadGif != null) uploadGif.stop();
                findStepView.setCompoundDrawablesWithIntrinsicBounds(null, AppApplication.getInstance().getThemeDrawable(R.attr.icon_add_device_find), null, null);
                findStepView.setSelected(true);
                registerLine.setSelected(true);
                // Steps 0 and 1 both show their finished icons while initialization animates.
                registerStepView.setCompoundDrawablesWithIntrinsicBounds(null, AppApplication.getInstance().getThemeDrawable(R.attr.icon_add_device_upload), null, null);
                registerStepView.setSelected(true);
                initLine.setSelected(true);
                if (initGif == null) {
                    try {
                        int gifResId = AppApplication.getInstance().getResourceIdByName("gif_add_device_initialization" + (TextUtils.isEmpty(ThemeConfig.getThemeFolder()) ? "" : "_") + ThemeConfig.getThemeFolder().replace("/", ""), "drawable");
                        initGif = new GifDrawable(getResources(), gifResId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                initGif.reset();
                initStepView.setCompoundDrawablesWithIntrinsicBounds(null, initGif, null, null);
                initStepView.setSelected(true);
                if (findBigGif != null) findBigGif.stop();
                if (uploadBigGif != null) uploadBigGif.stop();
                if (initBigGif == null) {
                    try {
                        int gifResId = AppApplication.getInstance().getResourceIdByName("gif_add_device_initialization_2" + (TextUtils.isEmpty(ThemeConfig.getThemeFolder()) ? "" : "_") + ThemeConfig.getThemeFolder().replace("/", ""), "drawable");
                        initBigGif = new GifDrawable(getResources(), gifResId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                initBigGif.reset();
                bigGifView.setImageDrawable(initBigGif);
                break;
        }
    }

    /**
     * Also called by the retry dialog's confirm button, so it clears timeOut and resets startTime
     * to open a fresh 300000 ms window before anything else starts.
     */
    private void startFlow() {
        timeOut = false;
        startTime = System.currentTimeMillis();
        post(checkTimeoutTask);
        updateStepView(0);
        houseSerialNo = AppApplication.getInstance().getCurrentHouse().getHouseSerialNo();
        // Wireless starts discovery and stays on step 0 until onResult; wired skips discovery and
        // registers right away.
        switch (productLinkType) {
            case AddDevice1Activity.LINK_TYPE_WIRELESS:
                startWifiLink();
                break;
            case AddDevice1Activity.LINK_TYPE_WIRED:
                addController();
                break;
        }
    }

    /**
     * DeviceFinder is given its own 120000 ms (two-minute) limit, shorter than the activity's
     * five-minute one. Its outcome comes back through onResult, onCancelled or onError.
     */
    private void startWifiLink() {
        linker = DeviceFinder.getInstance(this);
        linker.init();
        linker.setOnLinkListener(this);
        linker.setSsid(wifiSsid);
        linker.setPassword(wifiPassword);
        linker.setTimeout(120000);
        linker.start();
    }

    /**
     * Shows step 1 and sends the add request; it runs on first entry and again on each scheduled
     * retry, restarting the upload animations each time.
     */
    private void addController() {
        updateStepView(1);
        switch (productLinkType) {
            case AddDevice1Activity.LINK_TYPE_WIRELESS:
                // The wireless request identifies the device by the MAC from onResult, and the
                // wired one by the serial number from the intent.
                LLHttpManager.addControllerByWifi(this,null,mac, houseSerialNo,new HttpCallback<HttpData<ControllerBean>>(this) {

                    @Override
                    public void onStart(Call call) {

                    }

                    @Override
                    public void onSucceed(HttpData<ControllerBean> result) {
                        // A reply that arrives after the timeout, or that is not marked
                        // successful, is dropped here; nothing more is done in this callback.
                        if (!result.isRequestSucceed() || isTimeOut(AddDevice3Activity.this)) return;
                        notifyAddSuccess(AddDevice3Activity.this,result.getData());
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Failures are not checked against timeOut here; handleAddError decides,
                        // and scheduled retries check the flag when they run.
                        notifyAddError(AddDevice3Activity.this,e);
                    }

                    @Override
                    public void onEnd(Call call) {

                    }
                });
                break;
            case AddDevice1Activity.LINK_TYPE_WIRED:
                LLHttpManager.addControllerByWired(this,null, deviceSn, houseSerialNo,new HttpCallback<HttpData<ControllerBean>>(this) {

                    @Override
                    public void onStart(Call call) {

                    }

                    @Override
                    public void onSucceed(HttpData<ControllerBean> result) {
                        if (!result.isRequestSucceed() || isTimeOut(AddDevice3Activity.this)) return;
                        notifyAddSuccess(AddDevice3Activity.this,result.getData());
                    }

                    @Override
                    public void onFail(Exception e) {
                        notifyAddError(AddDevice3Activity.this,e);
                    }

                    @Override
                    public void onEnd(Call call) {

                    }
                });
                break;
        }
    }

    /**
     * Only ResultException carries a server code; every other failure, such as a network error, is
     * retried one second later with no limit other than the shared timeout flag, which also ends
     * further retries.
     */
    private void handleAddError(Exception e) {
        if (!(e instanceof ResultException)){
            scheduleRetry();
            return;
        }
        ResultException resultException = (ResultException) e;
        // Codes 90008, 20108, 20109 and 20111 show the server message and offer a retry of the
        // whole flow. Codes 20134 and 20135 stop the animation and show an OK dialog that closes
        // the screen. Any other code is retried like a network error.
        if (resultException.getHttpData().getCode() == 90008) {
            toast(resultException.getHttpData().getMessage());
            showStepError(true);
        } else if (resultException.getHttpData().getCode() == 20109 || resultException.getHttpData().getCode() == 20108 || resultException.getHttpData().getCode() == 20111) {
            toast(resultException.getHttpData().getMessage());
            showStepError(true);
        } else if (resultException.getHttpData().getCode() == 20134) {
            showStepError(false);
            showOkDialog(getString(R.string.device_has_added_hint));
        } else if (resultException.getHttpData().getCode() == 20135) {
            showStepError(false);
            showOkDialog(getString(R.string.device_has_added_by_other_hint));
        } else {
            scheduleRetry();
        }
    }

    /**
     * Waits 1000 ms and checks timeOut at run time rather than when scheduled, so a timeout
     * reached during the wait cancels the retry.
     */
    private void scheduleRetry(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTimeOut(AddDevice3Activity.this)) return;
                retryAddController(AddDevice3Activity.this);
            }
        }, 1000);
    }

    /**
     * Shows step 2 before the database writes. Any exception from saving or from starting the next
     * activity stops the step 2 animation and offers a retry, which restarts the flow from step 0.
     */
    private void openSuccessPage(ControllerBean controller) {
        updateStepView(2);
        try {
            // The controller is saved before its device list.
            ControllerDbManager.getInstance(getContext()).saveController(controller);
            DeviceDbManager.getInstance(getContext()).saveDevices(controller.getDeviceItems());
            Intent intent = new Intent(getContext(), AddDeviceSuccessActivity.class);
            intent.putExtra("controllerSerialNo", controller.getControllerSerialNo());
            intent.putExtra("controllerName", controller.getName());
            intent.putExtra("controllerImageUrl", controller.getImageUrl());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showStepError(true);
        }
    }

    /**
     * Cancel closes this screen, and confirm restarts the flow through retryFlow.
     */
    private void showRetryDialog(String message) {
        if (dialog == null) {
            dialogBuilder = new MessageDialog.Builder(getActivity())
                .setCancel(getString(R.string.cancel))
                .setConfirm(getString(R.string.retry))
                .setListener(new MessageDialog.OnListener() {

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        finish();
                    }

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        retryFlow(AddDevice3Activity.this);
                    }

                });
            dialog = dialogBuilder.create();
        }
        dialogBuilder.setMessage(message);
        dialog.show();
    }

    /**
     * Confirm closes this screen, and cancel does nothing.
     */
    private void showOkDialog(String message) {
        if (dialog == null) {
            dialogBuilder = new MessageDialog.Builder(getActivity())
                .setConfirm(getString(R.string.ok))
                .setListener(new MessageDialog.OnListener() {

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        finish();
                    }

                });
            dialog = dialogBuilder.create();
        }
        dialogBuilder.setMessage(message);
        dialog.show();
    }

    /**
     * Uses the step last set by updateStepView, so a timeout during discovery shows the find
     * message and one during registration shows the register message. With isRetry false, it only
     * stops the animations.
     */
    private void showStepError(boolean isRetry) {
        switch (step) {
            case 0:
                if (findGif != null) findGif.stop();
                if (findBigGif != null) findBigGif.stop();
                if (isRetry) showRetryDialog(getString(R.string.add_device_find_error_hint));
                break;
            case 1:
                if (uploadGif != null) uploadGif.stop();
                if (uploadBigGif != null) uploadBigGif.stop();
                if (isRetry) showRetryDialog(getString(R.string.add_device_register_error_hint));
                break;
            case 2:
                if (initGif != null) initGif.stop();
                if (initBigGif != null) initBigGif.stop();
                if (isRetry) showRetryDialog(getString(R.string.add_device_init_error_hint));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending timeout checks and scheduled retries are removed first so none of them run
        // against the destroyed activity; Wi-Fi discovery is stopped and the GIFs are then released.
        handler.removeCallbacksAndMessages(null);
        if (linker != null) {
            linker.stop();
            linker.setOnLinkListener(null);
        }
        if (findGif != null) {
            findGif.recycle();
        }
        if (findBigGif != null) {
            findBigGif.recycle();
        }
        if (uploadGif != null) {
            uploadGif.recycle();
        }
        if (uploadBigGif != null) {
            uploadBigGif.recycle();
        }
        if (initGif != null) {
            initGif.recycle();
        }
        if (initBigGif != null) {
            initBigGif.recycle();
        }
    }

    // 超时后停止当前步骤的动画并弹出重试框，否则继续轮询
    private final Runnable checkTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // With startTime at 0, a run at 300500 ms gives 300500 > 300000, so the flow times
            // out; a run at exactly 300000 ms does not and is posted again.
            if (System.currentTimeMillis() - startTime > timeoutMs) {
                timeOut = true;
                showStepError(true);
            }else{
                // Re-posts itself about once a second until the limit passes; after that it is not
                // posted again.
                postDelayed(this,990);
            }
        }
    };

    /**
     * These static helpers only forward to the given activity, so anonymous callbacks can reach
     * its private state and methods.
     */
    public static void retryFlow(AddDevice3Activity activity){
        activity.startFlow();
    }

    public static void retryAddController(AddDevice3Activity activity){
        activity.addController();
    }

    public static void notifyAddSuccess(AddDevice3Activity activity, ControllerBean controllerBean){
        activity.openSuccessPage(controllerBean);
    }

    public static void notifyAddError(AddDevice3Activity activity, Exception e){
        activity.handleAddError(e);
    }

    public static void notifyStepError(AddDevice3Activity activity, boolean showRetryDialog){
        activity.showStepError(showRetryDialog);
    }

    public static boolean isTimeOut(AddDevice3Activity activity){
        return activity.timeOut;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setTimeOut(AddDevice3Activity activity,boolean timeOut){
        return activity.timeOut = timeOut;
    }

    public static int getTimeout(AddDevice3Activity activity){
        return activity.timeoutMs;
    }

    public static long getStartTime(AddDevice3Activity activity){
        return activity.startTime;
    }

    /**
     * Logging only; a change in Wi-Fi connectivity does not affect the flow.
     */
    @Override
    public void onWifiConnected(boolean isInit, String ssid, WifiInfo bssid) {
        Log.i(TAG, "onWifiConnectivityChangedBeforeLink connected:" + isInit + " ssid:" + ssid);
    }

    /**
     * Stops discovery, keeps the MAC the device reported, and moves on to registration.
     */
    @Override
    public void onResult(WifiConfigResult result) {
        linker.stop();
        mac = result.getMac();
        addController();
    }

    @Override
    public void onFinished() {
        Log.i(TAG, "onFinished");
        linker.stop();
    }

    /**
     * Still on step 0 here, since only onResult moves the flow forward, so the retry dialog shows
     * the find error message.
     */
    @Override
    public void onCancelled() {
        Log.i(TAG, "onTimeOut");
        linker.stop();
        showStepError(true);
    }

    /**
     * As with a cancel, the step 0 retry dialog lets the user restart the whole flow.
     */
    @Override
    public void onError(WifiConfigError error) {
        Log.i(TAG, "onError: " + error);
        linker.stop();
        showStepError(true);
    }

    @Override
    public void onStepChanged(WifiConfigStep step) {
        Log.i(TAG, "onProgress: " + step);
        switch (step){
            case CONFIG_AP:

                break;
        }
    }
}
