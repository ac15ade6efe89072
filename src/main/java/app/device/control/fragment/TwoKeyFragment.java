/*
 * Sends operation requests for a two-button device: grouped taps and long presses on the button
 * view become a key index plus operation code posted through LLHttpManager for the inherited
 * device's serial number. refreshData, called at the end of initView, labels both buttons from the
 * stored custom key names and then fetches them from the server, writing the result back to the
 * device and its database row. Tap grouping relies on the clickCount field shared between the
 * click listener and its delayed runnable.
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

public final class TwoKeyFragment extends DeviceBaseFragment {

    public static TwoKeyFragment newInstance() {
        return new TwoKeyFragment();
    }

    private OneTwoThreeFourSixEightNineButtonView keyView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_two_key;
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
                // Clearing the handler restarts the 290 ms window on every tap, so a burst leaves
                // one runnable; this clears all callbacks and messages on the handler, not only
                // the ones posted here.
                getHandler().removeCallbacksAndMessages(null);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: two taps 200 ms apart leave clickCount at 2 when the last
                        // runnable fires, so operation 2 is sent; a single tap sends 1; four or
                        // more taps send nothing. The count resets in every case.
                        if (clickCount == 1 || clickCount == 2 || clickCount ==3) {
                            //发送
                            sendKeyOperation(btnID, clickCount);
                        }
                        clickCount = 0;
                    }
                }, 290);
                clickCount++;
            }
        });

        keyView.setOnBtnLongClickListener(new OnBtnLongClickListener() {
            @Override
            public void onBtnLongClick(int btnID) {
                // A long press sends operation 0x0D right away, without touching clickCount or the
                // pending runnable.
                sendKeyOperation(btnID, 0x0D);
            }
        });

        refreshData();
    }

    private int clickCount;

    /**
     * The request body nests key_index and key_operate inside a status map; the wait dialog is
     * shown only while the context is an AppActivity.
     */
    private void sendKeyOperation(final int key_index, int key_operate) {
        Map<String, Object> status = new HashMap<>();
        status.put("key_index", key_index);
        status.put("key_operate", key_operate);
        Map<String, Object> params = new HashMap<>();
        params.put("status", status);
        // The context is cast to LifecycleOwner, so a host that does not implement it makes this
        // throw.
        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), params, new HttpCallback<HttpData<Void>>(null) {

            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                // The whole view's isSelected flag, not the key's own state, decides the new
                // selection value.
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
		// Cached names are applied before the request, so the labels do not wait on the network.
		applyKeyNames(device.getDeviceCustomKeys());
		fetchCustomKeys();
	}

	/**
	 * Only string indexes "1" and "2" are used; a key repeated in the list keeps its last name,
	 * and a null list keeps both labels at the default.
	 */
	private void applyKeyNames(List<DeviceCustomKeyBean.KeyData> customKeys) {
		String defaultName = AppApplication.getInstance().getResources().getString(R.string.custom_name);
		String name1 = defaultName;
		String name2 = defaultName;
		if (customKeys != null) {
			for (DeviceCustomKeyBean.KeyData key : customKeys) {
				switch (key.getKeyIndex()) {
					case "1":
						name1 = key.getKeyName();
						break;
					case "2":
						name2 = key.getKeyName();
						break;
					default:
						break;
				}
			}
		}
		keyView.setLabels2(name1, name2);
	}

	private void fetchCustomKeys() {
		LLHttpManager.getDeviceCustomKeyList(this, device.getDeviceSerialNo(), new HttpCallback<HttpData<DeviceCustomKeyBean>>(null) {

			@Override
			public void onStart(Call call) {
			}

			@Override
			public void onSucceed(HttpData<DeviceCustomKeyBean> data) {
				// On success the fresh list becomes both the labels and the device's saved copy;
				// onFail does nothing, leaving the cached labels.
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
