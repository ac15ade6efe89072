/*
 * Shows image paths as zoomable PhotoView items and leaves the item list and holder handling to
 * BaseListAdapter.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.github.chrisbanes.photoview.PhotoView;
import com.veltaren.phone.R;

import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.glide.GlideApp;

public final class ImagePreviewAdapter extends BaseListAdapter<String> {

    public ImagePreviewAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ImagePreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImagePreviewViewHolder();
    }

    public final class ImagePreviewViewHolder extends ViewHolder {

        private final PhotoView photoView;

        private ImagePreviewViewHolder() {
            super(R.layout.image_preview_item);
            // The inflated layout's root is used directly as the PhotoView, so the item layout
            // must have one at its root.
            photoView = (PhotoView) getItemView();
        }

        @Override
        public void onBindView(int position) {
            // Each bind starts a Glide load of the path at this position into the same view.
            GlideApp.with(getContext()).load(getItem(position)).into(photoView);
        }
    }
}
