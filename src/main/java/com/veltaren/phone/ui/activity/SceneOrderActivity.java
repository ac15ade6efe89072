/*
 * Shows the bound scenes from SceneDBManager as a list that can be reordered by drag, with a
 * delete button on each row. A delete asks for confirmation, calls the server, and on success
 * removes the scene from the local table and from the adapter and posts a RefreshSceneEvent with
 * its room and favourite flag. The order is saved when a drag ends at a new position or when the
 * title bar's right button is tapped: the adapter's current list goes to the server, and on
 * success the scene table is cleared and rewritten from that list before a plain RefreshSceneEvent
 * is posted. The adapter's data list is the state every one of these paths reads or changes.
 */
package com.veltaren.phone.ui.activity;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import app.db.manager.SceneDBManager;
import app.db.manager.SyncCallback;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.ui.dialog.ConfirmDialog;
import com.veltaren.phone.event.RefreshSceneEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * 场景排序
 */
public class SceneOrderActivity extends AppActivity {

    private RecyclerView sceneListView;
    private SceneOrderAdapter sceneAdapter;
    /**
     * Start position of the current drag, compared at drag end: dragging from 2 and dropping back
     * at 2 saves nothing.
     */
    private int dragPosition;


    @Override
    public int getLayoutId() {
        return R.layout.activity_scene_order;

    }

    @Override
    public void initView() {
        sceneListView = findViewById(R.id.scene_list);
        sceneListView.setLayoutManager(new LinearLayoutManager(getContext()));
        sceneAdapter = new SceneOrderAdapter(SceneDBManager.getInstance(getContext()).getBoundScenes());
        // Registers the delete view so its taps reach the child-click listener below.
        sceneAdapter.addChildClickViewIds(R.id.delete);
        sceneAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.delete) {
                    showTwoButtonDialog(getString(R.string.delete_scene_hint), "取消", "删除", new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onCancel(BaseDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            dialog.dismiss();
                            List<String> list = new ArrayList<>();
                            // The scene is captured at confirm time so its room and favourite flag
                            // are still there for the event after the row is removed.
                            SceneBean scene = sceneAdapter.getData().get(position);
                            list.add(scene.getSceneSerialNo());
                            // The request takes a list of serial numbers; here it holds just the
                            // one scene.
                            LLHttpManager.deleteScene((LifecycleOwner) getActivity(), list, new HttpCallback<HttpData<Boolean>>((OnHttpListener) getActivity()) {
                                @Override
                                public void onSucceed(HttpData<Boolean> result) {
                                    super.onSucceed(result);
                                    // The database delete looks up the item by position, so it
                                    // must run before removeAt, which would shift the next scene
                                    // into that position.
                                    SceneDBManager.getInstance(getActivity()).deleteScene(sceneAdapter.getData().get(position));
                                    sceneAdapter.removeAt(position);
                                    EventBus.getDefault().post(new RefreshSceneEvent(scene.getRoomSerialNo(), scene.getIsFavourite()));
                                }
                            });
                        }
                    });
                }
            }
        });
        sceneAdapter.getDraggableModule().setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                dragPosition = pos;
                // The dragged row is highlighted while it moves, and its background is changed
                // back in onItemDragEnd.
                viewHolder.itemView.setBackgroundResource(R.drawable.setting_item_selector_pressed);
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                // A save runs only when the row ended somewhere other than where it started.
                if (dragPosition != pos) {
                    saveSceneOrder();
                }
                viewHolder.itemView.setBackgroundResource(R.drawable.setting_item_pressed_bg);
            }
        });
        // Drag is off until enabled here.
        sceneAdapter.getDraggableModule().setDragEnabled(true);
        sceneAdapter.getDraggableModule().getItemTouchHelperCallback().setSwipeMoveFlags(48);
        // The adapter is attached only after its listeners and drag settings are set.
        sceneListView.setAdapter(sceneAdapter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRightClick(View v) {
        saveSceneOrder();
    }

    private void saveSceneOrder() {
        // The whole list is sent in its current adapter order.
        LLHttpManager.sceneSort(this, sceneAdapter.getData(), new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                super.onSucceed(result);
                // The table is emptied, then refilled from the adapter list; the event is posted
                // only in onDone, after that save finishes.
                SceneDBManager.getInstance(getActivity()).clearTable();
                SceneDBManager.getInstance(getActivity()).saveScenes(sceneAdapter.getData(), new SyncCallback() {
                    @Override
                    public void onDone() {
                        EventBus.getDefault().post(new RefreshSceneEvent());
                    }
                });
            }

        });

    }

    /**
     * Implementing DraggableModule lets the adapter build the drag module from addDraggableModule,
     * which getDraggableModule then returns in initView.
     */
    public class SceneOrderAdapter extends BaseQuickAdapter<SceneBean, BaseViewHolder> implements DraggableModule {
        public SceneOrderAdapter(List<SceneBean> data) {
            super(R.layout.scene_order_ly, data);
        }

        @Override
        public void convert(BaseViewHolder helper, SceneBean item) {
            // Each row shows only the scene name.
            helper.setText(R.id.name, item.getName());
        }

        @NotNull
        @Override
        public BaseDraggableModule addDraggableModule(@NotNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseDraggableModule(baseQuickAdapter);
        }
    }
}
