/*
 * Edits a roller-shutter action: only the position at the end of a touch is stored, as
 * "strokepercentage", and refreshState restores it or marks the control not set.
 */
package com.veltaren.phone.ui.shotview;

import android.content.Context;
import android.text.TextUtils;

import com.veltaren.phone.R;
import com.veltaren.phone.widget.RollerShutterSeek;

public class RollerShutterShotView extends BaseDeviceActView {
    private RollerShutterSeek rollerShutterSeek;

    public RollerShutterShotView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.roller_shutter_shot_view;
    }

    @Override
    public void initViews() {
        rollerShutterSeek = findViewById(R.id.roller_shutter_seek);

        rollerShutterSeek.setOnChangeListener(new RollerShutterSeek.ProgressListener() {
            // Intermediate progress and touch holds are ignored; nothing is stored until tracking
            // stops.
            @Override
            public void onProgressChanged(int progress) {

            }

            @Override
            public void onTouchHold() {

            }

            @Override
            public void onStopTracking(int progress) {
                // The stored stroke percentage runs opposite to the seek progress
                putValue("strokepercentage", (100 - progress) + "");
            }
        });
    }

    @Override
    public void refreshState() {
        // Missing or empty text means no position was stored, so the seek is marked not set;
        // otherwise the value is inverted back, e.g. "25" sets progress 75, and Integer.valueOf
        // throws on non-numeric text.
        String strokePercentage = getValue("strokepercentage", null);
        if (TextUtils.isEmpty(strokePercentage)) {
            rollerShutterSeek.setNotSet(true);
        } else {
            rollerShutterSeek.setProgress(100 - Integer.valueOf(strokePercentage));
        }
    }
}
