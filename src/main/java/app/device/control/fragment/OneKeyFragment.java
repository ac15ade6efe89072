/*
 * Drives a single-key device panel. Taps on the button view are counted and, once they stop, sent
 * to the device as a key operation; a long press sends a fixed operation code instead. Each
 * request goes through LLHttpManager.operationDevice with a nested map of the form status →
 * {key_index, key_operate}, and the host activity's wait dialog shows while it runs. Key labels
 * are filled first from the names cached on the device. A network fetch then replaces them and
 * saves the fetched list with the device in the local database.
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

public final class OneKeyFragment extends DeviceBaseFragment {

    public static OneKeyFragment newInstance() {
        return new OneKeyFragment();
    }

    /**
     * Shared button view. Its selected flag is flipped after each successful key operation, and
     * its label shows the name stored for key index "1".
     */
    private OneTwoThreeFourSixEightNineButtonView buttonView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one_key;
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
                // fresh 290 ms check, so only the last tap's check runs while keyState counts the
                // taps. Example: taps at 0 and 150 ms leave keyState at 2 and send operation 2 at
                // about 440 ms. Four quick taps reach 4, send nothing and reset. The button id
                // sent is the one captured by the last tap.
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
        // A long press skips the tap counter and sends operation code 13 for that button at once.
        buttonView.setOnBtnLongClickListener(new OnBtnLongClickListener() {

            @Override
            public void onBtnLongClick(int btnID) {
                sendKeyOperation(btnID, 13);
            }
        });
        refreshData();
    }

    /**
     * Tap count for the current burst. It is incremented after the delayed check is posted, and
     * that check zeroes it whether or not a request went out.
     */
    private int keyState;

    private void sendKeyOperation(int value, int operation) {
        Map<String, Object> option = new HashMap<>();
        option.put("key_index", value);
        option.put("key_operate", operation);
        Map<String, Object> status = new HashMap<>();
        status.put("status", option);
        // The host context is cast to LifecycleOwner for the request, so the fragment must live in
        // a context that implements it. The response carries no body.
        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), status, new HttpCallback<HttpData<Void>>(null) {
            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity){
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            // On success the view's selected state is inverted locally; nothing is written to the
            // device record here.
            @Override
            public void onSucceed(HttpData<Void> result) {
                //开启变成关闭，关闭变成开启
                buttonView.setSelected(!buttonView.isSelected());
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
        // Every label starts as the custom_name string. A null list, or one with no entry for
        // index "1", keeps the default. Only index "1" is read, and if several entries share it
        // the last one wins.
        String defaultName = AppApplication.getInstance().getResources().getString(R.string.custom_name);
        String key1 = defaultName;
        if (keys != null){
            for (DeviceCustomKeyBean.KeyData keyDataBean: keys) {
                switch (keyDataBean.getKeyIndex()){
                    case "1":
                        key1 = keyDataBean.getKeyName();
                        break;
                }
            }
        }
        buttonView.setLabels2(key1, null);
    }

    private void requestCustomKeys(){
        // Here the fragment itself is the lifecycle owner. Failures are ignored, so the cached
        // labels stay on screen.
        LLHttpManager.getDeviceCustomKeyList(this, device.getDeviceSerialNo(), new HttpCallback<HttpData<DeviceCustomKeyBean>>(null) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(HttpData<DeviceCustomKeyBean> result) {
                // The fetched list is shown first, then stored on the device and persisted, so the
                // next refreshData starts from it.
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
