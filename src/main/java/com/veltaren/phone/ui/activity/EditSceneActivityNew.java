/*
 * Fills in the data for a scene editor whose screen and save flow come from EditSceneBaseActivity.
 * initData takes the scene stored in SceneDetailStore under key 1. If there is none, it builds a
 * new favourite scene for the current house, stores it and binds it to a SceneEditAdapter. isValid
 * checks name, icon and tasks before a save, and getAdapter gives the adapter to the base class.
 */
package com.veltaren.phone.ui.activity;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import app.scene.support.SceneDetailStore;
import app.ui.adapter.SceneEditAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Only scene data setup and validation live here. The fields sceneDetail, creating, saved and the
 * original values belong to the base class.
 */
public class EditSceneActivityNew extends EditSceneBaseActivity {

    private SceneEditAdapter adapter;

    @Override
    public void initData() {
        // When this returns null, a new scene with defaults is built and stored under the same
        // key.
        sceneDetail = SceneDetailStore.getSceneDetail(1);
        if (sceneDetail == null) {
            sceneDetail = new SceneDetailBean();
            sceneDetail.setHouseSerialNo(AppApplication.getInstance().getCurrentHouse().getHouseSerialNo());
            // A new scene starts with the room id shown here, marked as favourite, with scene type
            // 1 and an empty task list.
            sceneDetail.setRoomSerialNo("00000000-0000-0000-0000-000000000000");
            sceneDetail.setFavourite(true);
            sceneDetail.setSceneType(1);
            sceneDetail.setSceneTasks(new ArrayList<SceneDetailBean.SceneTaskBean>());
            SceneDetailStore.saveSceneDetail(sceneDetail);
           
            String[] sceneIconUrls = AppApplication.getInstance().getSceneIconUrls();
            // If any icon URLs exist, the first one is the default icon. With none, the image
            // stays unset and isValid asks the user to pick one.
            if (sceneIconUrls.length > 0) sceneDetail.setImage(sceneIconUrls[0]);
        }

        // Records the favourite flag and room as they were before any editing, in base-class
        // fields.
        originalFavourite = sceneDetail.getFavourite();
        originalRoomSerialNo = sceneDetail.getRoomSerialNo();

        if (sceneDetail.getSceneTasks() == null) sceneDetail.setSceneTasks(new ArrayList<SceneDetailBean.SceneTaskBean>());
       
        adapter = new SceneEditAdapter(this, sceneDetail);
        recyclerView.setAdapter(adapter);

        // A non-empty scene serial number means the scene already exists on the server, so this is
        // edit mode.
        if (!TextUtils.isEmpty(sceneDetail.getSceneSerialNo())) {
            // 编辑模式
            setTitle(getString(R.string.edit_scene));
            creating = false;
        } else {
            // 创建模式
            setTitle(getString(R.string.create_scene));
            creating = true;
        }

        // The "isRecommendScene" extra sets saved and forces the edit title, even for a scene that
        // has no serial number.
        saved = getBoolean("isRecommendScene");
        if (saved) setTitle(getString(R.string.edit_scene));
    }

    @Override
    public boolean isValid() {
        // The checks run in order: name, then icon, then tasks, then at least one task of a type
        // other than 2. For example, a named scene with an icon and only delay tasks fails the
        // last check.
        if (TextUtils.isEmpty(sceneDetail.getName())) {
            toast(R.string.please_set_name);
            return false;
        }

        if (TextUtils.isEmpty(sceneDetail.getImage())) {
            toast(R.string.please_select_icon);
            return false;
        }

        List<SceneDetailBean.SceneTaskBean> sceneTaskBeanList = sceneDetail.getSceneTasks();
        if (sceneTaskBeanList == null || sceneTaskBeanList.size() == 0) {
            toast(R.string.please_add_valid_task);
            return false;
        }

        boolean onlyDelayTask = true;
        for (SceneDetailBean.SceneTaskBean task : sceneTaskBeanList) {
            if (task.getSceneTaskType() != 2) {
                onlyDelayTask = false;
                break;
            }
        }

        if (onlyDelayTask) {
            toast(R.string.please_add_valid_task);
            return false;
        }

        return true;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }
}
