/*
 * Shows scenes as square tiles laid out three per row with BaseQuickAdapter. Each tile gets a name
 * and a theme-dependent image and is sized to the width given at construction. Tiles in the first
 * row get a top margin and tiles in the last row a bottom margin, so extra spacing appears only
 * above and below the grid.
 */
package app.ui.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

import device.storage.ThemeConfig;
import com.veltaren.phone.glide.GlideApp;

public class SceneIntentAdapter extends BaseQuickAdapter<SceneBean, BaseViewHolder> {

    private int itemWidth;
    private int spacing;

    public SceneIntentAdapter(int itemWidth) {
        super(R.layout.item_scene_intent);
        this.itemWidth = itemWidth;
        // Vertical gap used above the first row and below the last row.
        spacing = AppApplication.getInstance().getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_12);
    }

    @Override
    public void convert(BaseViewHolder helper, SceneBean item) {
        ImageView icon = helper.getView(com.hjq.bar.R.id.icon);
        TextView name = helper.getView(com.hjq.widget.R.id.name);
        name.setText(item.getName());
        // The image URL joins a fixed prefix, the current theme folder, the scene's image name and
        // a .png suffix.
        String url = "https://config-storage.example/scene/" + ThemeConfig.getThemeFolder() + item.getImage() + ".png";
        GlideApp.with(getContext())
                .load(url).into(icon);
        ViewGroup.MarginLayoutParams gl = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
        // Setting both width and height to itemWidth makes each tile square.
        gl.height = gl.width = itemWidth;
        // The position decides which margins apply. Every branch sets all four margins, because
        // the layout params stay with the item view when it is recycled for another position.
        int position = helper.getLayoutPosition();

        // Example: with 7 scenes, positions 0 to 2 get the top margin, 3 to 5 get none, and
        // because 7 % 3 == 1 only position 6 gets the bottom margin. With three or fewer scenes
        // this branch is checked first, so first-row tiles get only the top margin even when they
        // are also the last row.
        if (position == 0 || position == 1 || position == 2) {
            //顶部
            gl.leftMargin = 0;
            gl.rightMargin = 0;
            gl.topMargin = spacing;
            gl.bottomMargin = 0;
        } else if ((position == getData().size() - 1 || position == getData().size() - 2 || position == getData().size() - 3) && getData().size() % 3 == 0) {
            //底部
            gl.leftMargin = 0;
            // When the count is a multiple of three, the last three positions form the bottom row.
            gl.rightMargin = 0;
            gl.topMargin = 0;
            gl.bottomMargin = spacing;

        } else if (position == getData().size() - 1 && getData().size() % 3 == 1) {
            // A last row holding one tile: only the final position gets the bottom margin.
            gl.leftMargin = 0;
            gl.rightMargin = 0;
            gl.topMargin = 0;
            gl.bottomMargin = spacing;
        } else if ((position == getData().size() - 1 || position == getData().size() - 2) && getData().size() % 3 == 2) {
            // A last row holding two tiles: the final two positions get the bottom margin.
            gl.leftMargin = 0;
            gl.rightMargin = 0;
            gl.topMargin = 0;
            gl.bottomMargin = spacing;
        } else {
            //中间
            gl.leftMargin = 0;
            gl.rightMargin = 0;
            gl.topMargin = 0;
            gl.bottomMargin = 0;
        }
    }


}
