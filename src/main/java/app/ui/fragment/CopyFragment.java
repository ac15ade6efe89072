/*
 * Fragment for CopyActivity that only inflates copy_fragment; initView and initData are empty, so
 * it wires no views and loads no data.
 */
package app.ui.fragment;

import com.veltaren.phone.R;
import com.veltaren.phone.ui.activity.CopyActivity;

import com.veltaren.phone.base.AppFragment;

/**
 * 复制页
 */
public final class CopyFragment extends AppFragment<CopyActivity> {

    public static CopyFragment newInstance() {
        return new CopyFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.copy_fragment;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
