/*
 * Drives a six-key device panel. Taps on a key are counted and, once they stop, sent as that key's
 * operation; a long press sends a fixed code instead. Each request goes through
 * LLHttpManager.operationDevice as status → {key_index, key_operate}, with the host activity's
 * wait dialog shown while it runs. A successful request toggles the pressed key in the button
 * view. Labels for key indices 1 to 6 come first from names cached on the device and then from a
 * network fetch, whose list is also saved with the device in the local database.
 */
package app.device.control.fragment;

import androidx.lifecycle.LifecycleOwner;

import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import app.db.manager.DeviceDbManager;
import com.veltaren.phone.widget.listener.OnBtnClickListener;
import com.veltaren.phone.widget.listener.OnBtnLongClickListener;
import com.veltaren.phone.widget.btnview.OneTwoThreeFourSixEightNineButtonView;

import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public final class SixKeyFragment extends DeviceBaseFragment {

    public static SixKeyFragment newInstance() {
        return new SixKeyFragment();
    }

    /**
     * Nine-slot button view; this panel fills six slots and toggles keys by index.
     */
    private OneTwoThreeFourSixEightNineButtonView buttonView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_six_key;
    }

    @Override
    public void initView() {
        super.initView();
        buttonView = findViewById(R.id.btn_view);
        buttonView.setOnBtnClickListener(new OnBtnClickListener() {

            @Override
            public void onBtnClick(int btnID) {
                //290毫秒内的连续点击次数（1~3次）作为操作类型发送
                getHandler().removeCallbacksAndMessages(null);
                // Each tap cancels every pending callback on the fragment's handler and posts a
                // new 290 ms check, so only the last tap's check fires. Example: three taps within
                // 290 ms of each other send operation 3 for the last tapped key; a fourth tap in
                // the burst makes the count 4, which sends nothing. Taps on different keys in one
                // burst are counted together.
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (keyState == 1 || keyState == 2 || keyState == 3){
                            sendKeyOperation(btnID, keyState);
                        }
                        keyState = 0;
                    }
                }, 290);
                keyState++;
            }
        });
        // A long press skips the tap counter and sends operation 13 at once.
        buttonView.setOnBtnLongClickListener(new OnBtnLongClickListener() {

            @Override
            public void onBtnLongClick(int btnID) {
                sendKeyOperation(btnID, 13);
            }
        });
        refreshData();
    }

    /**
     * Tap count for the current burst. It is reset to 0 by the delayed check in every case.
     */
    private int keyState;

    private void sendKeyOperation(int value, int operation) {
        Map<String, Object> option = new HashMap<>();
        option.put("key_index", value);
        option.put("key_operate", operation);
        Map<String, Object> status = new HashMap<>();
        status.put("status", option);
        // The host context must implement LifecycleOwner because of this cast.
        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), status, new HttpCallback<HttpData<Void>>(null) {
            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity){
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            // On success only the key that was sent is toggled; it receives the inverse of the
            // view's overall selected flag.
            @Override
            public void onSucceed(HttpData<Void> result) {
                //开启变成关闭，关闭变成开启
                buttonView.toggleKeySelected(value, !buttonView.isSelected());
            }

            @Override
            public void onFail(Exception e) {
                ToastUtils.show(R.string.exec_failure);
            }

            @Override
            public void onEnd(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity){
                    ((AppActivity) getContext()).hideWaitDialog();
                }
            }
        });
    }

    @Override
    public void refreshData() {
        super.refreshData();
        //自定义按键名称列表
        refreshKeyNames(device.getDeviceCustomKeys());
        //从网络获取
        requestCustomKeys();
    }

    //刷新自定义按键名称
    private void refreshKeyNames(List<DeviceCustomKeyBean.KeyData> keys){
        // Every label starts as the custom_name string. Indices "1" to "6" replace their slot,
        // other indices are ignored, and a repeated index keeps its last name. Example: entries
        // {"2","Lamp"} and {"7","X"} label key 2 Lamp and leave the rest as default.
        String defaultName = AppApplication.getInstance().getResources().getString(R.string.custom_name);
        String key1 = defaultName;
        String key2 = defaultName;
        String key3 = defaultName;
        String key4 = defaultName;
        String key5 = defaultName;
        String key6 = defaultName;
        if (keys != null){
            for (DeviceCustomKeyBean.KeyData keyDataBean: keys) {
                switch (keyDataBean.getKeyIndex()){
                    case "1":
                        key1 = keyDataBean.getKeyName();
                        break;
                    case "2":
                        key2 = keyDataBean.getKeyName();
                        break;
                    case "3":
                        key3 = keyDataBean.getKeyName();
                        break;
                    case "4":
                        key4 = keyDataBean.getKeyName();
                        break;
                    case "5":
                        key5 = keyDataBean.getKeyName();
                        break;
                    case "6":
                        key6 = keyDataBean.getKeyName();
                        break;
                }
            }
        }
        // The three unused slots of the nine-slot setter receive null.
        buttonView.setLabels9(key1, key2, key3, key4, key5, key6, null, null, null);
    }

    private void requestCustomKeys(){
        // Fetch tied to the fragment's lifecycle. Failures are ignored, so the cached labels stay.
        LLHttpManager.getDeviceCustomKeyList(this, device.getDeviceSerialNo(), new HttpCallback<HttpData<DeviceCustomKeyBean>>(null) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(HttpData<DeviceCustomKeyBean> result) {
                // The new list is shown, stored on the device and persisted, so the next
                // refreshData shows it before the fetch returns.
                List<DeviceCustomKeyBean.KeyData> keys = result.getData().getDeviceCustomKeys();
                refreshKeyNames(keys);
                device.setDeviceCustomKeys(keys);
                DeviceDbManager.getInstance(getContext()).saveDevice(device);
            }

            @Override
            public void onFail(Exception e) {

            }

            @Override
            public void onEnd(Call call) {

            }
        });
    }

}
