/*
 * Extends the scene task list for editing an existing scene by adding a header row with name and
 * icon settings and a footer row with a delete button; all other view types are left to
 * SceneTaskAdapter. Taps on the header go to the base class's headerClickListener. Partial updates
 * carrying the payload string updateName or updateIcon rebind only that part of the header, so
 * callers can refresh the name or icon without a full rebind.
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
import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.phone.R;
import com.veltaren.phone.ui.activity.EditSceneBaseActivity;

import java.util.List;

import device.storage.ThemeConfig;
import com.veltaren.phone.glide.GlideApp;
import org.jetbrains.annotations.NotNull;

public class EditSceneAdapter extends SceneTaskAdapter {

    public EditSceneAdapter(EditSceneBaseActivity activity, SceneDetailBean mSceneDetailBean) {
        super(activity, mSceneDetailBean);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // typeHeader and typeFooter come from the base class; rows of these types are created here
        // and every other type by the base.
        if (viewType == typeHeader) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_scene_intent_top, parent, false);
            return new TopItemHolder(view);
        } else if (viewType == typeFooter) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delete_btn, parent, false);
            return new DeleteViewHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload list means a full rebind, which is passed to the two-argument
        // onBindViewHolder.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and it must be a String. These payloads may only be
            // sent for the header position, because the holder is cast to TopItemHolder.
            String payload = (String) payloads.get(0);
            // Payload strings other than these two do nothing.
            switch (payload) {
                case "updateName":
                    bindName((TopItemHolder) holder);
                    break;
                case "updateIcon":
                    bindIcon((TopItemHolder) holder);
                    break;
            }
        }
    }

    /**
     * Header row holder. It fills the name and icon once when created and sends taps on the name
     * bar, icon bar and icon image to one shared click listener.
     */
    public class TopItemHolder extends RecyclerView.ViewHolder {
        private SettingBar nameBar;
        private SettingBar iconBar;
        private ImageView sceneIcon;

        public TopItemHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            nameBar = itemView.findViewById(R.id.set_name);
            iconBar = itemView.findViewById(R.id.select_icon);
            sceneIcon = itemView.findViewById(R.id.scene_icon);
            // Binding in the constructor fills the header as soon as it exists; later changes
            // arrive through the updateName and updateIcon payloads.
            bindName(this);
            bindIcon(this);
            nameBar.setOnClickListener(headerClickListener);
            iconBar.setOnClickListener(headerClickListener);
            sceneIcon.setOnClickListener(headerClickListener);
        }
    }

    private void bindName(EditSceneAdapter.TopItemHolder topItemViewHolder) {
        topItemViewHolder.nameBar.setRightText(sceneDetail.getName());
    }

    private void bindIcon(EditSceneAdapter.TopItemHolder topItemViewHolder) {
        String icon = sceneDetail.getImage();
        // Without an image name the icon view is hidden and the bar's right text is cleared.
        if (TextUtils.isEmpty(icon)) {
            topItemViewHolder.sceneIcon.setVisibility(View.GONE);
            topItemViewHolder.iconBar.setRightText("");
        } else {
            topItemViewHolder.sceneIcon.setVisibility(View.VISIBLE);
            // The URL joins a fixed prefix, the current theme folder, the image name and a .png
            // suffix, so the icon shown depends on the active theme.
            GlideApp.with(activity)
                    .load("https://config-storage.example/scene/" + ThemeConfig.getThemeFolder() + icon + ".png")
                    .into(topItemViewHolder.sceneIcon);
            topItemViewHolder.iconBar.getRightView().setText("  ");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
    }
}
