/*
 * Drives a Bluetooth LE provisioning run that pushes gateway settings to a device advertising the
 * name in DEVICE_NAME. Control passes from initBluetooth through an enable-Bluetooth request, a
 * location permission request, a timed scan, a GATT connection, an MTU request, service discovery
 * and a notification subscription. Only after all of these does it write the JSON from
 * buildConfigJson to one characteristic. The device answers with a notification on that same
 * characteristic, which becomes onConfigSuccess or onConfigError on the ConfigListener. The
 * setters must run before the write, since the JSON is built at write time from shared fields, and
 * release undoes the receiver, timer, scan and connection.
 */
package app.netconfig;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.veltaren.phone.R;

import com.veltaren.phone.util.HashUtils;

import java.util.List;
import java.util.UUID;

/**
 * One instance handles one device at a time: bleDevice, gatt, scanning and retryCount are shared
 * by the scan callbacks, the GATT callbacks and release.
 */
public class NetworkConfigurator {
    private static final String LOG_TAG = "BluetoothConfigNetwork";
    private BluetoothAdapter bluetoothAdapter;
    private BleScanCallback scanCallback;
    private LegacyScanCallback legacyScanCallback;
    /**
     * Stays null until a scan result matches, and is null again after release; it is compared by
     * address so repeated advertisements of the same device do not reconnect.
     */
    private BluetoothDevice bleDevice;
    /**
     * Guards startScan against starting a second scan; it is set before either scan API is called
     * and cleared by stopScan.
     */
    private boolean scanning;
    private BluetoothGattCallback gattCallback;
    /**
     * Replaced on every connectGatt call, so retries and the GATT callbacks act on the latest
     * connection rather than on the gatt argument the callbacks receive.
     */
    private BluetoothGatt gatt;
    private static final String DEVICE_NAME = "IoT_Gateway";
    public static final int REQUEST_ENABLE_CODE = 666;
    private BluetoothLeScanner bluetoothLeScanner;

    private Activity activity;
    private XXPermissions permissionHelper;
    private BluetoothStateReceiver stateReceiver;
    private ConfigListener configListener;
    private Handler handler = new Handler();
    /**
     * retryCount counts reconnects after failed connection states and is reset only by release, so
     * with maxRetries 3 a device gets at most four attempts; scanSeconds is the scan timeout, with
     * 60 giving a 60000 ms delay.
     */
    private int retryCount = 0, maxRetries = 3, scanSeconds = 60;
    private static final String MQTT_URL = "mqtt://broker.example:1883";
    /**
     * Sent as place.admin and mixed into the MQTT password hash; it is static and not final, so
     * all instances share it.
     */
    private static String ADMIN_PASSWORD = "YOUR_ADMIN_SECRET";
    /**
     * Read only when buildConfigJson runs; placeId also feeds the MQTT password, where a null
     * value is concatenated as the text null.
     */
    private String placeId, wifiSsid, wifiPassword;
    /**
     * The configuration is written to this characteristic of this service, and the device's
     * replies arrive as notifications on the same characteristic.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC_UUID = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    /**
     * Copied into data.mode and data.network; both stay 0 until their setters run.
     */
    private int hostType, networkType;

    /**
     * Only stores the activity; nothing touches Bluetooth until initBluetooth.
     */
    public NetworkConfigurator(Activity activity) {
        this.activity = activity;

    }

    /**
     * Entry point: when the adapter is missing or off it asks the user to enable Bluetooth and
     * waits for BluetoothStateReceiver to see STATE_ON, otherwise it goes straight to the
     * permission request. Both scan callbacks are created first so they exist before any scan
     * starts or stops.
     */
    public void initBluetooth() {
        scanCallback = new BleScanCallback();
        legacyScanCallback = new LegacyScanCallback();
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            requestEnableBluetooth();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            stateReceiver = new BluetoothStateReceiver();
            activity.registerReceiver(stateReceiver, intentFilter);
        } else {
            requestLocationPermission();
        }
    }

    /**
     * 请求开启蓝牙
     */
    private void requestEnableBluetooth() {
        // The result returns to the activity under REQUEST_ENABLE_CODE; this class never reads it
        // and continues from the state broadcast instead.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_CODE);
    }

    /***
     * 请求定位权限
     */
    private void requestLocationPermission() {
        // The helper is created once and reused on later requests, such as after a second STATE_ON
        // broadcast.
        if (permissionHelper == null) {
            permissionHelper = XXPermissions.with(activity);
        }
        permissionHelper.permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Scanning starts only when every requested permission is granted; a
                        // partial grant neither scans nor reports anything to the listener.
                        if (all) {
                            //获取定位权限成功后开启蓝牙扫描
                            startScan();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Any denial shows a toast and finishes the hosting activity, which ends
                        // the flow.
                        ToastUtils.show(R.string.common_permission_fail_1);
                        activity.finish();
                    }
                });
    }

    /**
     * 开启蓝牙扫描
     */
    private void startScan() {
        // onConfigStart fires on every call, even when a scan is already running.
        if (null != configListener) {
            configListener.onConfigStart();
        }
        if (!scanning) {
            // From Lollipop the BluetoothLeScanner API is used with scanCallback; older releases
            // fall back to startLeScan with legacyScanCallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                scanning = true;
                if (bluetoothLeScanner == null) {
                    bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                }
                ScanSettings.Builder builder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                // Sticky match mode and the all-matches callback type are only set from
                // Marshmallow on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                    builder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
                }
                // A report delay of 0 hands each result to onScanResult at once instead of
                // batching them into onBatchScanResults.
                if (bluetoothAdapter.isOffloadedScanBatchingSupported()) {
                    builder.setReportDelay(0L);
                }
                // A null filter list reports every advertiser; filtering by name happens in the
                // callback.
                bluetoothLeScanner.startScan(null, builder.build(), scanCallback);
            } else {
                scanning = true;
                bluetoothAdapter.startLeScan(legacyScanCallback);
            }
            if (null == handler) {
                handler = new Handler();
            }
            //扫描超时后停止扫描
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScan();
                }
            }, scanSeconds * 1000);
        }
    }

    /**
     * Clears scanning first so a later startScan can begin again; from Lollipop on, the stop call
     * is skipped when the adapter is off or no scanner was obtained.
     */
    private void stopScan() {
        scanning = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (bluetoothLeScanner != null && bluetoothAdapter.isEnabled()) {
                bluetoothLeScanner.stopScan(scanCallback);
            }
        } else {
            if (null != bluetoothAdapter) {
                bluetoothAdapter.stopLeScan(legacyScanCallback);
            }
        }
    }

    /**
     * 连接蓝牙设备
     */
    private void connectGatt() {
        // Returns at once before a scan has set bleDevice and after release has cleared it, which
        // also ends any pending retry.
        if (null == bleDevice) {
            return;
        }
        // One ConfigGattCallback is reused across retries.
        if (gattCallback == null) {
            gattCallback = new ConfigGattCallback();
        }
        // autoConnect false requests a direct connection, and from Marshmallow TRANSPORT_LE forces
        // the LE transport on dual-mode devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = bleDevice.connectGatt(activity, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = bleDevice.connectGatt(activity, false, gattCallback);
        }
    }

    /***
     * 拼接要发送的配置json
     */
    private String buildConfigJson() {
        // Builds an object with seq and data, where data holds mode, room, network and manu plus
        // the nested place, mqttCloud and wifi objects. seq, room, manu and place.name are fixed;
        // the rest come from hostType, networkType, placeId, the Wi-Fi fields and the two
        // constants.
        JsonObject json = new JsonObject();
        json.addProperty("seq", 111);
        JsonObject data = new JsonObject();
        data.addProperty("mode", hostType);//模式
        data.addProperty("room", 12);//房间id
        data.addProperty("network", networkType);//联网方式
        data.addProperty("manu", "ExampleVendor");
        JsonObject place = new JsonObject();
        place.addProperty("id", placeId);
        place.addProperty("admin", ADMIN_PASSWORD);
        place.addProperty("name", "12345");
        data.add("place", place);
        JsonObject mqttCloud = new JsonObject();
        mqttCloud.addProperty("url", MQTT_URL);
        // placeId serves as both the MQTT address and the username.
        mqttCloud.addProperty("addr", placeId);
        mqttCloud.addProperty("username", placeId);
        // The password is the first 16 characters of the hash of placeId followed by
        // ADMIN_PASSWORD; substring throws if the hash text is shorter than 16 characters.
        mqttCloud.addProperty("password", HashUtils.hash(placeId + ADMIN_PASSWORD).substring(0, 16));
        data.add("mqttCloud", mqttCloud);
        JsonObject wifi = new JsonObject();
        wifi.addProperty("ssid", wifiSsid);
        wifi.addProperty("pwd", wifiPassword);
        data.add("wifi", wifi);
        json.add("data", data);
        return json.toString();
    }

    /***
     * 生成16位随机字符串
     */
    public static String generateRandomId() {
        // A random UUID string has 36 characters including four hyphens; removing them leaves 32
        // lowercase hex digits, and the first 16 are kept, so the result is always 16 hex
        // characters.
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 16);
    }

    /**
     * Called directly from the GATT callbacks and the scan path without switching threads;
     * onConfigError gets an empty message when the service is missing or the descriptor write
     * fails.
     */
    public interface ConfigListener {
        void onConfigStart();

        void onConfigSuccess(String sn);

        void onConfigError(String msg);
    }

    public void setOnConfigListener(ConfigListener listener) {
        configListener = listener;
    }

    /**
     * Read when the timeout is posted, so it must be set before initBluetooth leads to startScan.
     */
    public void setScanSeconds(int scanSeconds) {
        this.scanSeconds = scanSeconds;
    }

    /**
     * This and the setters below feed only buildConfigJson, so they can still change until the
     * configuration is written.
     */
    public void setHostType(int hostType) {
        this.hostType = hostType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    /**
     * 资源释放
     */
    public void release() {
        // Resets the retry budget so a later run again gets three reconnects.
        retryCount = 0;
        if (null != stateReceiver) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is no longer
            // registered, as on a second release, since stateReceiver is never cleared; the catch
            // absorbs that.
            try {
                activity.unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (handler != null) {
            // A null token removes every pending callback, including the scan timeout.
            handler.removeCallbacksAndMessages(null);
        }
        stopScan();
        if (null != gatt) {
            // Only disconnects; the gatt is closed in onConnectionStateChange once the
            // disconnected state is reported.
            gatt.disconnect();
        }
        // With the device cleared, any later connectGatt, such as a retry, returns without
        // connecting.
        bleDevice = null;
    }

    public class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int blueNewState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                int blueOldState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // Only STATE_ON continues the flow; other states are ignored, and a missing extra
                // defaults to 0, which matches no case.
                switch (blueNewState) {
                    case BluetoothAdapter.STATE_ON:
                        requestLocationPermission();
                        break;
                }
            }
        }
    }

    public class BleScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            //根据蓝牙设备名字过滤
            if (DEVICE_NAME.equals(result.getDevice().getName())) {
                // The address check skips repeated reports of the device already chosen, while a
                // different address with the same name replaces bleDevice and connects again.
                if (null == bleDevice || !(bleDevice.getAddress().equals(result.getDevice().getAddress()))) {
                    bleDevice = result.getDevice();
                    // Connects before stopping the scan; stopScan clears scanning, so the later
                    // timeout only repeats the stop.
                    connectGatt();
                    stopScan();
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    }

    public class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            //根据蓝牙设备名字过滤
            if (DEVICE_NAME.equals(device.getName())) {
                // The reference check is a shortcut; the address check below is what rejects the
                // same device reported through a new object.
                if (bleDevice != device) {
                    if (null == bleDevice || !(bleDevice.getAddress().equals(device.getAddress()))) {
                        bleDevice = device;
                        connectGatt();
                        stopScan();
                    }
                }
            }
        }
    }

    public class ConfigGattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            //连接断开时关闭gatt
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any disconnect closes the current gatt, including the one that follows a
                // successful configuration.
                NetworkConfigurator.this.gatt.close();
            }
            // A non-success status counts as a failed attempt whatever newState is: the link is
            // dropped and connectGatt opens a new gatt. For example, with maxRetries 3 the fourth
            // failure finds retryCount at 3, so nothing more is tried or reported.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //已经连接
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Discovery waits for onMtuChanged, so the GATT requests run one after
                    // another.
                    NetworkConfigurator.this.gatt.requestMtu(100);//扩大mtu，设置为100字节
                }
            } else {
                //断开蓝牙连接
                NetworkConfigurator.this.gatt.disconnect();
                //重试连接
                if (retryCount < maxRetries) {
                    retryCount++;
                    connectGatt();
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // A failed MTU request is only logged; discovery never starts and the listener is not
            // told.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("dev", "onMtuChanged success MTU = " + mtu);
                NetworkConfigurator.this.gatt.discoverServices();
            } else {
                Log.i("dev", "onMtuChanged fail");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService gattService = NetworkConfigurator.this.gatt.getService(SERVICE_UUID);
                if (null != gattService) {//获取特定的BluetoothGattService
                    BluetoothGattCharacteristic notificationGattCharacteristic = gattService.getCharacteristic(CHARACTERISTIC_UUID);//获取notify属性的BluetoothGattCharacteristic
                    if (null != notificationGattCharacteristic) {
                        // This enables only local delivery; the device sends notifications after
                        // the Client Characteristic Configuration descriptor 0x2902 is written
                        // with ENABLE_NOTIFICATION_VALUE.
                        boolean notificationResult = NetworkConfigurator.this.gatt.setCharacteristicNotification(notificationGattCharacteristic, true);// 设置订阅notificationGattCharacteristic值改变的通知
                        if (!notificationResult) {
                            Log.e(LOG_TAG, "设置订阅notificationGattCharacteristic值改变的通知失败");
                            return;
                        } else {
                            BluetoothGattDescriptor bluetoothGattDescriptor = notificationGattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));//获取BluetoothGattDescriptor // 设置通知
                            // When the descriptor exists, the configuration write waits for
                            // onDescriptorWrite so only one GATT request is outstanding; when it
                            // is absent, the code falls through and writes at once.
                            if (null != bluetoothGattDescriptor) {
                                bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                boolean descriptorResult = NetworkConfigurator.this.gatt.writeDescriptor(bluetoothGattDescriptor);//BluetoothGattDescriptor设置通知值
                                if (!descriptorResult) {
                                    Log.e(LOG_TAG, "BluetoothGattDescriptor设置通知值失败");
                                    return;
                                }
                                //等待onDescriptorWrite回调后再写入配置
                                return;
                            }
                        }
                        // Reached only when notification setup succeeded but the characteristic
                        // has no such descriptor.
                        notificationGattCharacteristic.setValue(buildConfigJson().getBytes());
                        NetworkConfigurator.this.gatt.writeCharacteristic(notificationGattCharacteristic);
                    }
                } else {
                    //通过服务UUID获取BluetoothGattService失败
                    Log.e(LOG_TAG, "获取特定BluetoothGattService失败");
                    // A missing service is the only discovery failure reported; a missing
                    // characteristic or a failed discovery status ends without a callback.
                    if (null != configListener) {
                        configListener.onConfigError("");
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // 若发送数据成功，可进行后续相应操作
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("dev", "onCharacteristicRead:" + new String(characteristic.getValue()));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Nothing in this class calls readCharacteristic, so this only logs.
            super.onCharacteristicRead(gatt, characteristic, status);
            //处理接收回来的消息
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("dev", "onCharacteristicRead:" + new String(characteristic.getValue()));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Each notification must hold one complete JSON object decoded with the default
            // charset; a split or non-object payload, or a missing ret field, makes the parsing
            // calls throw.
            byte[] data = characteristic.getValue();
            if (null != data && data.length > 0) {
                String msg = new String(data);
                Log.i("dev", "onCharacteristicChanged:" + msg);
                JsonObject jsonObject = new JsonParser().parse(msg).getAsJsonObject();
                int ret = jsonObject.get("ret").getAsInt();
                // ret 0 disconnects and reports data.sn, 101 to 107 report a fixed error text, and
                // any other value is ignored.
                switch (ret) {
                    case 0://0 成功
                        // The disconnect leads to onConnectionStateChange with STATE_DISCONNECTED,
                        // which closes the gatt.
                        NetworkConfigurator.this.gatt.disconnect();
                        if (null != configListener) {
                            // sn is read only when a listener is set, and a missing data or sn
                            // field throws here.
                            String sn = jsonObject.get("data").getAsJsonObject().get("sn").getAsString();
                            configListener.onConfigSuccess(sn);
                        }
                        break;
                    case 101://101 没有发现Wi-Fi
                        if (null != configListener) {
                            configListener.onConfigError("没有发现Wi-Fi");
                        }
                        break;
                    case 102://102 Wi-Fi密码错误
                        if (null != configListener) {
                            configListener.onConfigError("Wi-Fi密码错误");
                        }
                        break;
                    case 103://103 无法连接Wi-Fi
                        if (null != configListener) {
                            configListener.onConfigError("无法连接Wi-Fi");
                        }
                        break;
                    case 104://104 以太网端口未连接
                        if (null != configListener) {
                            configListener.onConfigError("以太网端口未连接");
                        }
                        break;
                    case 105://105 无法获取IP地址
                        if (null != configListener) {
                            configListener.onConfigError("\u2f46法获取IP地址");
                        }
                        break;
                    case 106://106 网关已属于某个场所，请先恢复出厂
                        if (null != configListener) {
                            configListener.onConfigError("\u2f79关已属于某个场所，请先恢复出\u2f1a");
                        }
                        break;
                    case 107://107 副网关注册失败
                        if (null != configListener) {
                            configListener.onConfigError("副\u2f79关注册失败");
                        }
                        break;
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // A successful descriptor write means notifications are on, so the configuration goes
            // to the characteristic that owns the descriptor; a failed write reports an empty
            // error.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                characteristic.setValue(buildConfigJson().getBytes());
                NetworkConfigurator.this.gatt.writeCharacteristic(characteristic);
            } else if (null != configListener) {
                configListener.onConfigError("");
            }
        }
    }
}
