/*
 * Lets the user set a dimmable light with a round seek bar and records the result as "power" and
 * "light" values through the base view's putValue and removeValue. A committed brightness of zero
 * is stored as power off with no light value, and refreshState reads the same keys back into the
 * bar's open state and progress.
 */
package com.veltaren.phone.ui.shotview;

import android.content.Context;

import com.veltaren.phone.R;
import com.veltaren.phone.widget.RoundSeekBar;

public class DimmingLightShotView extends BaseDeviceActView {

    private RoundSeekBar roundSeekBar;

    public DimmingLightShotView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dimming_shot_view;
    }

    @Override
    public void initViews() {
        roundSeekBar = findViewById(R.id.round_seek_bar);

        roundSeekBar.setOnChangeListener(new RoundSeekBar.OnChangeListener() {
            @Override
            public void onProgressChanged(int i) {
            }

            // Only the finished drag is stored, since onProgressChanged is ignored; e.g. 40 stores
            // power "1" and light "40", while 0 stores power "0" and drops light.
            @Override
            public void onProgressCommitted(int light) {
                if (light == 0) {
                    putValue("power", "0");
                    removeValue("light");
                } else {
                    putValue("power", "1");
                    putValue("light", light + "");
                }
            }

            @Override
            public void onOpenStateChanged(boolean openState) {
                // Reopening reuses the bar's current progress as brightness, but a progress of 0
                // leaves no light value.
                if (openState) {
                    putValue("power", "1");
                    if (roundSeekBar.getProgress() != 0) {
                        putValue("light", roundSeekBar.getProgress() + "");
                    } else {
                        removeValue("light");
                    }
                } else {
                    putValue("power", "0");
                    removeValue("light");
                }
            }
        });
    }

    @Override
    public void refreshState() {
        // An empty deviceActs makes power default to "1", so the bar opens; light falls back to
        // "0", and Integer.valueOf throws on non-numeric text.
        if (deviceActs.size() == 0) {
            putValue("power", "1");
        }
        roundSeekBar.setOpenState("1".equals(getValue("power", "0")));
        roundSeekBar.setProgress(Integer.valueOf(getValue("light", "0")));
    }

}
