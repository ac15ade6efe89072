/*
 * Lists the private scenes bound to one main scene and lets the user flip each one's disabled
 * state. initData reads the "mainSceneSerialNo" extra, requests the list with scene type 4 and
 * replaces the adapter data on success. A tap on a row's switch flips that switch, stores it in
 * itemSwitch and sends the new checked state for that row's scene. The response callback acts on
 * whichever switch was tapped last.
 */
package com.veltaren.phone.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.view.SwitchButton;
import com.veltaren.api.entity.SceneManagerBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import app.ui.adapter.SceneMemberAdapter;

import java.util.List;

import okhttp3.Call;

public class ScenePrivateMemberManagerActivity extends AppActivity {

    private RecyclerView recyclerView;
    private SceneMemberAdapter adapter;
    /**
     * The switch most recently tapped in any row; updateSceneDisable's success callback works on
     * this field.
     */
    private SwitchButton itemSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scene_private_member_manager;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SceneMemberAdapter();
        // Only taps on btn_switch reach the listener, so the cast to SwitchButton below holds.
        adapter.addChildClickViewIds(R.id.btn_switch);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                itemSwitch = (SwitchButton) view;
                itemSwitch.setChecked(!itemSwitch.isChecked());
                // Uses the activity's adapter field, because the listener parameter with the same
                // name shadows it.
                SceneManagerBean sceneManagerBean = ScenePrivateMemberManagerActivity.this.adapter.getData().get(position);
                updateSceneDisable(sceneManagerBean.getSceneSerialNo(),itemSwitch.isChecked());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        String mainSceneSerialNo = getString("mainSceneSerialNo");
        // Type 4 matches the scene type ScenePrivateActivity uses when it creates a private scene.
        LLHttpManager.privateSceneManager(this, mainSceneSerialNo, 4, new HttpCallback<HttpData<List<SceneManagerBean>>>(null) {

            @Override
            public void onStart(Call call) {
                showWaitDialog();
            }

            @Override
            public void onEnd(Call call) {
                hideWaitDialog();
            }

            @Override
            public void onSucceed(HttpData<List<SceneManagerBean>> result) {
                List<SceneManagerBean> data = result.getData();
                // setNewInstance replaces the adapter's whole list with the response data.
                adapter.setNewInstance(data);
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    private void updateSceneDisable(String sceneSerialNo, boolean isDisable) {
        LLHttpManager.sceneIsDisable(this, sceneSerialNo, isDisable, new HttpCallback<HttpData<Void>>(null) {

            @Override
            public void onStart(Call call) {
                showWaitDialog();
            }

            @Override
            public void onEnd(Call call) {
                hideWaitDialog();
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                itemSwitch.setChecked(!itemSwitch.isChecked());
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }
}
