/*
 * Lists the child scenes bound under one parent scene, loaded from SceneDBManager, in a
 * three-column grid or, when there are none, an empty view with an add button. Both that button
 * and the title bar's right button open SceneIconSelectActivity in intent-icon mode; once an icon
 * is chosen, EditSceneIntentActivity is started with the parent serial number and the icon URL.
 * Tapping a grid item loads that scene's detail through SceneDetailLoader. The list reloads when a
 * RefreshSceneIntentEvent arrives on the main thread, so the activity registers with EventBus in
 * initView and unregisters in onDestroy.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseActivity;
import app.db.manager.SceneDBManager;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.phone.R;
import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.app.AppActivity;
import app.ui.adapter.SceneIntentAdapter;
import com.veltaren.phone.event.RefreshSceneIntentEvent;
import app.scene.support.SceneDetailLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.base.DisplayUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public final class SceneIntentListActivity extends AppActivity {
    private RecyclerView sceneListView;

    private View emptyView;

    private SceneIntentAdapter sceneIntentAdapter;

    private String sceneSerialNo;

    /**
     * A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK is
     * added for it.
     */
    @Logged
    public static void start(Context context) {
        Intent intent = new Intent(context, SceneIntentListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scene_intent_list;
    }

    @Override
    public void initView() {
        // Registered here and unregistered in onDestroy, so refresh events reach only a live
        // screen.
        EventBus.getDefault().register(this);
        emptyView = findViewById(R.id.empty_scene_intent);
        sceneListView = findViewById(R.id.scene_intent_recycler_view);
        // This serial number identifies the parent scene for the query in initData and is passed
        // on when a new intent is created.
        sceneSerialNo = getString("sceneSerialNo");

    }

    /**
     * Runs at startup and again on each refresh event.
     */
    @Override
    public void initData() {
        List<SceneBean> sceneBeanList = SceneDBManager.getInstance(this).getBoundSceneChildren(sceneSerialNo);
        showSceneList(sceneBeanList);
    }

    private void showSceneList(List<SceneBean> sceneBeanList) {
        // Null and empty lists both show the empty state and clear the right title text.
        if (sceneBeanList == null || sceneBeanList.size() == 0) {
            getTitleBar().setRightTitle(null);
            emptyView.setVisibility(View.VISIBLE);
            sceneListView.setVisibility(View.GONE);
            // The add button's listener is set only in the empty state, where that button is
            // shown.
            setOnClickListener(R.id.btn_add);
        } else {
            getTitleBar().setRightTitle(R.string.new_create);
            emptyView.setVisibility(View.GONE);
            sceneListView.setVisibility(View.VISIBLE);
            // The layout manager, adapter and item listener are created once, on the first
            // non-empty list; later refreshes only replace the data.
            if (sceneIntentAdapter == null) {
                // Cell width is the screen width minus the list's padding, split three ways.
                int sceneListWidth = DisplayUtils.getScreenWidth(getContext())
                        - sceneListView.getPaddingLeft() - sceneListView.getPaddingRight();
                sceneListView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                sceneIntentAdapter = new SceneIntentAdapter(sceneListWidth / 3);
                sceneListView.setAdapter(sceneIntentAdapter);
                sceneIntentAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                        // The item is looked up by position in the adapter's current data, so it
                        // matches the list after any refresh.
                        SceneDetailLoader.loadSceneDetail(SceneIntentListActivity.this, SceneIntentListActivity.this, sceneIntentAdapter.getData().get(position).getSceneSerialNo());
                    }
                });

            }
            sceneIntentAdapter.setNewInstance(sceneBeanList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSceneIntentEvent(RefreshSceneIntentEvent event) {
        initData();
    }

    @Override
    public void onRightClick(View v) {
        openIconSelect();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_add) {
            openIconSelect();
        }
    }

    private void openIconSelect() {
        Intent intent = new Intent(this, SceneIconSelectActivity.class);
        // If the icon picker is already in the back stack, the activities above it are cleared and
        // that instance is reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Any sceneType other than 1 makes the picker show intent icons.
        intent.putExtra("sceneType", 3);
        startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
            @Override
            public void onActivityResult(int resultCode, @Nullable Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    // "DATA" is the key under which SceneIconSelectActivity returns the chosen
                    // URL.
                    String selectIconUrl = data.getStringExtra("DATA");
                    Intent intent = new Intent(SceneIntentListActivity.this, EditSceneIntentActivity.class);
                    intent.putExtra("bingSceneSerialNo", sceneSerialNo);
                    intent.putExtra("selectIconUrl", selectIconUrl);
                    startActivity(intent);
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no event arrives during teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
