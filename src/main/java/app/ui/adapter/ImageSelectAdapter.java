/*
 * Shows image paths in a three-column grid, each cell with a thumbnail and a checkbox. The base
 * list adapter holds the paths to display. A separate list, passed in by the caller, decides which
 * checkboxes are ticked when a cell is bound.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;

import java.util.List;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.glide.GlideApp;

public final class ImageSelectAdapter extends BaseListAdapter<String> {

    /**
     * The caller's list is stored as given, so changes the caller makes appear on the next bind.
     */
    private final List<String> images;

    public ImageSelectAdapter(Context context, List<String> images) {
        super(context);
        this.images = images;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder();
    }

    @Override
    public RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // Three columns is the grid's default layout.
        return new GridLayoutManager(context, 3);
    }

    /**
     * 图片与选中状态
     */
    public final class ImageViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final ImageView imageView = findViewById(R.id.iv_image_select_image);
        private final CheckBox checkBox = findViewById(R.id.iv_image_select_check);

        private ImageViewHolder() {
            super(R.layout.image_select_item);
        }

        @Override
        public void onBindView(int position) {
            String imagePath = getItem(position);

            GlideApp.with(ImageSelectAdapter.this.getContext())
                    .asBitmap()
                    .load(imagePath)
                    .into(imageView);

            // The box is ticked only when this exact path string is in the list. Its state is set
            // on every bind, so reused cells never keep a previous image's tick.
            checkBox.setChecked(images.contains(imagePath));
        }
    }
}
