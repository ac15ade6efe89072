/*
 * Sends key presses for an eight-button switch panel and shows a name on each button. Each tap
 * starts or restarts a 290 ms window and taps within it are counted. When the window ends, one
 * request carries the key and a count of 1 to 3; more taps send nothing. A long press sends the
 * key with operate code 13. refreshData labels the buttons from the names stored on the device,
 * then fetches names from the server, relabels the buttons and saves the names.
 */
package app.device.control.fragment;

import androidx.lifecycle.LifecycleOwner;

import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.widget.btnview.OneTwoThreeFourSixEightNineButtonView;

import app.db.manager.DeviceDbManager;
import com.veltaren.phone.widget.listener.OnBtnClickListener;
import com.veltaren.phone.widget.listener.OnBtnLongClickListener;

import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 8键开关
 */
public final class EightKeyFragment extends DeviceBaseFragment {

    private OneTwoThreeFourSixEightNineButtonView buttonView;

    // 延时窗口内的连续点击次数
    private int pressCount;

    public static EightKeyFragment newInstance() {
        return new EightKeyFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_eight_key;
    }

    @Override
    public void initView() {
        super.initView();

        buttonView = findViewById(R.id.btn_view);
        buttonView.setOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onBtnClick(int btnID) {
                // Removing all pending callbacks on the handler cancels the earlier window, so
                // only the last tap's runnable fires, with that tap's btnID. Tapping key 2 then
                // key 5 quickly sends key 5 with count 2.
                getHandler().removeCallbacksAndMessages(null);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Counts 1 to 3 are sent as the operate value, and 4 or more taps in one
                        // window send nothing; the counter is reset to 0 either way.
                        switch (pressCount) {
                            case 1:
                            case 2:
                            case 3:
                                sendKey(btnID, pressCount);
                                break;
                            default:
                                break;
                        }
                        pressCount = 0;
                    }
                }, 290);
                // Incremented after posting, but the runnable runs only after the delay, so its
                // count already includes this tap.
                pressCount++;
            }
        });
        buttonView.setOnBtnLongClickListener(new OnBtnLongClickListener() {
            @Override
            public void onBtnLongClick(int btnID) {
                // A long press skips the tap window and sends at once.
                sendKey(btnID, 13);
            }
        });

        // 刷新数据
        refreshData();

    }


    /**
     * 执行key操作
     */
    private void sendKey(int key, int operate) {
        Map<String, Object> data = new HashMap<>();
        // The body is {status: {key_index: key, key_operate: operate}}.
        data.put("key_index", key);
        data.put("key_operate", operate);
        Map<String, Object> map = new HashMap<>();
        map.put("status", data);
        LLHttpManager.operationDevice(
                (LifecycleOwner) getContext(),
                device.getDeviceSerialNo(),
                map,
                new HttpCallback<HttpData<Void>>(null) {

                    @Override
                    public void onStart(Call call) {
                        if (getContext() != null && getContext() instanceof AppActivity) {
                            ((AppActivity) getContext()).showWaitDialog("\u6267\u884c\u4e2d...");
                        }
                    }

                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        // The new highlight for this key is the negation of the whole view's
                        // isSelected flag.
                        buttonView.toggleKeySelected(key, !buttonView.isSelected());
                    }

                    @Override
                    public void onFail(Exception e) {
                        ToastUtils.show(R.string.exec_failure);
                    }

                    @Override
                    public void onEnd(Call call) {
                        if (getContext() != null && getContext() instanceof AppActivity) {
                            ((AppActivity) getContext()).hideWaitDialog();
                        }
                    }
                });

    }


    @Override
    public void refreshData() {
        // Stored names appear right away and are replaced if the fetch succeeds.
        super.refreshData();

        // 更新按键名称
        List<DeviceCustomKeyBean.KeyData> customKeyList = device.getDeviceCustomKeys();
        updateCustomKeys(customKeyList);

        // 请求网络数据，获取按键名称
        fetchCustomKeys();

    }

    /**
     * 更新按键名称
     */
    private void updateCustomKeys(List<DeviceCustomKeyBean.KeyData> customKeyList) {
        // 自定义按键
        String customName = AppApplication.getInstance().getResources().getString(R.string.custom_name);
        // Every button starts with the custom_name string. An entry whose key index is "1" to "8"
        // overrides that button, a later entry for the same index wins, and other indices are
        // ignored. Entries {"3","Fan"} and {"9","X"} label button 3 Fan and leave the rest at the
        // default. A null list leaves all eight at the default, and a null key index throws
        // NullPointerException in the string switch.
        String oneKeyName = customName;
        String twoKeyName = customName;
        String threeKeyName = customName;
        String fourKeyName = customName;
        String fiveKeyName = customName;
        String sixKeyName = customName;
        String sevenKeyName = customName;
        String eightKeyName = customName;
        if (customKeyList != null) {
            for (DeviceCustomKeyBean.KeyData keyData : customKeyList) {
                switch (keyData.getKeyIndex()) {
                    case "1":
                        oneKeyName = keyData.getKeyName();
                        break;
                    case "2":
                        twoKeyName = keyData.getKeyName();
                        break;
                    case "3":
                        threeKeyName = keyData.getKeyName();
                        break;
                    case "4":
                        fourKeyName = keyData.getKeyName();
                        break;
                    case "5":
                        fiveKeyName = keyData.getKeyName();
                        break;
                    case "6":
                        sixKeyName = keyData.getKeyName();
                        break;
                    case "7":
                        sevenKeyName = keyData.getKeyName();
                        break;
                    case "8":
                        eightKeyName = keyData.getKeyName();
                        break;
                    default:
                        break;
                }
            }
        }

        // 设置按键名称
        buttonView.setLabels8(
                oneKeyName,
                twoKeyName,
                threeKeyName,
                fourKeyName,
                fiveKeyName,
                sixKeyName,
                sevenKeyName,
                eightKeyName
        );
    }


    /**
     * 获取按键名称
     */
    private void fetchCustomKeys() {
        // This request binds its lifecycle to the fragment itself, while sendKey binds to the host
        // activity.
        LLHttpManager.getDeviceCustomKeyList(this, device.getDeviceSerialNo(), new HttpCallback<HttpData<DeviceCustomKeyBean>>(null) {
            @Override
            public void onStart(Call call) {
            }

            @Override
            public void onSucceed(HttpData<DeviceCustomKeyBean> result) {
                // 更新按键名称
                List<DeviceCustomKeyBean.KeyData> customKeyList = result.getData().getDeviceCustomKeys();

                // Assumes the response carries data. A null list labels all buttons with the
                // default. The fetched list replaces the stored one and is saved without calling
                // notifyLocalChange.
                updateCustomKeys(customKeyList);

                // 保存到数据库
                device.setDeviceCustomKeys(customKeyList);
                DeviceDbManager.getInstance(getContext()).saveDevice(device);

            }

            // Failures are silent, and the names from the stored device stay on the buttons.
            @Override
            public void onFail(Exception e) {

            }

            @Override
            public void onEnd(Call call) {
            }
        });

    }

}
