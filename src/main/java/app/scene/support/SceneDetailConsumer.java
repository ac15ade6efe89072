/*
 * Forwards a scene, delivered on the main thread by SceneDetailCallback, to
 * SceneDetailLoader.prepareSceneDetail together with that callback's lifecycle owner and activity.
 */
package app.scene.support;

import com.veltaren.api.entity.SceneDetailBean;

import io.reactivex.functions.Consumer;

public class SceneDetailConsumer implements Consumer<SceneDetailBean> {
    public final SceneDetailCallback callback;

    public SceneDetailConsumer(SceneDetailCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(SceneDetailBean sceneDetailBean) throws Exception {
        SceneDetailLoader.prepareSceneDetail(sceneDetailBean, callback.lifecycleOwner, callback.appActivity);
    }
}
