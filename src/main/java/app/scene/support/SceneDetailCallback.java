/*
 * Handles the response of a scene-detail request. It shows the activity's wait dialog when the
 * call starts and hides it on failure. On success the dialog stays up until
 * SceneDetailLoader.openSceneEditor hides it. onSucceed runs the database update, the change event
 * and the in-memory save on an io thread, then passes the scene on the main thread to
 * SceneDetailConsumer, which continues with SceneDetailLoader.prepareSceneDetail.
 */
package app.scene.support;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.event.SceneChangeEvent;

import app.db.manager.SceneDBManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public final class SceneDetailCallback extends HttpCallback<HttpData<List<SceneDetailBean>>> {
    public final AppActivity appActivity;
    public final LifecycleOwner lifecycleOwner;

    public SceneDetailCallback(OnHttpListener httpListener, AppActivity appActivity, LifecycleOwner lifecycleOwner) {
        super(httpListener);
        this.appActivity = appActivity;
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public void onStart(Call call) {
        super.onStart(call);
        AppActivity appActivity = this.appActivity;
        if (appActivity != null) {
            appActivity.showWaitDialog();
        }
    }

    @Override
    public void onSucceed(HttpData<List<SceneDetailBean>> httpData) {
        super.onSucceed(httpData);
        Observable.create(new ObservableOnSubscribe<SceneDetailBean>() {
            @Override
            public void subscribe(ObservableEmitter<SceneDetailBean> observableEmitter) throws Exception {
                // Only the first scene of the response is used. If this throws, for example on an
                // empty list, the empty error consumer below receives it and no editor is opened.
                SceneDetailBean sceneDetailBean = httpData.getData().get(0);
                SceneDBManager.getInstance(SceneDetailCallback.this.appActivity).updateScene(sceneDetailBean);
                // Listeners are told of the change before the scene is saved to memory, and both
                // steps run on the io thread after the database update.
                EventBus.getDefault().post(new SceneChangeEvent(sceneDetailBean.getSceneSerialNo()));
                SceneDetailStore.saveSceneDetail(sceneDetailBean);
                observableEmitter.onNext(sceneDetailBean);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SceneDetailConsumer(this), new Consumer<Throwable>() {
            @Override
            public void accept(Throwable th) throws Exception {
            }
        });
    }

    @Override
    public void onFail(Exception exc) {
        super.onFail(exc);
        AppActivity appActivity = this.appActivity;
        if (appActivity != null) {
            appActivity.hideWaitDialog();
        }
    }
}
