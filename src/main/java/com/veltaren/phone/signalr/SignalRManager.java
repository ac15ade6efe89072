/*
 * Keeps a SignalR WebSocket connection to the hub, announces the phone with a "link" call once
 * connected, and turns incoming "received" pushes into database updates and EventBus events.
 * Construction starts a ConnectThread, which keeps rebuilding the connection through stopConnect
 * and startConnect until connectStatus becomes true or the thread is cancelled. connectStatus is
 * shared by that thread, the hub callbacks, send and the heartbeat loop; a failed send, an error
 * or a close clears it. When the hub closes and needReconnect is still set, a delayed start() on
 * mHandler launches a fresh ConnectThread.
 */
package com.veltaren.phone.signalr;

import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.db.manager.ControllerDbManager;
import app.db.manager.DeviceDbManager;
import app.scene.support.DeviceIdUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.FirmwareUpgradeInfoBean;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.PushControllerBean;
import com.veltaren.phone.bean.PushDeviceBean;
import com.veltaren.phone.bean.PushHealthRealTimeDataBean;
import com.veltaren.phone.bean.PushInfoBean;
import com.veltaren.phone.event.DeviceChangeEvent;
import com.veltaren.phone.event.FirmwareUpgradeInfoEvent;
import com.veltaren.phone.event.RefreshControllerEvent;
import com.veltaren.phone.event.RefreshHealthRealTimeDataEvent;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.OnClosedCallback;
import com.microsoft.signalr.TransportEnum;

import io.reactivex.Completable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SignalRManager {
    private String TAG = getClass().getSimpleName();
    private HubConnection hubConnection;
    /**
     * Set true only once the hub start has completed and the link data is about to be sent. It is
     * read and written from several threads.
     */
    private boolean connectStatus;
    private String mHouseSerialNo;
    private ConnectThread mConnectThread;

    /**
     * Serves both as the hub keep-alive interval and as the pause between heartbeat sends.
     */
    private long heartDelay = 15 * 1000L;
    private long reconnectInterval = 15 * 1000L;
    private boolean needReconnect = true;

    private Handler mHandler;
    /**
     * Sends the current time in whole seconds as a "link" call, e.g. a clock of 12345678 ms sends
     * "12345". It repeats every heartDelay ms while connectStatus stays true. The flag is checked
     * before each send, so the loop ends up to one heartDelay after the flag drops.
     */
    private Runnable runnableHeart = () -> {
        while (connectStatus) {
            long now = System.currentTimeMillis() / 1000;
            try {
                send("link", String.valueOf(now));
            } catch (Exception e) {
                connectStatus = false;
            }
            try {
                Thread.sleep(heartDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * new Handler() binds to the Looper of the constructing thread, so the manager must be created
     * on a thread that has one, such as the main thread. The first connection attempt starts right
     * away.
     */
    public SignalRManager() {
        mHandler = new Handler();
        start();
    }

    /**
     * The previous ConnectThread is only flagged to stop at its next loop check, not interrupted.
     * An old thread may therefore still be in its sleep while the new one begins connecting.
     */
    private void start() {
        if (mConnectThread != null) {
            mConnectThread.isCancel = true;
        }
        mConnectThread = new ConnectThread();
        mConnectThread.start();
    }

    private void setOn() {
        hubConnection.onClosed(new OnClosedCallback() {
            @Override
            public void invoke(Exception exception) {
                Log.e(TAG, "onClosed");
                connectStatus = false;
                if (needReconnect) {
                    mHandler.removeCallbacksAndMessages(null);
                    // The restart delay is the larger of the two intervals, which is 15000 ms with
                    // the current values.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            start();
                        }
                    }, Math.max(heartDelay, reconnectInterval));
                }
            }
        });

        hubConnection.on("Send", message -> logSend(message), String.class);
        hubConnection.on("received", message -> handleReceived(message), String.class);
    }

    private void logSend(String result) {
        Log.e(TAG, "Send:" + result);
    }

    /**
     * The text must be a JSON object. It is parsed, re-serialised with two-space indentation for
     * the log, and then decoded by Gson into a PushInfoBean. Any failure along the way is caught
     * at the end and only printed, so a bad push is dropped without touching the connection.
     */
    private void handleReceived(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String s = jsonObject.toString(2);
            Log.e(TAG, "received:" + s);
            if (TextUtils.isEmpty(s)) return;

            Gson gson = new Gson();
            PushInfoBean pushInfoBean = null;
            Type typeToken=new TypeToken<PushInfoBean<JsonObject>>(){}.getType();
            try {
                // Every occurrence of the marker text is stripped before decoding. The first
                // attempt reads the body data as a JSON object.
                pushInfoBean = gson.fromJson(s.replace("&excision&", ""), typeToken);
            } catch (JsonSyntaxException e) {
                // The body data may be a plain string instead of a JSON object
                typeToken=new TypeToken<PushInfoBean<String>>(){}.getType();
                pushInfoBean = gson.fromJson(s.replace("&excision&", ""), typeToken);
            }

            // The namespace selects the handler. An unknown or null namespace matches no branch,
            // and the push is ignored.
            if ("VeltarenRTM.DeviceInfoPush".equals(pushInfoBean.getNamespace())) {
                PushDeviceBean pushDeviceBean = gson.fromJson((JsonElement) pushInfoBean.getBody().getData(), PushDeviceBean.class);
                String deviceSerialNo = pushDeviceBean.getDeviceSerialNo();
                DeviceBean bean = DeviceDbManager.getInstance(AppApplication.getInstance()).getDeviceBySerialNo(deviceSerialNo);
                // Pushes for devices that are not stored locally are skipped, with no save and no
                // DeviceChangeEvent.
                if (bean != null) {
                    bean.setStatus(pushDeviceBean.getStateData().getStatus());
                    DeviceDbManager.getInstance(AppApplication.getInstance()).saveDevice(bean);
                    EventBus.getDefault().post(new DeviceChangeEvent(bean.getRoomSerialNo(), bean.getDeviceSerialNo(), bean.getIsFavourite()));
                }
            } else if ("VeltarenRTM.TerminalDataUpdatePush".equals(pushInfoBean.getNamespace())) {
                PushControllerBean pushControllerBean = gson.fromJson((JsonElement) pushInfoBean.getBody().getData(), PushControllerBean.class);
                String controllerSerialNo = pushControllerBean.getControllerSerialNo();
                ControllerDbManager.getInstance(AppApplication.getInstance()).updateStateType(controllerSerialNo, pushControllerBean.getStateType());
                EventBus.getDefault().post(new RefreshControllerEvent());
            } else if ("VeltarenRTM.UpgradeInfo".equals(pushInfoBean.getNamespace())) {
                FirmwareUpgradeInfoBean firmwareUpgradeInfoBean = gson.fromJson((JsonElement) pushInfoBean.getBody().getData(), FirmwareUpgradeInfoBean.class);
                EventBus.getDefault().post(new FirmwareUpgradeInfoEvent(firmwareUpgradeInfoBean));
            } else if ("VeltarenRTM.HealthRealTimeData".equals(pushInfoBean.getNamespace())) {
                // This branch casts the data to String, so it works only when the body was decoded
                // by the String fallback. The three branches above need the data to be a JSON
                // object instead.
                PushHealthRealTimeDataBean pushHealthRealTimeDataBean = gson.fromJson((String) pushInfoBean.getBody().getData(), PushHealthRealTimeDataBean.class);
                EventBus.getDefault().post(new RefreshHealthRealTimeDataEvent(pushHealthRealTimeDataBean));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void heartCheck() {
        new Thread(runnableHeart).start();
    }

    /**
     * Any exception from the hub send is swallowed and only clears connectStatus. This includes a
     * NullPointerException while hubConnection is still null before the first startConnect.
     */
    public void send(String Method, Object data) {
        Log.e(TAG, Method + " " + data);
        try {
            hubConnection.send(Method, data);
        } catch (Exception e) {
            connectStatus = false;
        }
    }

    /**
     * Each pass tears down the old connection, builds and starts a new one, then sleeps for
     * reconnectInterval. The loop exits once the link callback sets connectStatus or start()
     * cancels the thread.
     */
    public class ConnectThread extends Thread {
        public boolean isCancel = false;

        private ConnectThread() {}

        @Override
        public void run() {
            while (!connectStatus && !isCancel) {
                try {
                    // Passing true keeps needReconnect set, so a close of the next connection
                    // schedules a restart again.
                    stopConnect(true);
                    startConnect();
                    // The hub start is asynchronous, and this sleep gives it time to finish. If it
                    // has not completed within 15000 ms, the next pass stops it and tries again.
                    Thread.sleep(reconnectInterval);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This also drops any restart that onClosed queued on mHandler.
     */
    public void stopConnect(boolean needReconnect) {
        connectStatus = false;
        this.needReconnect = needReconnect;
        if (hubConnection != null) {
            hubConnection.stop();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    public void startConnect() {
        Log.e(TAG, "start connect");
        String clientSystemInfo = Build.BRAND + ",Android" + Build.VERSION.RELEASE;
        hubConnection = HubConnectionBuilder.create(System.getProperty("veltaren.hub.url", "wss://wss.example:6003/hubs/main"))
                .withTransport(TransportEnum.WEBSOCKETS)
                .withHeader("Client-System-Info", clientSystemInfo)
                .build();
        // The client pings every heartDelay (15000 ms) and treats 30000 ms without a server
        // message as a timeout.
        hubConnection.setServerTimeout(30 * 1000L);
        hubConnection.setKeepAliveInterval(heartDelay);
        setOn();
        Completable completable = hubConnection.start();
        // The source passed to andThen runs only after the hub start completes. It marks the
        // connection live and sends the link data, with a fresh random client id for each
        // connection. If the start fails, it is skipped and onError clears connectStatus.
        io.reactivex.Observable<Object> observable = completable.andThen(new io.reactivex.ObservableSource<Object>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull Observer<? super Object> observer) {
                connectStatus = true;
                String accessToken = AppApplication.getInstance().getLoginBean().getToken();
                String deviceToken = Settings.Secure.getString(AppApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

                mHouseSerialNo = AppApplication.getInstance().getCurrentHouse().getHouseSerialNo();
                String clientID = UUID.randomUUID().toString();
                LinkData linkData = new LinkData();
                linkData.setAccessToken(accessToken);
                linkData.setDeviceToken(deviceToken);
                linkData.setHomeId(mHouseSerialNo);
                linkData.setClientId(clientID);
                linkData.setClientValue("");
                linkData.setPhoneSerialNo(DeviceIdUtils.getDeviceUuid(AppApplication.getInstance()));
                linkData.setToken(AppApplication.getInstance().pushDeviceId);
                linkData.setPhoneName(Build.BRAND + " " + Build.MODEL);
                linkData.setPlatform(2);
                linkData.setVersion(Build.VERSION.RELEASE);
                send("link", linkData);
            }
        });

        observable.subscribe(new io.reactivex.Observer<Object>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                Log.e(TAG, "onSubscribe");
            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull Object o) {
                Log.e(TAG, "onNext");
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                connectStatus = false;
                Log.e(TAG, String.valueOf(e.getMessage()));
            }

            @Override
            public void onComplete() {
                Log.e(TAG, "onComplete");
            }
        });
    }


    /**
     * Null until the first successful connection, then the house id sent with the latest link.
     */
    public String getHouseSerialNo() {
        return mHouseSerialNo;
    }
}
