/*
 * Lists scenes with either a check box for picking (select mode) or a settings entry, optionally
 * showing each scene's room and a favourite flag. setData keeps the full list plus a
 * favourites-only copy and hands one of them to the base adapter's items, depending on
 * onlySeeCommonly. Picked scenes live in checkedScenes, keyed by serial number. Check-box taps,
 * checkScenes, checkBySerialNos and checkAll write that map, onBindView reads it to set each box,
 * and getCheckedList returns the picks in the order they were first added.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.api.entity.SceneBean;
import com.veltaren.phone.R;
import com.veltaren.phone.widget.SimpleAnimationDraweeView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.veltaren.phone.base.BaseListAdapter;
import app.db.manager.RoomDBManager;

public final class SceneListAdapter extends BaseListAdapter<SceneBean> {

    private List<SceneBean> scenes;

    /**
     * Computed only in setData, so updateScene does not move a scene into or out of this list.
     */
    private List<SceneBean> favouriteScenes;
    private boolean showFloorRoom = false;
    private boolean onlySeeCommonly = false;
    private boolean selectAct = true;

    /**
     * A value of 0 or less means no cap on check-box picks; checkAll and checkScenes ignore the
     * cap.
     */
    private int maxSelectCount;

    /**
     * Insertion-ordered and keyed by serial number, so picking the same scene twice keeps one
     * entry at its first position.
     */
    private Map<String, SceneBean> checkedScenes = new LinkedHashMap<>();

    public SceneListAdapter(Context context) {
        super(context);
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public SceneListAdapter setShowFloorRoom(boolean showFloorRoom) {
        this.showFloorRoom = showFloorRoom;
        notifyDataSetChanged();
        return this;
    }


    public SceneListAdapter setOnlySeeCommonly(boolean onlySeeCommonly) {
        this.onlySeeCommonly = onlySeeCommonly;
        // Before setData has run, only the flag is stored, and the next setData applies it.
        if (scenes != null) {
            if (onlySeeCommonly) {
                setItems( favouriteScenes);
            } else {
                setItems( scenes);
            }
        }
        notifyDataSetChanged();
        return this;
    }

    public SceneListAdapter setSelectAct(boolean selectAct) {
        this.selectAct = selectAct;
        notifyDataSetChanged();
        return this;
    }

    public void setData(List<SceneBean> data) {
        scenes = data;
        favouriteScenes = getFavouriteScenes();
        if (onlySeeCommonly) {
            setItems( favouriteScenes);
        } else {
            setItems(scenes);
        }

    }

    public List<SceneBean> getData() {
        return scenes;
    }

    private List<SceneBean> getFavouriteScenes() {
        List<SceneBean> commonBean = new ArrayList<>();
        for (SceneBean bean : scenes) {
            if (bean.getIsFavourite()) {
                commonBean.add(bean);
            }
        }
        return commonBean;
    }

    @NonNull
    @Override
    public SceneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SceneViewHolder();
    }


    public ArrayList<SceneBean> getCheckedList() {
        ArrayList<SceneBean> checkList = new ArrayList<>();
        for (String key :checkedScenes.keySet()){
            checkList.add(checkedScenes.get(key));
        }
        return checkList;
    }

    public void checkScenes(List<SceneBean> selected) {

        checkedScenes.clear();
        if (selected != null){
            for (SceneBean data : selected) {
                checkedScenes.put(data.getSceneSerialNo(), data);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Serial numbers are matched only against the items currently shown, so with the favourites
     * filter on, non-favourite serials are dropped and unknown serials are skipped. When there is
     * nothing to match, the picks are cleared without a refresh.
     */
    public void checkBySerialNos(List<String> selectedSerialNos) {

        checkedScenes.clear();
        if (selectedSerialNos == null || getItems() ==null ||getItems().size() <=0) {
            return ;
        }
        for (String serialNo : selectedSerialNos) {
            for (SceneBean sceneBean : getItems()) {
                if (sceneBean.getSceneSerialNo().equals(serialNo)) {
                    checkedScenes.put(serialNo, sceneBean);
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Does not refresh, so visible boxes keep their state until they are rebound.
     */
    public void clearChecked() {
        checkedScenes.clear();
    }

    /**
     * Picks every shown item but none of the hidden ones, regardless of maxSelectCount.
     */
    public void checkAll(boolean checked) {
        if (checked) {
            for (SceneBean data : getItems()) {
                checkedScenes.put(data.getSceneSerialNo(), data);
            }
        } else {
            checkedScenes.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from the scene's own id, not from its position.
        return getItems().get(position).getId();
    }

    public void updateScene(SceneBean newScene) {
        //从第二个条目开始查找
        for (int i = 1; i < getItems().size(); ++i) {
            SceneBean scene = getItems().get(i);
            if (TextUtils.isEmpty(scene.getSceneSerialNo())) {
                continue;
            }
            // The first match ends the search. A changed scene replaces the shown entry and only
            // that row is redrawn, while an unchanged one leaves the list alone.
            if (scene.getSceneSerialNo().equals(newScene.getSceneSerialNo())) {
                //内容有变化时才刷新
                if (!scene.getImage().equals(newScene.getImage()) ||
                        !scene.getName().equals(newScene.getName()) ||
                        scene.getIsFavourite() != newScene.getIsFavourite() ||
                        !scene.getRoomSerialNo().equals(newScene.getRoomSerialNo())) {
                    getItems().set(i, newScene);
                    notifyItemChanged(i);
                }
                return;
            }
        }
    }

    public
    final class SceneViewHolder extends ViewHolder {

        private final SimpleAnimationDraweeView iconView;
        private final CheckBox checkBox;
        private final TextView nameView;
        private final TextView floorRoomView;
        private final TextView commonFlag;
        private final View settingView;

        private SceneViewHolder() {
            super(R.layout.manager_scene_item);
            iconView = findViewById(R.id.icon_scene);
            checkBox = findViewById(R.id.checkbox);
            nameView = findViewById(R.id.tv_name);
            floorRoomView = findViewById(R.id.floor_room_name);
            commonFlag = findViewById(R.id.tv_common_flag);
            checkBox.setOnClickListener(this);
            settingView = findViewById(R.id.setting);
        }

        @Override
        public void onClick(View view) {
            SceneBean data = (SceneBean) view.getTag();
            if (view instanceof CheckBox) {
                if (((CheckBox) view).isChecked()) {
                    // Example with a cap of 3: once 3 scenes are picked, ticking a fourth box
                    // unticks it again and the map stays unchanged.
                    if (maxSelectCount > 0) {
                        if (checkedScenes.size() == maxSelectCount) {
                            ((CheckBox) view).setChecked(false);
                        } else {
                            checkedScenes.put(data.getSceneSerialNo(), data);
                        }
                    } else {
                        checkedScenes.put(data.getSceneSerialNo(), data);
                    }
                } else {
                    checkedScenes.remove(data.getSceneSerialNo());
                }
            }
            // The base handling runs after the map update, so anything it calls sees the new
            // picks.
            super.onClick(view);
        }

        @Override
        public void onBindView(int position) {
            SceneBean scene = getItem(position);
            nameView.setText(scene.getName());
            // The box state is rebuilt from the map on every bind, since a recycled row would
            // otherwise keep another scene's tick.
            if (checkedScenes.get(scene.getSceneSerialNo()) != null) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setTag(scene);
            // Select mode shows the check box and makes the row itself unclickable; otherwise the
            // settings entry shows and the row takes clicks.
            if (selectAct) {
                getItemView().setClickable(false);
                checkBox.setVisibility(View.VISIBLE);
                settingView.setVisibility(View.GONE);
            } else {
                getItemView().setClickable(true);
                checkBox.setVisibility(View.GONE);
                settingView.setVisibility(View.VISIBLE);
            }
            commonFlag.setVisibility(scene.getIsFavourite() ? View.VISIBLE : View.GONE);
            if (showFloorRoom) {
                floorRoomView.setVisibility(View.VISIBLE);
                // The room name is looked up from the local room store on each bind.
                String floorRoomName = RoomDBManager.getInstance(SceneListAdapter.this.getContext()).getRoomDisplayName(scene.getRoomSerialNo()    );
                floorRoomView.setText(floorRoomName);
            } else {
                floorRoomView.setVisibility(View.GONE);
            }
            String staticImage = scene.getImage();
            iconView.setImageURI(staticImage);
            itemView.setEnabled(true);
        }
    }
}
