/*
 * Fallback action view that only inflates its layout; initViews and refreshState are empty, so it
 * never writes or reads any value.
 */
package com.veltaren.phone.ui.shotview;

import android.content.Context;

import com.veltaren.phone.R;

public class NoSuchShotView extends BaseDeviceActView {
    public NoSuchShotView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.no_such_shot_view;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void refreshState() {
    }
}
