/*
 * Pops up a two-button menu attached to a tapped view, acting on one scene. One button runs the
 * scene through LLHttpManager.sceneOperation and reports the outcome in a toast; the other passes
 * the scene to SceneDetailLoader for editing. show stores the scene serial number and then
 * attaches and displays the popup. Both click handlers dismiss the menu and then read that stored
 * number, so show must have run first. Both handlers cast the popup's context to AppActivity and
 * throw a ClassCastException if it is anything else.
 */
package com.veltaren.phone.ui.popup;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.AttachPopupView;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import app.scene.support.SceneDetailLoader;

/**
 * Menu shown at a tapped scene: run the scene or open it in the scene editor. The context must be
 * an AppActivity, which shows the wait dialog while a request runs.
 */
public class SceneMenu extends AttachPopupView {

    /**
     * Replaced on every show call, and null before the first one.
     */
    private String sceneSerialNo;

    public SceneMenu(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_scene_menu;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        findViewById(R.id.btn_execute).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                executeScene();
            }
        });
        findViewById(R.id.btn_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AppActivity activity = (AppActivity) getContext();
                SceneDetailLoader.loadSceneDetail(activity, activity, sceneSerialNo);
            }
        });
    }

    /**
     * The menu is reused: each call places it at the given view and acts on the given scene.
     */
    public void show(View anchor, String sceneSerialNo) {
        this.sceneSerialNo = sceneSerialNo;
        // asCustom attaches the anchor setting to this same view, so the builder need not be kept;
        // the plain show() call below then displays the popup.
        new XPopup.Builder(getContext())
                .atView(anchor)
                .asCustom(this);
        show();
    }

    private void executeScene() {
        AppActivity activity = (AppActivity) getContext();
        // The result carries no payload, so only success or failure is reported, as a toast.
        LLHttpManager.sceneOperation(activity, sceneSerialNo, new HttpCallback<HttpData<Void>>(activity) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                ToastUtils.show(R.string.exec_success);
            }

            @Override
            public void onFail(Exception e) {
                ToastUtils.show(R.string.exec_failure);
            }
        });
    }
}
