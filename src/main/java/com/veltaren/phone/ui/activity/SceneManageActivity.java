/*
 * Hosts a SceneFragment in TYPE_MANAGE mode in its container and keeps it in the public
 * sceneFragment field, so others can reach it. The fragment does all scene work.
 */
package com.veltaren.phone.ui.activity;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.ui.fragment.SceneFragment;

public
class SceneManageActivity extends AppActivity {
    public SceneFragment sceneFragment;
    private FrameLayout fragmentContainer;


    @Override
    public int getLayoutId() {
        return R.layout.activity_scene_manage;
    }

    @Override
    public void initView() {
        fragmentContainer = findViewById(R.id.scene_fragment_container);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added only when none is already in the
        // container.
        if (fm.findFragmentById(R.id.scene_fragment_container) instanceof SceneFragment) {
            // After the activity is recreated the FragmentManager restores the fragment, so
            // reusing it here keeps a second copy from being stacked in the container.
            sceneFragment = (SceneFragment) fm.findFragmentById(R.id.scene_fragment_container);
        } else {
            // A new manage-mode fragment is built and added only on a fresh start.
            sceneFragment = SceneFragment.newInstanceWithType(true, true, SceneFragment.TYPE_MANAGE);
            ft.add(R.id.scene_fragment_container, sceneFragment);
            ft.commit();
        }

    }

    @Override
    public void initData() {

    }


}
