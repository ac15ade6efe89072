/*
 * Shows the no_such_device_detail layout with no controls. initView runs only the base setup
 * followed by refreshData.
 */
package app.device.control.fragment;

import com.veltaren.phone.R;

public final class NoDeviceFragment extends DeviceBaseFragment {

    public static NoDeviceFragment newInstance() {
        return new NoDeviceFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.no_such_device_detail;
    }

    @Override
    public void initView() {
        super.initView();
        refreshData();
    }

}
