/*
 * Shows a three-column grid of icon URLs to pick from and returns the chosen URL to the caller.
 * initView measures the usable grid width, and initData uses it to size the cells, picks the URL
 * list and adapter type by the sceneType extra, and preselects the icon passed as selectIcon.
 * Tapping the title bar's right button returns the selected URL under "DATA" with RESULT_OK, or
 * shows a hint and stays open when nothing is selected.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import app.ui.adapter.IconSelectAdapter;

import com.hjq.base.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class SceneIconSelectActivity extends AppActivity {

    private RecyclerView iconList;
    /**
     * Set in initView and read in initData, so initView must run first.
     */
    private int iconListWidth;
    private IconSelectAdapter iconAdapter;
    private int columnCount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scene_icon_select;
    }

    @Override
    public void initView() {

        iconList = findViewById(R.id.image_list);
        // The usable grid width is the value from DisplayUtils.getScreenWidth minus the list's horizontal padding; it is
        // split evenly across 3 columns, so 1080 minus 2 × 30 gives 340 per cell.
        iconListWidth = DisplayUtils.getScreenWidth(getContext())
                - iconList.getPaddingLeft() - iconList.getPaddingRight();
        iconList.setLayoutManager(new GridLayoutManager(getContext(), 3));

    }

    @Override
    public void initData() {
        ArrayList<String> iconArray;

        // sceneType defaults to 1, scene icons in webp; any other value, such as the 3 sent by
        // SceneIntentListActivity, gives intent icons in PNG.
        int sceneType = getIntent().getIntExtra("sceneType", 1);

        if (sceneType == 1) {
            setTitle(R.string.scene_icon);
            String[] urls = AppApplication.getInstance().getSceneIconUrls();
            iconArray = new ArrayList<>(Arrays.asList(urls));
            // Each cell gets a third of the usable width, matching the three-column span set in
            // initView.
            iconAdapter = new IconSelectAdapter(iconListWidth / 3, IconSelectAdapter.TYPE_SCENE_WEBP) {
                @Override
                public
                void onIconSelected(String icon) {
                }
            };
        } else {
            setTitle(R.string.scene_intent_icon);
            String[] urls = AppApplication.getInstance().getSceneIntentIconUrls();
            iconArray = new ArrayList<>(Arrays.asList(urls));
            iconAdapter = new IconSelectAdapter(iconListWidth / 3, IconSelectAdapter.TYPE_SCENE_PNG) {
                @Override
                public
                void onIconSelected(String icon) {
                }
            };

        }
        // An earlier choice is preselected only when one was passed.
        String selectIcon = getIntent().getStringExtra("selectIcon");
        if (!TextUtils.isEmpty(selectIcon)) {
            iconAdapter.setSelectedIcon(selectIcon);
        }
        iconList.setAdapter(iconAdapter);
        // The adapter is attached before its data is set.
        iconAdapter.setNewInstance(iconArray);
    }

    @Override
    public void onRightClick(View v) {
        // The adapter tracks the current selection, either the preselected icon or the one tapped.
        String iconUrl = iconAdapter.getSelectedIcon();
        if (TextUtils.isEmpty(iconUrl)) {
            toast(R.string.select_intent_icon_hint);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("DATA", iconUrl);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
