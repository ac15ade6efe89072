/*
 * Edits the one-key scenes attached to a single task of the linkage held by EditLinkageHolder.
 * initData finds the task whose serial number matches the "serial_no" extra and preselects its
 * scenes in a SceneFragment. Saving turns the fragment's checked scenes into that task's scene
 * list; if no task matched, it creates the linkage and a new task first. It then opens
 * EditLinkageActivity and finishes.
 */
package com.veltaren.phone.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veltaren.api.entity.LinkageBean;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import app.scene.support.EditLinkageHolder;
import com.veltaren.phone.ui.fragment.SceneFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 关联一键场景
 */
public class OnKeySceneSelectActivity extends AppActivity {
    private LinkageBean linkage;
    public SceneFragment sceneFragment;
    private LinkageBean.LinkageTask linkageTask;
    private String serialNo;
    private List<LinkageBean.LinkageTask.Scene> sceneList;
    /**
     * Insertion index for a newly created task; it is -1 when the extra is absent, which means the
     * task is appended to the end.
     */
    private int position;
    private FrameLayout sceneContainer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scene_manage;
    }

    @Override
    public void initView() {
        position = getInt("position", -1);
        sceneContainer = findViewById(R.id.scene_fragment_container);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = supportFragmentManager.beginTransaction();
        // A SceneFragment already in the container, such as one restored by the fragment manager,
        // is reused instead of adding a second one.
        if (supportFragmentManager.findFragmentById(R.id.scene_fragment_container) instanceof SceneFragment) {
            sceneFragment = (SceneFragment) supportFragmentManager.findFragmentById(R.id.scene_fragment_container);
        } else {
            sceneFragment = SceneFragment.newInstanceWithType(true, true, SceneFragment.TYPE_LIMITED);
            trans.add(R.id.scene_fragment_container, sceneFragment);
            trans.commit();
        }
        sceneFragment.setFavourite();
        setTitle(R.string.one_key_scene);
        getTitleBar().setRightTitle(R.string.save);
        // Save starts disabled; only applySceneList enables it, and only when the matched task
        // already has scenes.
        getTitleBar().getRightView().setEnabled(false);
    }

    @Override
    public void initData() {
        serialNo = getString("serial_no");
        linkage = EditLinkageHolder.getEditLinkage();
        if (linkage != null) {
            List<LinkageBean.LinkageTask> linkageTasks = linkage.getLinkageTasks();
            // Tasks with empty serial numbers are skipped, and the first match wins. With no
            // match, linkageTask and sceneList stay null, and saving creates a new task.
            if (linkageTasks != null && linkageTasks.size() > 0 && !TextUtils.isEmpty(serialNo)) {
                for (LinkageBean.LinkageTask task : linkageTasks) {
                    if (TextUtils.isEmpty(task.getTaskSerialNo())) {
                        continue;
                    }
                    if (task.getTaskSerialNo().equals(serialNo)) {
                        linkageTask = task;
                        sceneList = linkageTask.getSceneList();
                        break;
                    }
                }
            }
        }
        applySceneList();
    }

    /**
     * Passes the task's scene serial numbers to the fragment to preselect, and enables save; a
     * missing or empty list leaves save disabled.
     */
    private void applySceneList() {
        if (sceneList != null && sceneList.size() > 0) {
            List<String> values = new ArrayList<>();
            for (LinkageBean.LinkageTask.Scene scene : sceneList) {
                values.add(scene.getSceneSerialNo());
            }
            sceneFragment.setPendingSerialNos(values);
            getTitleBar().getRightView().setEnabled(true);
        } else {
            getTitleBar().getRightView().setEnabled(false);
        }
    }

    @Override
    public void onRightClick(View view) {
        List<SceneBean> checkedScenes = sceneFragment.getCheckedScenes();
        List<LinkageBean.LinkageTask.Scene> list = new ArrayList<>();
        for (SceneBean oneKeySceneBean : checkedScenes) {
            LinkageBean.LinkageTask.Scene scene = new LinkageBean.LinkageTask.Scene();
            scene.setSceneSerialNo(oneKeySceneBean.getSceneSerialNo());
            list.add(scene);
        }
        sceneList = list;
        // When no task matched, a missing linkage is created and stored in EditLinkageHolder right
        // away, and a missing task list is created and attached to it.
        if (linkageTask == null) {
            if (linkage == null) {
                linkage = new LinkageBean();
                EditLinkageHolder.saveEditLinkage(linkage);
            }
            List<LinkageBean.LinkageTask> taskList = linkage.getLinkageTasks();
            if (taskList == null) {
                taskList = new ArrayList<>();
            }
            linkage.setLinkageTasks(taskList);
            linkageTask = new LinkageBean.LinkageTask();
            linkageTask.setTaskSerialNo(UUID.randomUUID().toString());
            linkageTask.setTaskType(5);
            // A negative position appends the task; otherwise position must lie between 0 and the
            // list size, or List.add throws IndexOutOfBoundsException. New tasks get a random UUID
            // serial number and task type 5.
            if (position < 0) {
                taskList.add(linkageTask);
            } else {
                taskList.add(position, linkageTask);
            }
        }
        // Whether it already existed or was just created, the task held by the linkage has its
        // scenes, image name and briefing replaced in place before the editor starts.
        linkageTask.setSceneList(sceneList);
        linkageTask.setImageUrl("icon_intelligent_scenes");
        linkageTask.setBriefing("一键场景");
        startActivity(EditLinkageActivity.class);
        finish();
    }
}
