package app.scene.support;

import androidx.lifecycle.LifecycleOwner;

import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.event.SceneChangeEvent;

import app.db.manager.SceneDBManager;

import f.a.b0;
import f.a.d0;
import f.a.e0;

import java.util.List;

import okhttp3.Call;

/**
 * Handles the scene-detail response. It persists the first scene and announces the change, then
 * passes the scene on for custom-key loading.
 */
public final class SceneDetailCallback extends e.n.d.q.a<HttpData<List<SceneDetailBean>>> {
    public final AppActivity appActivity;
    public final LifecycleOwner lifecycleOwner;

    public SceneDetailCallback(e.n.d.q.e_2 httpListener, AppActivity appActivity, LifecycleOwner lifecycleOwner) {
        super(httpListener);
        this.appActivity = appActivity;
        this.lifecycleOwner = lifecycleOwner;
    }

    /**
     * Shows the wait dialog when the request starts; it is hidden on failure or when the editor
     * opens.
     */
    @Override
    public void Y(Call call) {
        super.Y(call);
        AppActivity appActivity = this.appActivity;
        if (appActivity != null) {
            appActivity.showWaitDialog();
        }
    }

    @Override
    public void z(HttpData<List<SceneDetailBean>> httpData) {
        super.z(httpData);
        b0.o1(new e0<SceneDetailBean>() {
            @Override
            public void a(d0<SceneDetailBean> observableEmitter) throws Exception {
                // Only the first element is used; an empty list throws here, and the empty error
                // handler swallows it.
                SceneDetailBean sceneDetailBean = (SceneDetailBean) ((List<SceneDetailBean>)httpData.getData()).get(0);
                SceneDBManager.getInstance(SceneDetailCallback.this.appActivity).updateScene(sceneDetailBean);
                k.c.a.c_2.f().q(new SceneChangeEvent(sceneDetailBean.getSceneSerialNo()));
                // The scene is cached by type in memory so the editor activity can read it back
                // through SceneDetailStore.
                SceneDetailStore.saveSceneDetail(sceneDetailBean);
                observableEmitter.onNext(sceneDetailBean);
            }
        }).G5(f.a.e1.b.a()).Y3(f.a.s0.d.a.c()).C5(new SceneDetailConsumer(this), new f.a.x0.g_2<Throwable>() {
            @Override
            public void accept(Throwable th) throws Exception {
            }
        });
    }

    @Override
    public void u0(Exception exc) {
        super.u0(exc);
        AppActivity appActivity = this.appActivity;
        if (appActivity != null) {
            appActivity.hideWaitDialog();
        }
    }
}
