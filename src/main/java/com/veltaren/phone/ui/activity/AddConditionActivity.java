/*
 * Lists the kinds of trigger condition that can be added and opens the matching editor when one is
 * tapped. The int extra "type" decides whether the scene option and its labels are shown, and
 * which title is used.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.view.View;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

public class AddConditionActivity extends AppActivity {
    /**
     * These are the values accepted in the "type" extra, and they choose the layout variant in
     * initView.
     */
    public static final int TYPE_WITH_SCENE=0;
    public static final int TYPE_WITHOUT_SCENE=1;
    private View addSceneView;
    private View addTimingView;
    private View addEnvironmentView;
    private View addDeviceStateChangeView;
    private int conditionType;
    @Override
    public int getLayoutId() {
        return R.layout.activity_add_condition;
    }

    @Override
    public void initView() {
        View addSceneLayout = findViewById(R.id.add_scene_layout);
        View tvSceneLabel=findViewById(R.id.tv_scene_label);
        View tvLinkageLabel=findViewById(R.id.tv_linkage_label);
        addSceneView=findViewById(R.id.add_scene);
        addTimingView=findViewById(R.id.add_timing);
        addEnvironmentView=findViewById(R.id.add_environment);
        addDeviceStateChangeView=findViewById(R.id.add_device_state_change);

        conditionType=getInt("type");
        // A type other than the two constants matches no case. Visibility then stays as the layout
        // defines it, and no title is set here.
        switch (conditionType){
            case TYPE_WITHOUT_SCENE:
                tvSceneLabel.setVisibility(View.GONE);
                tvLinkageLabel.setVisibility(View.GONE);
                addSceneLayout.setVisibility(View.GONE);
                setTitle(R.string.add_condition);
                break;
            case TYPE_WITH_SCENE:
                tvSceneLabel.setVisibility(View.VISIBLE);
                tvLinkageLabel.setVisibility(View.VISIBLE);
                addSceneLayout.setVisibility(View.VISIBLE);
                setTitle(R.string.intelligent_trigger_condition);
                break;
        }


        // The listener is attached to the scene row even when its layout is hidden, but a view
        // that is gone cannot be tapped.
        setOnClickListener(addSceneView, addTimingView, addEnvironmentView, addDeviceStateChangeView);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v == addSceneView) {
            startActivity(EditSceneActivityNew.class);
        } else if (v == addTimingView) {
            Intent intent = new Intent(this, EditTimeActivity.class);
            startActivity(intent);
        } else if (v == addEnvironmentView) {
            Intent intent = new Intent(this, EnvironmentActivity.class);
            startActivity(intent);
        } else if (v == addDeviceStateChangeView) {
            Intent intent = new Intent(this, SelectDeviceActivity.class);
            // Opens the device picker in its linkage mode.
            intent.putExtra("type", SelectDeviceActivity.TYPE_LINKAGE);
            startActivity(intent);
        }

    }
}
