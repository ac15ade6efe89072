/*
 * Lists recommended scenes and, for each one, loads its icon image with Glide from a remote path
 * built from the current theme folder and the scene's icon name, showing the scene's name beside
 * it.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.phone.R;
import com.veltaren.phone.bean.RecommendSceneBean;

import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.glide.GlideApp;

import device.storage.ThemeConfig;

/**
 *    desc   : 推荐场景列表
 */
public final class RecommendSceneAdapter extends BaseListAdapter<RecommendSceneBean> {

    public RecommendSceneAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecommendSceneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not used, so all rows share item_recommend_scene.
        return new RecommendSceneViewHolder();
    }

    public final class RecommendSceneViewHolder extends ViewHolder {

        private final ImageView iconView;
        private final TextView nameView;

        private RecommendSceneViewHolder() {
            super(R.layout.item_recommend_scene);
            iconView = findViewById(R.id.icon_scene);
            nameView = findViewById(R.id.tv_scene_name);
        }

        @Override
        public void onBindView(int position) {
            // No separator is added between the theme folder and the icon name, so any path
            // separator must come from the folder value. For example, folder "light/" and icon
            // "sleep" make the path end in light/sleep.png.
            RecommendSceneBean item = getItem(position);
            // The scene icon is an icon name; the URL is built the same way as for a saved scene's
            // icon.
            GlideApp.with(iconView)
                    .load("https://config-storage.example/scene/" + ThemeConfig.getThemeFolder() + item.getSceneIcon() + ".png")
                    .into(iconView);
            nameView.setText(item.getName());
        }
    }
}
