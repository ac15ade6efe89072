/*
 * Sets up and checks a draft for a scene of type 3 on top of the shared editing screen. initData
 * reuses the stored type 3 draft or builds one from the intent extras and the current house,
 * copying tasks and room from any type 1 draft, and stores it before editing starts. It then
 * records the load-time room, makes sure the task list is non-null, attaches EditSceneAdapter and
 * treats the draft as new when it has no scene serial. isValid demands a name, an icon, and at
 * least one task whose type is not 2.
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
import app.ui.adapter.EditSceneAdapter;

import java.util.ArrayList;
import java.util.List;

public class EditSceneIntentActivity extends EditSceneBaseActivity {

    private EditSceneAdapter intentAdapter;

    @Override
    public void initData() {
        // An existing type 3 draft is reused as is, so extras such as the icon are ignored on
        // return to this screen.
        this.sceneDetail = SceneDetailStore.getSceneDetail(3);
        if (this.sceneDetail == null) {
            SceneDetailBean addScene = new SceneDetailBean();
            addScene.setBingSceneSerialNo(getString("bingSceneSerialNo"));
            addScene.setHouseSerialNo(AppApplication.getInstance().getCurrentHouse().getHouseSerialNo());
            addScene.setSceneType(3);
            SceneDetailBean mainSceneDetailBean = SceneDetailStore.getSceneDetail(1);
            if (mainSceneDetailBean != null) {
                // The tasks are copied through JSON, so edits to a task here leave the type 1
                // draft's tasks as they were.
                addScene.setSceneTasks(new Gson().fromJson(new Gson().toJson(mainSceneDetailBean.getSceneTasks()), new TypeToken<List<SceneDetailBean.SceneTaskBean>>() {}.getType()));
                // Only tasks and room come from the type 1 draft; name and image must be entered
                // here.
                addScene.setRoomSerialNo(mainSceneDetailBean.getRoomSerialNo());
            }
            SceneDetailStore.saveSceneDetail(addScene);
            this.sceneDetail = addScene;
            // The icon extra is applied only to a newly built draft, after it has been put into
            // the store.
            String selectIconUrl = getString("selectIconUrl");
            if (!TextUtils.isEmpty(selectIconUrl)) {
                sceneDetail.setImage(selectIconUrl);
            }
        }
        // The base class compares this favourite value only when the returned scene type is 1.
        this.originalFavourite = false;
        this.originalRoomSerialNo = this.sceneDetail.getRoomSerialNo();
        if (this.sceneDetail.getSceneTasks() == null) {
            this.sceneDetail.setSceneTasks(new ArrayList<>());
        }
        this.intentAdapter =  new EditSceneAdapter(this, sceneDetail);
        recyclerView.setAdapter(this.intentAdapter);
        // A draft that already has a scene serial is saved, not created.
        if (!TextUtils.isEmpty(sceneDetail.getSceneSerialNo())) {
            creating = false;
        } else {
            creating = true;
        }
        setTitle(getString(R.string.scene_intent));
    }

    @Override
    public boolean isValid() {
        if (TextUtils.isEmpty(sceneDetail.getName())) {
            toast(R.string.please_set_name);
            return false;
        }
        if (TextUtils.isEmpty(sceneDetail.getImage())) {
            toast(R.string.please_select_icon);
            return false;
        }
        List<SceneDetailBean.SceneTaskBean> sceneTasks = sceneDetail.getSceneTasks();
        if (sceneTasks == null || sceneTasks.size() == 0) {
            toast(R.string.please_add_valid_task);
            return false;
        }
        // A list made only of type 2 tasks gets the same toast as an empty list; e.g. types [2, 2]
        // fail, while [2, 1] passes.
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
        return this.intentAdapter;
    }

}
