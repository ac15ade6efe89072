/*
 * Controls one-, two-, three-, seven- and KEY_9 devices of the 433, 315 and infra-red kinds from a
 * single screen. refreshData, run at the end of initView, labels the buttons from stored custom
 * key names, then uses the device type string both to pick the status field name that
 * postOperation sends under and to show only the button views of the matching layout. Every button
 * maps to a single key index, which is posted through LLHttpManager with no operation count. For
 * three-key and KEY_9 types it also fetches custom key names from the server and saves them to the
 * device record.
 */
package app.device.control.fragment;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.widget.btnview.FiveButtonView;
import com.veltaren.phone.widget.btnview.OneButtonView;
import com.veltaren.phone.widget.btnview.OneTwoThreeFourSixEightNineButtonView;
import app.db.manager.DeviceDbManager;
import app.device.text.DeviceType;
import com.veltaren.phone.widget.listener.OnBtnClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public final class WirelessInfraredFragment extends DeviceBaseFragment {

    public static WirelessInfraredFragment newInstance() {
        return new WirelessInfraredFragment();
    }

    private OneButtonView oneKeyView;//单个按键

    private OneTwoThreeFourSixEightNineButtonView twoKeyView;//两个键一排的按钮

    private OneTwoThreeFourSixEightNineButtonView threeKeyView;//三个键

    private OneButtonView sevenKeyView1,sevenKeyView2;//七键的前两键

    private FiveButtonView fiveKeyView;//七键的后5键

    private OneButtonView tenKeyView1;//十键的第一键

    private OneTwoThreeFourSixEightNineButtonView tenKeyView9;//十键的后九键

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wreless_infrared;
    }

    @Override
    public void initView() {
        super.initView();
        oneKeyView = findViewById(R.id.btn_one_view);
        twoKeyView = findViewById(R.id.btn_two_view);
        threeKeyView = findViewById(R.id.btn_three_view);
        sevenKeyView1 = findViewById(R.id.btn_seven_view1);
        sevenKeyView2 = findViewById(R.id.btn_seven_view2);
        fiveKeyView = findViewById(R.id.btn_seven_view5);
        tenKeyView1 = findViewById(R.id.btn_ten_view1);
        tenKeyView9 = findViewById(R.id.btn_ten_view9);
        //单个按键点击
        oneKeyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lone button always sends index 1.
                postOperation(1);
            }
        });
        //两个键一排的按钮
        twoKeyView.setOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onBtnClick(int btnID) {
                // The two-key view passes btnID through unchanged as the key index.
                postOperation(btnID);
            }
        });
        //三个键一排的按钮
        threeKeyView.setOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onBtnClick(int btnID) {
                // The three-key view also sends btnID unchanged.
                postOperation(btnID);
            }
        });
        //七键前两键
        sevenKeyView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postOperation(1);
            }
        });
        sevenKeyView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postOperation(2);
            }
        });
        //七键后五键
        fiveKeyView.setOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onBtnClick(int btnID) {
                // Shifted by 2 so the five buttons follow the two single keys: btnID 1 gives index
                // 3 and btnID 5 gives index 7.
                postOperation(btnID + 2);
            }
        });
        //十键第一键
        tenKeyView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postOperation(1);
            }
        });
        //十键后九键
        tenKeyView9.setOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onBtnClick(int btnID) {
                // Shifted by 1 after the single first key, so btnID 1 gives index 2 and btnID 9
                // gives index 10, matching the name2 to name10 labels set in applyKeyNames.
                postOperation(btnID + 1);
            }
        });
        refreshData();
    }

    /**
     * The status map holds one entry, operationKey mapped to the key index, and no operation code.
     * operationKey is set by updateKeyVisibility, which refreshData runs at the end of initView.
     * The context is cast to LifecycleOwner, so the host must implement it.
     */
    private void postOperation(final int key_index) {
        Map<String, Object> status = new HashMap<>();
        status.put(operationKey, key_index);
        Map<String, Object> params = new HashMap<>();
        params.put("status", status);
        LLHttpManager.operationDevice((LifecycleOwner) getContext(), device.getDeviceSerialNo(), params, new HttpCallback<HttpData<Void>>(null) {

            @Override
            public void onStart(Call call) {
                if (getContext() != null && getContext() instanceof AppActivity) {
                    ((AppActivity) getContext()).showWaitDialog("执行中...");
                }
            }

            // Success changes nothing on screen; only a failure shows a toast.
            @Override
            public void onSucceed(HttpData<Void> result) {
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

	/**
	 * Name of the status field for the current device type; null until updateKeyVisibility matches
	 * one of its three substrings, and it keeps its old value if a later type matches none.
	 */
	private String operationKey;

	@Override
	public void refreshData() {
		super.refreshData();
		// Labels are applied before the layout is chosen, so hidden views are labelled as well.
		applyKeyNames(device.getDeviceCustomKeys());
		updateKeyVisibility();
	}

	private void updateKeyVisibility() {
		// Substring checks pick the protocol, e.g. a type containing "wireless_315" sends under
		// "wirelessctrl_315"; the first match in the order 433, 315, infra-red wins.
		String deviceType = device.getDeviceType();
		// select operation key
		if (deviceType.contains("wireless_433")) {
			operationKey = "wirelessctrl_433";
		} else if (deviceType.contains("wireless_315")) {
			operationKey = "wirelessctrl_315";
		} else if (deviceType.contains("infra-red")) {
			operationKey = "irctrl";
		}
		// show the key layout matching the device type
		if (deviceType.equals(DeviceType.WIRELESS_433_KEY_1.stringType)
				|| deviceType.equals(DeviceType.WIRELESS_315_KEY_1.stringType)
				|| deviceType.equals(DeviceType.INFRARED_KEY_1.stringType)) {
			// Exact equality with each protocol's DeviceType string chooses the layout; every
			// branch sets all eight views, so switching types never leaves an old layout visible.
			// A type matching no branch leaves the visibility as it was.
			oneKeyView.setVisibility(View.VISIBLE);
			twoKeyView.setVisibility(View.GONE);
			threeKeyView.setVisibility(View.GONE);
			sevenKeyView1.setVisibility(View.GONE);
			sevenKeyView2.setVisibility(View.GONE);
			fiveKeyView.setVisibility(View.GONE);
			tenKeyView1.setVisibility(View.GONE);
			tenKeyView9.setVisibility(View.GONE);
		} else if (deviceType.equals(DeviceType.WIRELESS_433_KEY_2.stringType)
				|| deviceType.equals(DeviceType.WIRELESS_315_KEY_2.stringType)
				|| deviceType.equals(DeviceType.INFRARED_KEY_2.stringType)) {
			oneKeyView.setVisibility(View.GONE);
			twoKeyView.setVisibility(View.VISIBLE);
			threeKeyView.setVisibility(View.GONE);
			sevenKeyView1.setVisibility(View.GONE);
			sevenKeyView2.setVisibility(View.GONE);
			fiveKeyView.setVisibility(View.GONE);
			tenKeyView1.setVisibility(View.GONE);
			tenKeyView9.setVisibility(View.GONE);
		} else if (deviceType.equals(DeviceType.WIRELESS_433_KEY_3.stringType)
				|| deviceType.equals(DeviceType.WIRELESS_315_KEY_3.stringType)
				|| deviceType.equals(DeviceType.INFRARED_KEY_3.stringType)) {
			oneKeyView.setVisibility(View.GONE);
			twoKeyView.setVisibility(View.GONE);
			threeKeyView.setVisibility(View.VISIBLE);
			sevenKeyView1.setVisibility(View.GONE);
			sevenKeyView2.setVisibility(View.GONE);
			fiveKeyView.setVisibility(View.GONE);
			tenKeyView1.setVisibility(View.GONE);
			tenKeyView9.setVisibility(View.GONE);
			// Only the three-key and KEY_9 layouts show custom labels, so only they fetch names
			// from the server.
			fetchCustomKeys();
		} else if (deviceType.equals(DeviceType.WIRELESS_433_KEY_7.stringType)
				|| deviceType.equals(DeviceType.WIRELESS_315_KEY_7.stringType)
				|| deviceType.equals(DeviceType.INFRARED_KEY_7.stringType)) {
			oneKeyView.setVisibility(View.GONE);
			twoKeyView.setVisibility(View.GONE);
			threeKeyView.setVisibility(View.GONE);
			sevenKeyView1.setVisibility(View.VISIBLE);
			sevenKeyView2.setVisibility(View.VISIBLE);
			fiveKeyView.setVisibility(View.VISIBLE);
			tenKeyView1.setVisibility(View.GONE);
			tenKeyView9.setVisibility(View.GONE);
		} else if (deviceType.equals(DeviceType.WIRELESS_433_KEY_9.stringType)
				|| deviceType.equals(DeviceType.WIRELESS_315_KEY_9.stringType)
				|| deviceType.equals(DeviceType.INFRARED_KEY_9.stringType)) {
			oneKeyView.setVisibility(View.GONE);
			twoKeyView.setVisibility(View.GONE);
			threeKeyView.setVisibility(View.GONE);
			sevenKeyView1.setVisibility(View.GONE);
			sevenKeyView2.setVisibility(View.GONE);
			fiveKeyView.setVisibility(View.GONE);
			// KEY_9 types show the single first key plus the nine-button view, ten indexes in all.
			tenKeyView1.setVisibility(View.VISIBLE);
			tenKeyView9.setVisibility(View.VISIBLE);
			fetchCustomKeys();
		}
	}

	/**
	 * Names match by string index "1" to "10"; unknown indexes are ignored, a repeated index keeps
	 * its last name, and a null list leaves all ten at the default.
	 */
	private void applyKeyNames(List<DeviceCustomKeyBean.KeyData> customKeys) {
		String defaultName = AppApplication.getInstance().getResources().getString(R.string.custom_name);
		String name1 = defaultName;
		String name2 = defaultName;
		String name3 = defaultName;
		String name4 = defaultName;
		String name5 = defaultName;
		String name6 = defaultName;
		String name7 = defaultName;
		String name8 = defaultName;
		String name9 = defaultName;
		String name10 = defaultName;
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
					case "4":
						name4 = key.getKeyName();
						break;
					case "5":
						name5 = key.getKeyName();
						break;
					case "6":
						name6 = key.getKeyName();
						break;
					case "7":
						name7 = key.getKeyName();
						break;
					case "8":
						name8 = key.getKeyName();
						break;
					case "9":
						name9 = key.getKeyName();
						break;
					case "10":
						name10 = key.getKeyName();
						break;
					default:
						break;
				}
			}
		}
		// name1 labels only the three-key view; tenKeyView9 takes name2 through name10 because its
		// buttons send indexes 2 to 10. The other layouts keep their own text.
		threeKeyView.setLabels3(name1, name2, name3);
		tenKeyView9.setLabels9(name2, name3, name4, name5, name6, name7, name8, name9, name10);
	}

	private void fetchCustomKeys() {
		LLHttpManager.getDeviceCustomKeyList(this, device.getDeviceSerialNo(), new HttpCallback<HttpData<DeviceCustomKeyBean>>(null) {

			@Override
			public void onStart(Call call) {
			}

			@Override
			public void onSucceed(HttpData<DeviceCustomKeyBean> data) {
				// Fetched names relabel both views and replace the device's cached list and saved
				// database row; failures are silent, leaving the stored names.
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
