/*
 * Sets up and checks a draft for a scene of type 4 on top of the shared editing screen. initData
 * reuses the stored type 4 draft or builds one with the binding serial extra and current house,
 * copying tasks, name, image and room from any type 1 draft, and stores it. It then records the
 * load-time room, ensures a non-null task list, attaches EditScenePrivateAdapter and marks the
 * draft as new when it lacks a scene serial. isValid checks only the tasks: at least one must have
 * a type other than 2.
 */
package com.veltaren.phone.ui.activity;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

import app.scene.support.SceneDetailStore;
import app.ui.adapter.EditScenePrivateAdapter;

import java.util.ArrayList;
import java.util.List;

public class EditScenePrivateActivity extends EditSceneBaseActivity {

    private EditScenePrivateAdapter privateAdapter;

    @Override
    public void initData() {
        // An existing type 4 draft takes priority, so values from the type 1 draft are copied only
        // when none is stored yet.
        this.sceneDetail = SceneDetailStore.getSceneDetail(4);
        if (this.sceneDetail == null) {
            SceneDetailBean addScene = new SceneDetailBean();
            addScene.setBingSceneSerialNo(getString("bingSceneSerialNo"));
            addScene.setHouseSerialNo(AppApplication.getInstance().getCurrentHouse().getHouseSerialNo());
            addScene.setSceneType(4);
            SceneDetailBean mainSceneDetailBean = SceneDetailStore.getSceneDetail(1);
            if (mainSceneDetailBean != null) {
                // The tasks are copied through JSON, so edits to a task here leave the main
                // draft's tasks as they were.
                addScene.setSceneTasks(new Gson().fromJson(new Gson().toJson(mainSceneDetailBean.getSceneTasks()), new TypeToken<List<SceneDetailBean.SceneTaskBean>>() {}.getType()));
                // Name, image and room are copied as values, so later changes to the type 1 draft
                // do not reach this draft.
                addScene.setName(mainSceneDetailBean.getName());
                addScene.setImage(mainSceneDetailBean.getImage());
                addScene.setRoomSerialNo(mainSceneDetailBean.getRoomSerialNo());
            }
            SceneDetailStore.saveSceneDetail(addScene);
            this.sceneDetail = addScene;
        }
        // Favourite is fixed to false; the base class compares it only for a returned scene type
        // of 1.
        this.originalFavourite = false;
        this.originalRoomSerialNo = this.sceneDetail.getRoomSerialNo();
        if (this.sceneDetail.getSceneTasks() == null) {
            this.sceneDetail.setSceneTasks(new ArrayList<>());
        }
        this.privateAdapter =  new EditScenePrivateAdapter(this, sceneDetail);
        recyclerView.setAdapter(this.privateAdapter);
        // Presence of a scene serial decides between saving an existing scene and creating a new
        // one.
        if (!TextUtils.isEmpty(sceneDetail.getSceneSerialNo())) {
            creating = false;
        } else {
            creating = true;
        }
        setTitle(getString(R.string.task_item));
    }

    @Override
    public boolean isValid() {
        List<SceneDetailBean.SceneTaskBean> sceneTasks = sceneDetail.getSceneTasks();
        if (sceneTasks == null || sceneTasks.size() == 0) {
            toast(R.string.please_add_valid_task);
            return false;
        }
        // E.g. a list of tasks of types [2] is rejected, while [1, 2] is accepted.
        boolean isAllDelayTask = true;
        for (SceneDetailBean.SceneTaskBean task : sceneTasks) {
            if (task.getSceneTaskType() != 2) {
                isAllDelayTask = false;
                break;
            }
        }
        if (isAllDelayTask) {
            toast(R.string.please_add_valid_task);
            return false;
        }
        return true;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return privateAdapter;
    }
}
