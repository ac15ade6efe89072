/*
 * Drives a four-key switch screen. Quick taps are grouped into a single, double or triple press,
 * and a long press sends a fixed code. Each press is posted to the device-operation endpoint with
 * a key index and an operation code. Key labels come first from the device's cached custom names.
 * A server fetch then relabels the buttons and saves the list into the local database.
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
import com.veltaren.phone.widget.btnview.OneTwoThreeFourSixEightNineButtonView;
import com.veltaren.phone.widget.listener.OnBtnClickListener;
import com.veltaren.phone.widget.listener.OnBtnLongClickListener;

import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 4路开关控制页面
 */
public final class FourKeyFragment extends DeviceBaseFragment {
    //键盘布局
    private OneTwoThreeFourSixEightNineButtonView buttonView;
    /**
     * Counts the taps since the last quiet gap. It is one field shared by all four keys and is
     * reset to zero when the delayed task runs.
     */
    private int clickCount;
    public static FourKeyFragment newInstance(){
        return new FourKeyFragment();
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_four_key;
    }
    @Override
    public void initView() {
        super.initView();
        buttonView=findViewById(R.id.btn_view);
        buttonView.setOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onBtnClick(int whitchButton) {
                // Each tap cancels the pending task and starts a new 290 ms wait, so only the last
                // tap of a burst triggers a send. For example, three taps on key 2, each within
                // 290 ms of the one before, give sendKeyOperation(2, 3).
                getHandler().removeCallbacksAndMessages(null);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Counts of 1 to 3 become operation codes 1 to 3; four or more taps in one
                        // burst send nothing.
                        switch (clickCount){
                            case 1:
                            case 2:
                            case 3:
                                sendKeyOperation(whitchButton,clickCount);
                                //此时需要按照连击次数传输给设备
                                break;
                        }
                        clickCount=0;
                    }
                },290);
                // The delayed task runs later than this line, so it sees this tap in the count.
                clickCount++;
            }
        });
        buttonView.setOnBtnLongClickListener(new OnBtnLongClickListener() {
            @Override
            public void onBtnLongClick(int whitchButton) {
                // A long press bypasses the tap counter and sends operation code 13 at once.
                sendKeyOperation(whitchButton,13);
            }
        });
        refreshData();
    }
    private void sendKeyOperation(final int keyIndex,final int operationCode){
        Map<String, Object> status = new HashMap<String, Object>();
        Map<String, Object> option = new HashMap<String, Object>();
        option.put("key_index",keyIndex);
        option.put("key_operate",operationCode);
        status.put("status",option);
        LLHttpManager.operationDevice((LifecycleOwner) getContext(),device.getDeviceSerialNo(),status, new HttpCallback<HttpData<Void>>(null) {

            @Override
            public void onStart(Call call) {
                if (getContext()!=null&&getContext() instanceof AppActivity){
                    ((AppActivity)getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                // On success the key is toggled from the whole view's selected flag rather than a
                // per-key state; on failure nothing changes.
                buttonView.toggleKeySelected(keyIndex, !buttonView.isSelected());
            }

            @Override
            public void onFail(Exception e) {
                ToastUtils.show(R.string.exec_failure);
            }

            @Override
            public void onEnd(Call call) {
                if (getContext()!=null&&getContext() instanceof AppActivity){
                    ((AppActivity)getContext()).hideWaitDialog();
                }
            }
        });
    }
    @Override
    public void refreshData() {
        super.refreshData();
        // Cached names are shown at once, and fetchCustomKeys replaces them if the server answers.
        applyCustomKeyNames(device.getDeviceCustomKeys());
        fetchCustomKeys();
    }

    private void applyCustomKeyNames(List<DeviceCustomKeyBean.KeyData> customKeys) {
        // Every key defaults to the generic custom-name string. Entries with an index other than
        // "1" to "4" are ignored, and a repeated index keeps the last name.
        String key1 = AppApplication.getInstance().getResources().getString(R.string.custom_name);
        String key2 = key1;
        String key3 = key1;
        String key4 = key1;
        if (customKeys != null) {
            for (DeviceCustomKeyBean.KeyData data : customKeys) {
                switch (data.getKeyIndex()) {
                    case "1":
                        key1 = data.getKeyName();
                        break;
                    case "2":
                        key2 = data.getKeyName();
                        break;
                    case "3":
                        key3 = data.getKeyName();
                        break;
                    case "4":
                        key4 = data.getKeyName();
                        break;
                }
            }
        }
        buttonView.setLabels4(key1, key2, key3, key4);
    }

    private void fetchCustomKeys() {
        LLHttpManager.getDeviceCustomKeyList(this, device.getDeviceSerialNo(), new HttpCallback<HttpData<DeviceCustomKeyBean>>(null) {
            @Override
            public void onStart(Call call) {
            }

            @Override
            public void onSucceed(HttpData<DeviceCustomKeyBean> result) {
                // The fetched list is applied and stored on the device, so the next refreshData
                // can show it before its own fetch returns. Fetch failures are silent and keep the
                // cached names.
                List<DeviceCustomKeyBean.KeyData> customKeys = result.getData().getDeviceCustomKeys();
                applyCustomKeyNames(customKeys);
                device.setDeviceCustomKeys(customKeys);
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
