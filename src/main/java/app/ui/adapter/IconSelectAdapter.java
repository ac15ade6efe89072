/*
 * Shows a grid of icons, where each item is an icon name. The item becomes an image URL and an
 * icon size according to iconType. Each bind marks the selected icon, forces the row height and
 * sets margins on the first and last three items. A tap on an icon stores it as selectedIcon,
 * rebinds every row and calls onIconSelected, an empty hook that subclasses can override.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.veltaren.phone.R;

import com.veltaren.phone.util.BarUtils;
import device.storage.ThemeConfig;
import com.veltaren.phone.glide.GlideApp;

public class IconSelectAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Each type sets the image base path, the file suffix and the icon size used in convert.
     */
    public static final int TYPE_SCENE_WEBP = 0, TYPE_SCENE_PNG = 1, TYPE_RESOURCE = 2;

    private String selectedIcon;

    /**
     * Tapping the icon that is already selected does nothing: no rebind and no callback.
     */
    private View.OnClickListener clickListener = v -> {
        String icon = (String) v.getTag();
        if (!icon.equals(selectedIcon)) {
            selectedIcon = (String) v.getTag();
            notifyDataSetChanged();
            onIconSelected(selectedIcon);
        }
    };

    private int iconType;
    private int itemHeight;

    public IconSelectAdapter(int itemHeight, int iconType) {
        super(R.layout.icon_item);
        this.itemHeight = itemHeight;
        this.iconType = iconType;
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        ImageView icon = helper.getView(com.hjq.bar.R.id.icon);
        View iconContainer = helper.getView(R.id.icon_container);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
        String scenePath = "https://assets.example/scene/";
        String resourcePath = "https://assets.example/resource/";
        String url;

        // The suffix follows ThemeConfig.themeId. A theme id not listed leaves the suffix empty,
        // so the URL ends with the bare item name.
        if (iconType == TYPE_SCENE_WEBP) {
            // the image format depends on the current theme
            String format = "";
            switch (ThemeConfig.themeId) {
                case 0:
                    format = ".webp";
                    break;
                case 1:
                case 2:
                    format = ".png";
                    break;
            }
            // For example, item "sleep" with theme 0 gives the scene base followed by
            // "sleep.webp".
            url = scenePath + item + format;
            layoutParams.width = icon.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_40);
            layoutParams.height = icon.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_40);
        } else if (iconType == TYPE_SCENE_PNG) {
            url = scenePath + item + ".png";
            layoutParams.width = icon.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_52);
            layoutParams.height = icon.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_52);
        } else {
            // Resource icons add the current theme folder and always use the "_on.png" variant of
            // the item.
            url = resourcePath + ThemeConfig.getThemeFolder() + item + "_on.png";
            layoutParams.width = icon.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_24);
            layoutParams.height = icon.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_24);
        }

        if (item.equals(selectedIcon)) {
            iconContainer.setSelected(true);
        } else {
            iconContainer.setSelected(false);
        }
        // The shared click listener reads the item from this tag.
        iconContainer.setTag(item);
        iconContainer.setOnClickListener(clickListener);
        GlideApp.with(getContext()).load(url).into(icon);

        // Every row gets the fixed height passed to the constructor.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
        params.height = itemHeight;
        int position = helper.getLayoutPosition();
        // extra spacing above the first three items and below the last three
        if (position == 0 || position == 1 || position == 2) {
            params.topMargin = BarUtils.dp2px(getContext(), 12);
            params.bottomMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = 0;
        } else if (position == getData().size() - 1 || position == getData().size() - 2 || position == getData().size() - 3) {
            params.bottomMargin = BarUtils.dp2px(getContext(), 12);
            params.topMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = 0;
        } else {
            params.topMargin = 0;
            params.bottomMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = 0;
        }
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    /**
     * Does not refresh the rows; the new selection shows at the next bind.
     */
    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public void onIconSelected(String icon) {

    }
}
