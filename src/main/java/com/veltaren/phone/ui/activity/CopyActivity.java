/*
 * Activity that only inflates copy_activity; its initView and initData do nothing.
 */
package com.veltaren.phone.ui.activity;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

public final class CopyActivity extends AppActivity {

    @Override
    public int getLayoutId() {
        return R.layout.copy_activity;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
