/*
 * Shows a dialog that lists scenes in a three-column grid. Tapping a scene asks the server to run
 * it, and a short tap anywhere in the list closes the dialog. The Builder's constructor sets up
 * the list, the tap-to-dismiss check and the EventBus registration. setSceneData then supplies the
 * parent serial number and the scenes. While the dialog is shown, each RefreshSceneIntentEvent
 * re-reads the bound child scenes from the local database and closes the dialog once none remain.
 */
package app.scene.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.SceneBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.event.RefreshSceneIntentEvent;
import com.veltaren.phone.manager.CenterFlowLayoutManager;

import app.db.manager.SceneDBManager;
import app.ui.adapter.SceneIntentAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.base.BaseDialog;
import com.hjq.base.DisplayUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneIntentDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        private RecyclerView recyclerView;

        private SceneIntentAdapter adapter;

        /**
         * The most the finger may move, in pixels, between down and up and still count as a tap.
         * It is read from the dp_2 dimension resource, which getDimension converts to pixels.
         */
        private float clickRange;

        /**
         * Touch position saved on ACTION_DOWN and compared with the ACTION_UP position.
         */
        private float downX;
        private float downY;

        /**
         * Serial number given to setSceneData; the refresh handler looks up its bound child scenes
         * in the database.
         */
        private String sceneSerialNo;

        /**
         * Scenes given to setSceneData; the constructor passes them to the adapter only if they
         * are already set when it runs.
         */
        private List<SceneBean> sceneList;

        public Builder(Context context) {
            super(context);

            setContentView(R.layout.dialog_scene_intent);

            recyclerView = findViewById(R.id.recycler_view);
            clickRange = getResources().getDimension(com.hjq.base.R.dimen.dp_2);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            if (adapter == null) {
                // Each cell gets a third of the screen width minus the list's side padding,
                // matching the three-per-row layout manager. For example, a 1080 px screen with 24
                // px padding on each side gives 1032 / 3 = 344 px per item.
                int itemWidth = (DisplayUtils.getScreenWidth(getContext()) - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight());
                recyclerView.setLayoutManager(new CenterFlowLayoutManager(
                        getContext(), 3));

                adapter = new SceneIntentAdapter(itemWidth / 3);

                // 设置列表数据
                if (sceneList != null) {
                    adapter.setList(sceneList);
                }
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View itemView, int position) {
                        // Builder.this is needed because the callback's adapter parameter hides
                        // the field; the tapped scene's serial number is sent to sceneOperation.
                        SceneBean sceneBean = Builder.this.adapter.getData().get(position);
                        // The context is cast to LifecycleOwner, so the dialog must be built from
                        // one, or this throws ClassCastException.
                        LLHttpManager.sceneOperation((LifecycleOwner) getContext(),sceneBean.getSceneSerialNo(), new HttpCallback<HttpData<Void>>(null) {
                            @Override
                            public void onStart(Call call) {
                                // The wait dialog is shown only when the context is an
                                // AppActivity; onEnd hides it under the same check.
                                if (Builder.this.getContext() != null && Builder.this.getContext() instanceof AppActivity) {
                                    ((AppActivity) Builder.this.getContext()).showWaitDialog();
                                }
                            }

                            @Override
                            public void onSucceed(HttpData<Void> result) {
                                super.onSucceed(result);
                                ToastUtils.show("执行成功");
                                Builder.this.dismiss();
                            }

                            @Override
                            public void onFail(Exception ex) {
                                // On failure only a toast appears and the dialog stays open.
                                ToastUtils.show(R.string.exec_failure);
                            }

                            @Override
                            public void onEnd(Call call) {
                                if (Builder.this.getContext() != null && Builder.this.getContext() instanceof AppActivity) {
                                    ((AppActivity) Builder.this.getContext()).hideWaitDialog();
                                }
                            }
                        });
                    }
                });
            }

            // A down and up no further apart than clickRange calls dismiss(). Returning false lets the
            // RecyclerView still scroll and deliver item clicks.
            recyclerView.setOnTouchListener((view, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        float upX = event.getX();
                        float upY = event.getY();
                        // Euclidean distance between the down and up points. For example, down at
                        // (100, 200) and up at (103, 204) gives sqrt(9 + 16) = 5 px, which
                        // dismisses only if clickRange is at least 5.
                        float distance = (float) Math.sqrt(Math.pow(Math.abs(upX - downX), 2)
                                + Math.pow(Math.abs(upY - downY), 2));
                        if (distance <= clickRange) {
                            dismiss();
                        }
                        break;
                    }
                }
                return false;
            });


            addOnDismissListener(new BaseDialog.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialog dialog) {
                    // EventBus throws if the same subscriber is registered twice, so every
                    // register on show needs this matching unregister.
                    EventBus.getDefault().unregister(Builder.this);
                }
            });

            addOnShowListener(new BaseDialog.OnShowListener() {
                @Override
                public void onShow(BaseDialog dialog) {
                    // Registering on show and unregistering on dismiss limits
                    // onRefreshSceneIntentEvent to the time the dialog is visible.
                    EventBus.getDefault().register(Builder.this);
                }
            });
        }


        /**
         * The constructor always leaves an adapter in place, so calling this afterwards replaces
         * the shown list at once.
         */
        public Builder setSceneData(String sceneSerialNo, List<SceneBean> sceneList) {
            this.sceneSerialNo = sceneSerialNo;
            this.sceneList = sceneList;
            if (adapter != null) {
                adapter.setList(sceneList);
            }

            return this;
        }

        @Override
        public BaseDialog create() {
            return super.create();
        }

        /**
         * Delivered on the main thread. dismiss() is called only once no bound child scenes are left.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onRefreshSceneIntentEvent(RefreshSceneIntentEvent event) {
            // The lookup uses the serial number stored by setSceneData, so that call must come
            // before any event arrives.
            List<SceneBean> sceneBeanList = SceneDBManager.getInstance(getContext()).getBoundSceneChildren(sceneSerialNo);
            if(sceneBeanList == null || sceneBeanList.size() == 0){
              dismiss();
            }
        }

    }
}
