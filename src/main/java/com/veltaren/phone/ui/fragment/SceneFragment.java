/*
 * Shows the current house's bound scenes from the local database in a two-column grid and lets the
 * user check scenes, then assign them to a room or the whole house, or set or clear them as
 * common. Each action sends a server request first; only on success are the same SceneBean objects
 * updated, saved through SceneDBManager and the list reloaded through refreshSceneList. An
 * optional AreaSelectDialog narrows the list to one area, and once it exists every reload goes
 * through it. initView must run before initData, because it creates the adapter and registers with
 * EventBus; RefreshSceneEvent and SceneChangeEvent from other screens reload the list or a single
 * scene.
 */
package com.veltaren.phone.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseAdapter;
import com.hjq.base.DisplayUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.lxj.xpopup.XPopup;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.RefreshSceneEvent;
import com.veltaren.phone.event.SceneChangeEvent;
import com.veltaren.phone.event.UpdateFavouriteEvent;
import com.veltaren.phone.ui.activity.AddConditionActivity;
import com.veltaren.phone.ui.activity.SelectFloorRoomActivity;
import com.veltaren.phone.ui.dialog.AreaSelectDialog;
import com.veltaren.phone.widget.StatusLayout;

import app.db.manager.FloorDBManager;
import app.db.manager.SceneDBManager;
import app.db.manager.SyncCallback;
import com.veltaren.phone.action.StatusAction;
import com.veltaren.phone.base.AppFragment;
import app.scene.support.SceneDetailLoader;
import com.veltaren.phone.ui.popup.SceneMenu;
import app.ui.adapter.SceneListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements StatusAction so that showEmptyView and showContent switch the StatusLayout returned
 * by getStatusLayout between the empty state and the grid.
 */
public class SceneFragment extends AppFragment<AppActivity> implements StatusAction {

    /**
     * Argument keys written by the two factory methods and read back in onCreate.
     */
    private static final String KEY_IS_SELECT_ACT = "isSelectAct";
    private static final String KEY_SHOW_FLOOR_ROOM = "showFloorRoom";
    private static final String KEY_SELECT_TYPE = "selectType";

    /**
     * Values for selectType. Bundle.getInt returns 0 for a missing key, so a fragment built with
     * newInstance behaves as TYPE_MANAGE.
     */
    public static final int TYPE_MANAGE = 0;
    public static final int TYPE_LIMITED = 1;

    private TextView selectAreaText;
    private CheckBox checkBox;

    /**
     * Passed to the adapter, and after a room binding or favourite change it decides whether a
     * RefreshSceneEvent is posted for other screens.
     */
    private boolean isSelectAct;
    private boolean showFloorRoom;

    private StatusLayout statusLayout;

    private SceneListAdapter adapter;

    private RecyclerView sceneList;

    private View recyclerViewShadow;

    private TextView maxSceneHint;

    private View bottomOperate;
    private View belongButton;
    private View setCommonButton;
    private View cancelCommonButton;
    /**
     * Both animations are built on first use and reused for every later show or hide.
     */
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;

    private List<String> pendingSerialNos; // 需要默认勾选的场景编号
    /**
     * Built on the first item tap and reused, so each later tap only re-anchors the same menu.
     */
    private SceneMenu itemPopup;
    private int selectType;

    /**
     * Kept as a field so that the favourite success callback can mark the scenes that were checked
     * when the request was sent.
     */
    private ArrayList<SceneBean> selectedScenes = null;

    public static SceneFragment newInstance(boolean isSelectAct, boolean showFloorRoom) {
        SceneFragment fragment = new SceneFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_SELECT_ACT, isSelectAct);
        args.putBoolean(KEY_SHOW_FLOOR_ROOM, showFloorRoom);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance but also stores selectType, which picks how checkbox clicks are handled.
     */
    public static SceneFragment newInstanceWithType(boolean isSelectAct, boolean showFloorRoom, int selectType) {
        SceneFragment fragment = new SceneFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_SELECT_ACT, isSelectAct);
        args.putBoolean(KEY_SHOW_FLOOR_ROOM, showFloorRoom);
        args.putInt(KEY_SELECT_TYPE, selectType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields keep false, false and 0, which is a plain list in
        // TYPE_MANAGE.
        if (getArguments() != null) {
            isSelectAct = getArguments().getBoolean(KEY_IS_SELECT_ACT);
            showFloorRoom = getArguments().getBoolean(KEY_SHOW_FLOOR_ROOM);
            selectType = getArguments().getInt(KEY_SELECT_TYPE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scene;
    }

    @Override
    public void initView() {
        // Paired with the unregister in onDestroyView. Registering twice without that call would
        // make EventBus throw.
        EventBus.getDefault().register(this);
        statusLayout = findViewById(R.id.status_layout);
        statusLayout.setBackgroundResource(R.drawable.top_round_16dp_secondary_color3);

        selectAreaText = findViewById(R.id.select_area);
        checkBox = findViewById(R.id.checkbox);
        sceneList = findViewById(R.id.scene_list);
        recyclerViewShadow = findViewById(R.id.recycler_view_shadow);
        maxSceneHint = findViewById(R.id.tv_max_scene_hint);
        bottomOperate = findViewById(R.id.bottom_operate);
        bottomOperate.setVisibility(View.GONE);
        recyclerViewShadow.setVisibility(View.GONE);
        belongButton = findViewById(R.id.btn_belong);
        setCommonButton = findViewById(R.id.btn_set_common);
        cancelCommonButton = findViewById(R.id.btn_cancel_common);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        sceneList.setLayoutManager(layoutManager);
        adapter = new SceneListAdapter(getContext()).setSelectAct(isSelectAct).setShowFloorRoom(showFloorRoom);
        // Every checkbox click recomputes state from the adapter's full checked list, not from the
        // clicked position alone.
        adapter.setOnChildClickListener(R.id.checkbox, new BaseAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(RecyclerView recyclerView, View view, int position) {
				ArrayList<SceneBean> selectedList = adapter.getCheckedList();
				if (selectType == TYPE_MANAGE) {
					// In manage mode the bottom bar is shown while at least one scene is checked
					// and hidden at zero.
					if (selectedList.size() > 0) {
						showBottomOperate();
					} else {
						hideBottomOperate();
					}
				} else if (selectType == TYPE_LIMITED){
					// The hint is formatted with the current checked count, so three checked
					// scenes give the string filled with 3.
					maxSceneHint.setText(getString(R.string.max_scene_count_hint, selectedList.size()));
					// The title bar's right view is enabled only while at least one scene is
					// checked. A null title bar is skipped.
					TitleBar titleBar = SceneFragment.this.getAttachActivity().getTitleBar();
					if (titleBar != null) {
						if (selectedList.size() > 0) {
							titleBar.getRightView().setEnabled(true);
						} else {
							titleBar.getRightView().setEnabled(false);
						}
					}
				}
            }
        });
        // setFavourite() may run before the view exists and then only sets maxHintShown, so the
        // five-scene limit and the zero-count hint are applied here when the view is built.
        if (maxHintShown) {
            adapter.setMaxSelectCount(5);
            maxSceneHint.setText(getString(R.string.max_scene_count_hint, 0));
            maxSceneHint.setVisibility(View.VISIBLE);
        }

        adapter.setOnChildClickListener(R.id.setting, new BaseAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(RecyclerView recyclerView, View view, int position) {
                // The position indexes adapter.getItems(), which holds the currently shown,
                // possibly filtered, list.
                SceneBean item = adapter.getItems().get(position);
                SceneDetailLoader.loadSceneDetail(SceneFragment.this, SceneFragment.this.getAttachActivity(), item.getSceneSerialNo());
            }
        });
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                // A tap on a card opens the scene menu anchored to that card, keyed by the scene's
                // serial number.
                SceneBean sceneBean = adapter.getItems().get(position);
                if (itemPopup == null) {
                    itemPopup = new SceneMenu(getContext());
                }
                itemPopup.show(itemView, sceneBean.getSceneSerialNo());
            }
        });
        sceneList.setAdapter(adapter);
        // All five views route to onClick, which tells them apart by identity.
        setOnClickListener(selectAreaText, checkBox, belongButton, setCommonButton, cancelCommonButton);
    }

    /**
     * Returns null until initView has created the adapter.
     */
    public List<SceneBean> getCheckedScenes() {
        if (adapter != null) {
            return adapter.getCheckedList();
        }
        return null;
    }

    /**
     * When the adapter already exists the serial numbers are checked at once and also kept, so a
     * later initData checks them again after the items are replaced.
     */
    public void setPendingSerialNos(List<String> pendingSerialNos) {
        // When called before the view is built, the adapter is null and only the list is kept.
        // initData then checks these serial numbers once data arrives.
        if (adapter != null) {
            adapter.checkBySerialNos(pendingSerialNos);
        }
        this.pendingSerialNos = pendingSerialNos;
    }

    /**
     * Set by setFavourite() and read in initView. Once set, it is never cleared in this class.
     */
    private boolean maxHintShown = false;

    /**
     * Public and without arguments, unlike the private setFavourite(boolean) that sends the
     * favourite request. This one only turns on the count hint.
     */
    public void setFavourite() {
        maxHintShown = true;
        if (maxSceneHint != null) {
            maxSceneHint.setText(getString(R.string.max_scene_count_hint, 0));
            maxSceneHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        // 从本地数据库加载场景列表
        List<SceneBean> list = SceneDBManager.getInstance(getContext()).getBoundScenes();
        // Returns before setData, so on an empty result the adapter keeps any items it already had
        // and only the empty state is shown.
        if (list == null || list.size() == 0) {
            showEmptyState();
            return;
        }
        showContent();
        adapter.setData(list);
        // Always ignores any area filter: it loads every bound scene and labels it as the
        // unlimited area, for example the unlimited-area text followed by " (12)" for twelve
        // scenes.
        selectAreaText.setText(getString(R.string.unlimited_area) + " (" + list.size() + ")");
        // Pending checks are applied after setData because setData replaces the items they refer
        // to.
        if (pendingSerialNos != null && pendingSerialNos.size() > 0) {
            adapter.checkBySerialNos(pendingSerialNos);
        }
    }

    private void showEmptyState() {
        // The empty state's button opens AddConditionActivity with TYPE_WITH_SCENE in the "type"
        // extra.
        showEmptyView(R.attr.img_emptystate_nosence, R.string.no_set_scene, R.string.add, new StatusLayout.ButtonClickListener() {
            @Override
            public void onButtonClick(StatusLayout statusLayout) {
                // 跳转到添加条件页面
                Intent intent = new Intent(getContext(), AddConditionActivity.class);
                intent.putExtra("type", AddConditionActivity.TYPE_WITH_SCENE);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新
        if (adapter.getData() == null || adapter.getData().size() == 0) {
            initData();
        }
    }

    /**
     * Until the area dialog has been created there is no filter, so the full list is reloaded.
     * After that the dialog re-queries its selected area, and the filter survives binding and
     * favourite changes.
     */
    private void refreshSceneList() {
        if (areaSelectDialog == null) {
            initData();
            return;
        }
        List<SceneBean> list = areaSelectDialog.getAllSceneFormSelectArea();
        if (list == null || list.size() == 0) {
            showEmptyState();
            return;
        }
        showContent();
        adapter.setData(list);
        // The dialog builds its title from the new count, and that title is copied into the area
        // label.
        areaSelectDialog.setTitle(adapter.getItemCount());
        selectAreaText.setText(areaSelectDialog.getTitle());
    }

    @Override
    public void onClick(View v) {
        if (v == checkBox) {
             // Turns the common-only filter on or off, then rebuilds the label from the text
             // before the first space plus the new count. For example, "Kitchen (8)" with three
             // common scenes becomes "Kitchen (3)".
             adapter.setOnlySeeCommonly(checkBox.isChecked());
             String text = (String) selectAreaText.getText();
             selectAreaText.setText(text.split(" ")[0] + " (" + adapter.getItemCount() + ")");
        } else if (v == selectAreaText) {
            showAreaSelectDialog(selectAreaText);
        } else if (v == belongButton) {
            // 选择房间
            List<SceneBean> scenes = adapter.getCheckedList();
            if (scenes == null || scenes.size() == 0) {
                toast(getString(R.string.please_select_scene_hint));
                return;
            }
            Intent intent = new Intent(getContext(), SelectFloorRoomActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The current room serial number is passed to the picker only when exactly one scene
            // is checked.
            if (scenes != null && scenes.size() == 1) {
                intent.putExtra("roomSerialNo", scenes.get(0).getRoomSerialNo());
            }
            startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    // Any result other than RESULT_OK, such as backing out of the picker, leaves
                    // the scenes unchanged.
                    if (resultCode == Activity.RESULT_OK) {
                        String serialNo = data.getStringExtra("serialNo");
                        String roomName = data.getStringExtra("roomName");
                        bindSceneRoom(serialNo, roomName);
                    }
                }
            });
        } else if (v == setCommonButton) {
            setFavourite(true);
        } else if (v == cancelCommonButton) {
            setFavourite(false);
        }
    }

    /**
     * Builds the sceneBelong request from three keys: "type" (the link type), "targetSerialNo" and
     * "sceneSerialNoList". On success it saves the new room fields locally.
     */
    private void bindSceneRoom(String serialNo, String roomName) {
        Map<String, Object> map = new HashMap<>();
        int linkType = 1;
        // When the picker returns this fixed identifier, linkType becomes 2 and the target is the
        // current house's serial number. Any other value is sent as a room with linkType 1.
        if ("00000000-0000-0000-0000-000000000000".equals(serialNo)) {
            // 以整个家庭为归属目标
            linkType = 2;
            map.put("type", linkType);
            map.put("targetSerialNo", AppApplication.getInstance().getCurrentHouse().getHouseSerialNo());
        } else {
            map.put("type", linkType);
            map.put("targetSerialNo", serialNo);
        }
        // The same checked list is reused inside the success callback to update the local records,
        // after clearChecked has already run.
        List<SceneBean> list = adapter.getCheckedList();
        List<String> checkedSerialNoList = new ArrayList<>();
        for (SceneBean scene : list) {
            checkedSerialNoList.add(scene.getSceneSerialNo());
        }
        // The inner callback cannot read the reassigned local linkType, so a final copy is
        // captured.
        final int finalLinkType = linkType;
        map.put("sceneSerialNoList", checkedSerialNoList);
        // The request is tied to the view's lifecycle owner, while setFavourite(boolean) passes
        // the fragment itself.
        LLHttpManager.sceneBelong(getViewLifecycleOwner(), map, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                adapter.clearChecked();
                hideBottomOperate();
                // 本地更新
                if (list != null && list.size() > 0) {
                    for (SceneBean scene : list) {
                        // Each scene gets the picked serial number, link type and room name, and
                        // is saved one at a time. The toast and reload happen only when the list
                        // was non-empty.
                        scene.setRoomSerialNo(serialNo);
                        scene.setLinkType(finalLinkType);
                        scene.setRoomName(roomName);
                        SceneDBManager.getInstance(getContext()).saveScene(scene);
                    }
                    toast(R.string.set_success);
                    refreshSceneList();
                    if (isSelectAct) {
                        // 通知其他界面刷新场景列表
                        EventBus.getDefault().post(new RefreshSceneEvent());
                    }
                }
            }
        });
    }

    /**
     * Sends the checked serial numbers with the isFavourite flag. On success it updates the local
     * flags and saves them as a batch, and the reload and events wait for the SyncCallback.
     */
    private void setFavourite(boolean isFavourite) {
        selectedScenes = adapter.getCheckedList();
        List<String> checkedSerialNoList = new ArrayList<>();
        for (SceneBean scene : selectedScenes) {
            checkedSerialNoList.add(scene.getSceneSerialNo());
        }
        // Rejects an empty selection before any request is built.
        if (checkedSerialNoList.size() == 0) {
            toast(getString(R.string.please_select_scene_hint));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("sceneSerialNoList", checkedSerialNoList);
        map.put("isFavourite", isFavourite);
        LLHttpManager.sceneIsFavourite(this, map, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                adapter.clearChecked();
                hideBottomOperate();
                if (selectedScenes != null && selectedScenes.size() > 0) {
                    for (SceneBean scene : selectedScenes) {
                        scene.setIsFavourite(isFavourite);
                    }
                    SceneDBManager.getInstance(getContext()).saveScenes(selectedScenes, new SyncCallback() {
                        @Override
                        public void onDone() {
                            refreshSceneList();
                            if (isSelectAct) {
                                EventBus.getDefault().post(new RefreshSceneEvent());
                            }
                            // UpdateFavouriteEvent carries 1 when scenes were set as common and 2
                            // when that was cleared.
                            EventBus.getDefault().post(new UpdateFavouriteEvent(isFavourite ? 1 : 2));
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Stays null until the area label is first tapped. refreshSceneList uses that null to pick the
     * unfiltered path.
     */
    public AreaSelectDialog areaSelectDialog;
    
    private void showAreaSelectDialog(View atView) {
        if (areaSelectDialog == null) {
            // The anonymous subclass pushes the chosen area's scenes into the adapter and
            // refreshes both the dialog title and the area label.
            areaSelectDialog = new AreaSelectDialog(getContext(), AreaSelectDialog.TYPE_SCENE) {
            
                @Override
                public void onScenesSelected(List<SceneBean> list) {
                    SceneFragment.this.adapter.setData(list);
                    SceneFragment.this.areaSelectDialog.setTitle(SceneFragment.this.adapter.getItemCount());
                    selectAreaText.setText(SceneFragment.this.areaSelectDialog.getTitle());
                }
            
            };
            // Configures the popup once: it is anchored at the area label, shifted up by 50dp and
            // dismissed on back press. The builder's return value is discarded, and later opens
            // only call show().
            new XPopup.Builder(getContext())
                .dismissOnBackPressed(true)
                .atView(atView)
                .offsetX(DisplayUtils.dp2px(getContext(), 0))
                .offsetY(-DisplayUtils.dp2px(getContext(), 50))
                .asCustom(areaSelectDialog);
        }
        // Each open passes the current item count and reloads the floors, including common ones,
        // from the database, so the floor list reflects any changes.
        areaSelectDialog.setInitCount(adapter.getItemCount());
        List<FloorBean> floors = FloorDBManager.getInstance(getContext()).getFloorsWithCommon();
        areaSelectDialog.setFloors(floors);
        areaSelectDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because refreshSceneList touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSceneEvent(RefreshSceneEvent event) {
        refreshSceneList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSceneChangeEvent(SceneChangeEvent event) {
        // Re-reads just the changed scene from the database by the event's serial number and hands
        // it to the adapter.
        SceneBean sceneBean = SceneDBManager.getInstance(getContext()).getScene(event.sceneSerialNo);
        adapter.updateScene(sceneBean);
    }

    private void showBottomOperate() {
        // Returns early when the bar is already visible, so repeated checks do not replay the
        // slide-in.
        if (bottomOperate.getVisibility() == View.VISIBLE) {
            return;
        }
        if (showAnimation == null) {
            // Slides from one own height below to its resting place over 300 ms. The bar is made
            // visible first so the animation can be seen.
            showAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.0f);
            showAnimation.setDuration(300);
            showAnimation.setInterpolator(new FastOutSlowInInterpolator());
        }
        bottomOperate.setVisibility(View.VISIBLE);
        recyclerViewShadow.setVisibility(View.VISIBLE);
        bottomOperate.startAnimation(showAnimation);
    }

    private void hideBottomOperate() {
        // The bar stays VISIBLE while sliding out and becomes GONE only in onAnimationEnd, so this
        // guard stops a second hide only after the first has finished.
        if (bottomOperate.getVisibility() == View.GONE) {
            return;
        }
        if (hideAnimation == null) {
            // Mirror of the show animation: it slides from the resting place to one own height
            // below over 300 ms.
            hideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1);
            hideAnimation.setDuration(300);
            hideAnimation.setInterpolator(new FastOutSlowInInterpolator());
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomOperate.setVisibility(View.GONE);
                    recyclerViewShadow.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        bottomOperate.startAnimation(hideAnimation);
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }
}
