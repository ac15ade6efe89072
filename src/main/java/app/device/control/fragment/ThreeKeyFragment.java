/*
 * Controls a device with three buttons: taps and long presses become operation requests sent
 * through LLHttpManager for the inherited device's serial number, and the button labels come from
 * its custom key names. initView wires the listeners, then refreshData shows the stored names and
 * fetches fresh ones from the server, saving them back to the device record. The clickCount field
 * is shared by the click listener and the delayed runnable it posts.
 */
package app.device.control.fragment;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public final class ThreeKeyFragment extends DeviceBaseFragment {

    public static ThreeKeyFragment newInstance() {
        return new ThreeKeyFragment();
    }

    private OneTwoThreeFourSixEightNineButtonView keyView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_three_key;
    }

    @Override
    public void initView() {
        super.initView();
        keyView = findViewById(R.id.btn_view);
        keyView.setOnBtnClickListener(new OnBtnClickListener() {
            /**
             * 按钮单击事件回调
             *
             * @param btnID 按钮索引
             */
            @Override
            public void onBtnClick(final int btnID) {
                // Each tap cancels everything pending on the handler, so only the runnable of the
                // last tap survives; taps less than 290 ms apart are counted as one group.
                getHandler().removeCallbacksAndMessages(null);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: three quick taps raise clickCount to 3, and 290 ms after the
                        // last one a single request with operation 3 is sent for the last tapped
                        // button; a fourth tap gives 4, nothing is sent, and the count still
                        // resets.
                        if (clickCount == 1 || clickCount == 2 || clickCount ==3) {
                            //发送
                            sendKeyOperation(btnID, clickCount);
                        }
                        clickCount = 0;
                    }
                }, 290);
                // The runnable reads clickCount only when it fires, so it sees this increment.
                clickCount++;
            }
        });

        keyView.setOnBtnLongClickListener(new OnBtnLongClickListener() {
            @Override
            public void onBtnLongClick(int btnID) {
                // A long press skips the tap counter and at once sends the fixed operation code
                // 0x0D for the pressed button.
                sendKeyOperation(btnID, 0x0D);
            }
        });

        refreshData();
    }

    private int clickCount;

    private void sendKeyOperation(final int key_index, int key_operate) {
        Map<String, Object> status = new HashMap<>();
        status.put("key_index", key_index);
        status.put("key_operate", key_operate);
        Map<String, Object> params = new HashMap<>();
        params.put("status", status);
        // The context is cast to LifecycleOwner, so the host activity must implement it or this
        // call throws.
        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), params, new HttpCallback<HttpData<Void>>(null) {

            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                // Sets the pressed key's selection to the inverse of the whole view's isSelected
                // flag.
                keyView.toggleKeySelected(key_index, !keyView.isSelected());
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
		super.refreshData();
		applyKeyNames(device.getDeviceCustomKeys());
		fetchCustomKeys();
	}

	/**
	 * Keys match by string index "1" to "3"; other indexes are ignored, a repeated index keeps the
	 * last name, and a null list leaves all three labels at the default name.
	 */
	private void applyKeyNames(List<DeviceCustomKeyBean.KeyData> customKeys) {
		String defaultName = AppApplication.getInstance().getResources().getString(R.string.custom_name);
		String name1 = defaultName;
		String name2 = defaultName;
		String name3 = defaultName;
		if (customKeys != null) {
			for (DeviceCustomKeyBean.KeyData key : customKeys) {
				switch (key.getKeyIndex()) {
					case "1":
						name1 = key.getKeyName();
						break;
					case "2":
						name2 = key.getKeyName();
						break;
					case "3":
						name3 = key.getKeyName();
						break;
					default:
						break;
				}
			}
		}
		keyView.setLabels3(name1, name2, name3);
	}

	private void fetchCustomKeys() {
		LLHttpManager.getDeviceCustomKeyList(this, device.getDeviceSerialNo(), new HttpCallback<HttpData<DeviceCustomKeyBean>>(null) {

			@Override
			public void onStart(Call call) {
			}

			@Override
			public void onSucceed(HttpData<DeviceCustomKeyBean> data) {
				// The fetched list relabels the buttons and replaces the device's cached list and
				// database row; failures are ignored, so the cached names stay.
				List<DeviceCustomKeyBean.KeyData> keys = data.getData().getDeviceCustomKeys();
				applyKeyNames(keys);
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
