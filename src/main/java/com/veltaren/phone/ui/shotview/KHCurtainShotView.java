/*
 * Edits a curtain action with a seek control that stores its finished position as
 * "strokepercentage", and refreshState shows that value again or a not-set state.
 */
package com.veltaren.phone.ui.shotview;

import android.content.Context;
import android.text.TextUtils;

import com.veltaren.phone.R;
import com.veltaren.phone.widget.KHCurtainSeek;

public class KHCurtainShotView extends BaseDeviceActView {
    private KHCurtainSeek curtainSeek;

    public KHCurtainShotView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.kh_curtain_shot_view;
    }

    @Override
    public void initViews() {
        curtainSeek = findViewById(R.id.curtain_seek);

        curtainSeek.setOnChangeListener(new KHCurtainSeek.ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {

            }

            @Override
            public void onSeekStart() {

            }

            @Override
            public void onSeekEnd(int progress) {
                // The stored stroke percentage runs opposite to the seek progress
                putValue("strokepercentage", (100 - progress) + "");
            }
        });
    }

    @Override
    public void refreshState() {
        // The stored text is turned back with the same inversion, e.g. "70" sets progress 30; a
        // missing or empty value marks the control as not set instead of moving it.
        String strokePercentage = getValue("strokepercentage", null);
        if (TextUtils.isEmpty(strokePercentage)) {
            curtainSeek.setNotSet(true);
        } else {
            curtainSeek.setProgress(100 - Integer.valueOf(strokePercentage));
        }
    }
}
