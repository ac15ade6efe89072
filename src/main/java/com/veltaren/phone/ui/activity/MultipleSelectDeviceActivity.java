/*
 * Lets the user pick devices of one main type, and passes the device lists to and from the caller
 * through MemoryDataStore, using that type as the key. initData reads the candidate devices from
 * the store into a selectable SmartAppliancesFragment. The title bar's right view writes the
 * fragment's selection back under the same key, then returns RESULT_OK.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.phone.R;
import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.app.AppActivity;
import app.scene.support.MemoryDataStore;
import com.veltaren.phone.ui.fragment.SmartAppliancesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择设备
 */
public final class MultipleSelectDeviceActivity extends AppActivity {
    private SmartAppliancesFragment applianceFragment;
    private String mainType;

    @Logged
    public static void start(Context context, String deviceMainType) {
        Intent intent = new Intent(context, MultipleSelectDeviceActivity.class);
        intent.putExtra("deviceMainType", deviceMainType);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, because there is no existing task to put it in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_multiple_select_device;
    }

    @Override
    public void initView() {
        mainType = getString("deviceMainType");
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = supportFragmentManager.beginTransaction();
        applianceFragment = SmartAppliancesFragment.newInstanceWithType(mainType);
        applianceFragment.setSelectable(true);
        trans.add(R.id.content_view, applianceFragment);
        // Committed immediately so the fragment exists before initData passes it the devices.
        trans.commitNowAllowingStateLoss();
    }

    @Override
    public void initData() {
        // The cast assumes that whatever is stored under this main type is a DeviceBean list; when
        // the list is null or empty, the right view stays disabled because there is nothing to
        // choose.
        List<DeviceBean> values = (List<DeviceBean>) MemoryDataStore.getInstance().getData(mainType);

        if (values != null && values.size() > 0) {
            applianceFragment.setDevices(values);
            getTitleBar().getRightView().setEnabled(true);
        } else {
            getTitleBar().getRightView().setEnabled(false);
        }
    }

    /**
     * Receives the current selection and keeps the right view enabled only while at least one
     * device is selected.
     */
    public void onSelectedDevicesChanged(ArrayList<DeviceBean> devices) {
        if (devices == null || devices.size() == 0) {
            getTitleBar().getRightView().setEnabled(false);
        } else {
            getTitleBar().getRightView().setEnabled(true);
        }

    }

    @Override
    public void onRightClick(View view) {
        List<DeviceBean> devices = applianceFragment.getSelectedDevices();
        if (devices != null) {
            // Replaces the list stored under mainType with the selection, so the caller reads the
            // chosen devices from the same key. A null selection keeps the activity open and shows
            // a failure toast.
            MemoryDataStore.getInstance().putData(mainType, devices);
            setResult(RESULT_OK);
            finish();
        } else {
            toast("保存失败");
        }
    }
}
