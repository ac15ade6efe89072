/*
 * Seven-key action for a remote-controlled device: two single buttons and a five-button pad each
 * store a key number under one control key taken from deviceType, and refreshState restores
 * nothing.
 */
package com.veltaren.phone.ui.shotview;

import android.content.Context;
import android.view.View;

import com.veltaren.phone.R;
import com.veltaren.phone.widget.btnview.FiveButtonView;
import com.veltaren.phone.widget.btnview.OneButtonView;

import com.veltaren.phone.widget.listener.OnBtnClickListener;

public class SevenKeyShotView extends BaseDeviceActView {
    private OneButtonView button1;
    private OneButtonView button2;
    private FiveButtonView fiveButtonView;

    private String controlType;

    public SevenKeyShotView(Context context, String deviceType) {
        super(context, deviceType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.seven_key_shot_view;
    }

    @Override
    public void initViews() {
        fiveButtonView = findViewById(R.id.btn_five_view);
        button1 = findViewById(R.id.btn_view1);
        button2 = findViewById(R.id.btn_view2);

        // Checked in this order and the first matching substring wins; if none matches,
        // controlType stays null.
        if (deviceType.contains("wireless_433")) {
            controlType = "wirelessctrl_433";
        } else if (deviceType.contains("wireless_315")) {
            controlType = "wirelessctrl_315";
        } else if (deviceType.contains("infra-red")) {
            controlType = "irctrl";
        }

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each single button stores its own fixed number, "1" here and "2" for the second.
                putValue(controlType, "1");
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putValue(controlType, "2");
            }
        });

        fiveButtonView.setOnBtnClickListener(new OnBtnClickListener() {
            // For example, pad id 1 stores "3", while the single buttons keep "1" and "2".
            @Override
            public void onBtnClick(int id) {
                // The five-button keys follow the two single buttons
                String value = String.valueOf(id + 2);
                putValue(controlType, value);
            }
        });
    }

    /**
     * No state is shown back, because each press stores only a key number and the buttons hold no
     * selection.
     */
    @Override
    public void refreshState() {
    }
}
