/*
 * Extends the scene task list with an editable header and a delete footer for one scene. The
 * header holder fills its name, icon, room and favourite fields from sceneDetail when it is
 * created. It routes every header control to the inherited headerClickListener. Later changes are
 * redrawn field by field through the string payloads handled in onBindViewHolder, and every other
 * view type is left to SceneTaskAdapter.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.view.SwitchButton;
import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.phone.R;
import com.veltaren.phone.ui.activity.EditSceneActivityNew;

import java.util.List;

import device.storage.ThemeConfig;
import app.db.manager.RoomDBManager;
import com.veltaren.phone.glide.GlideApp;

public class SceneEditAdapter extends SceneTaskAdapter {

    public SceneEditAdapter(EditSceneActivityNew activity, SceneDetailBean sceneDetailBean) {
        super(activity, sceneDetailBean);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // typeHeader and typeFooter come from the parent class, and any other type is built there.
        if (viewType == typeHeader) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_edit_scene_top, parent, false);
            return new TopItemViewHolder(view);
        } else if (viewType == typeFooter) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_delete_btn, parent, false);
            return new DeleteViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload list means a full rebind; otherwise only the first payload is read.
        // Because it is cast to TopItemViewHolder, payloads must only be sent for the header
        // position, and unknown keys are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            switch ((String) payloads.get(0)) {
                case "updateName":
                    bindName((TopItemViewHolder) holder);
                    break;
                case "updateIcon":
                    bindIcon((TopItemViewHolder) holder);
                    break;
                case "updateRoom":
                    bindRoom((TopItemViewHolder) holder);
                    break;
                default:
            }
        }
    }

    private void bindName(TopItemViewHolder topItemViewHolder) {
        topItemViewHolder.nameBar.setRightText(sceneDetail.getName());
    }

    private void bindIcon(TopItemViewHolder topItemViewHolder) {
        String image = sceneDetail.getImage();
        // With no image, the icon is hidden and the bar's right text emptied.
        if (TextUtils.isEmpty(image)) {
            topItemViewHolder.iconImage.setVisibility(View.GONE);
            topItemViewHolder.iconBar.setRightText("");
        } else {
            topItemViewHolder.iconImage.setVisibility(View.VISIBLE);
            String suffix = "";
            // The file extension depends on the theme: 0 gives .webp, 1 and 2 give .png, and any
            // other id leaves no extension.
            switch (ThemeConfig.themeId) {
                case 0:
                    suffix = ".webp";
                    break;
                case 1:
                case 2:
                    suffix = ".png";
                    break;
            }
            // The address joins a fixed base, the theme folder, the image name and that extension.
            GlideApp.with(activity)
                    .load("https://assets.example/scene/" + ThemeConfig.getThemeFolder() + image + suffix)
                    .into(topItemViewHolder.iconImage);
            // 用空白覆盖右侧文字
            topItemViewHolder.iconBar.getRightView().setText("  ");
        }
    }

    private void bindRoom(TopItemViewHolder topItemViewHolder) {
        // The room is shown by its display name, looked up from the local room store by serial
        // number.
        String floorRoomName = RoomDBManager.getInstance(activity).getRoomDisplayName(sceneDetail.getRoomSerialNo());
        topItemViewHolder.roomBar.setRightText(floorRoomName);
    }

    /**
     * Only called from the holder constructor; no payload key refreshes the favourite switch.
     */
    private void bindFavourite(TopItemViewHolder topItemViewHolder) {
        topItemViewHolder.favouriteSwitch.setChecked(sceneDetail.getFavourite());
    }

    public class TopItemViewHolder extends RecyclerView.ViewHolder {

        private SettingBar nameBar;
        private SettingBar iconBar;
        private ImageView iconImage;
        private SettingBar roomBar;
        private SwitchButton favouriteSwitch;
        private ImageView moreButton;

        public TopItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameBar = itemView.findViewById(R.id.set_name);
            iconBar = itemView.findViewById(R.id.select_icon);
            iconImage = itemView.findViewById(R.id.scene_icon);
            roomBar = itemView.findViewById(R.id.select_room);
            favouriteSwitch = itemView.findViewById(R.id.frequently_switch);
            moreButton = itemView.findViewById(R.id.btn_scene_condition_setting_more);

            // Fields are filled only once here at creation, so a later change to sceneDetail needs
            // one of the payload keys to show.
            bindName(this);
            bindIcon(this);
            bindRoom(this);
            bindFavourite(this);

            nameBar.setOnClickListener(headerClickListener);
            iconBar.setOnClickListener(headerClickListener);
            iconImage.setOnClickListener(headerClickListener);
            roomBar.setOnClickListener(headerClickListener);
            favouriteSwitch.setOnClickListener(headerClickListener);
            moreButton.setOnClickListener(headerClickListener);
        }

    }
}
