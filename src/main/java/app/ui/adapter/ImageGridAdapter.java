/*
 * Shows a grid of image paths loaded through Glide with rounded corners and, in editable mode,
 * adds a trailing add tile while fewer than maxCount images are held. getItemCount sets the row
 * count, and onBindViewHolder decides for each position between an image and the add tile. One
 * shared ImageClickListener reads each view's position tag to delete an image or report a tap.
 * Every change is followed by a full notifyDataSetChanged.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.R;

import java.util.ArrayList;
import java.util.List;

import com.veltaren.phone.glide.GlideApp;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 *    desc   : 图片选择适配器
 */
public class ImageGridAdapter extends RecyclerView.Adapter {

    @Nullable
    private List<String> images;

    private ImageClickListener clickListener;

    private OnImageItemClickListener listener;

    private Context context;

    @Nullable
    private LayoutInflater inflater;

    private int padding;
    private int maxCount;
    private boolean editable;
    private RequestOptions imageOptions ;

    /**
     * Editable grid where maxCount caps how many images are held before the add tile goes away.
     * The context is used for resources right away, so it must not be null despite the annotation.
     */
    public ImageGridAdapter(@Nullable Context context, @Nullable List<String> data, int maxCount) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.maxCount = maxCount;
        this.editable = true;
        this.images = data;
        this.clickListener = new ImageClickListener();
        this.padding = context.getResources().getDimensionPixelSize(R.dimen.dp_12);


        //设置圆角大小
        RoundedCorners roundedCorners = new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.dp_4));

        imageOptions = RequestOptions.bitmapTransform(roundedCorners);

    }

    /**
     * Read-only grid with no delete buttons and no add tile. maxCount stays 0 here, so even after
     * setEditable(true) the check images.size() < 0 never holds and no add tile appears.
     */
    public ImageGridAdapter(@Nullable Context context, @Nullable List<String> data) {

        this.context = context;

        this.inflater = LayoutInflater.from(context);

        this.editable = false;
        this.images = data;
        this.clickListener = new ImageClickListener();

        this.padding = context.getResources().getDimensionPixelSize(R.dimen.dp_12);


        //设置圆角大小
        RoundedCorners roundedCorners = new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.dp_4));

        imageOptions
                =
                RequestOptions.bitmapTransform(roundedCorners)//圆角
                .override(context.getResources().getDimensionPixelSize(R.dimen.dp_80));
    }

    /**
     * Switching mode changes both the row count (through the add tile) and delete button
     * visibility, hence the full refresh.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both clickable views share one listener, which finds its item later through the position
        // tag set in onBindViewHolder.
        ImageViewHolder itemHolder = new ImageViewHolder(this.inflater.inflate(com.veltaren.phone.R.layout.item_image, parent, false));
        itemHolder.deleteButton.setOnClickListener(this.clickListener);
        itemHolder.imageView.setOnClickListener(this.clickListener);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder itemHolder = (ImageViewHolder) holder;

        // Positions at or past the list size are the add tile. For example, 3 images with maxCount
        // 9 in editable mode give 4 rows, and position 3 shows the add drawable.
        if (images != null && holder.getAdapterPosition() < images.size()) {
            // The current drawable is reused as placeholder so a recycled cell keeps a picture
            // while loading. The size is then forced to the view's layout width after the shared
            // options.
            GlideApp.with(context).load(images.get(position))
                    .placeholder(itemHolder.imageView.getDrawable())
                    .apply(imageOptions)
                    .override(itemHolder.imageView.getLayoutParams().width)
                    .into(itemHolder.imageView);
            itemHolder.deleteButton.setVisibility(this.editable ? View.VISIBLE : View.GONE);
        } else {
            itemHolder.imageView.setImageResource(com.veltaren.phone.R.drawable.add_image_drawable);
            itemHolder.deleteButton.setVisibility(View.GONE);
        }
        // Tags are rewritten on every bind, so after a delete and full refresh each view reports
        // its new position.
        itemHolder.imageView.setTag(position);
        itemHolder.deleteButton.setTag(position);

    }

    /**
     * Editable examples: 9 images with maxCount 9 give 9 rows, 8 images give 9 rows with the add
     * tile last, and a null list gives the add tile alone.
     */
    @Override
    public int getItemCount() {
        if (this.editable) {
            if (images != null) {
                return images.size() < maxCount ? images.size() + 1 : images.size();
            } else {
                return 1;
            }
        } else {
            if (images != null) {
                return images.size();
            } else {
                return 0;
            }
        }
    }

    public int getMaxCount() {
        return maxCount;
    }

    public List<String> getImageList() {
        return this.images;
    }

    public void setImages(List<String> data) {
        this.images = data;
        notifyDataSetChanged();
    }

    /**
     * Appends without checking maxCount; once the count reaches it, getItemCount drops the add
     * tile.
     */
    public void addImage(String items) {
        if (this.images == null) {
            this.images = new ArrayList<>();
        }
        this.images.add(items);
        notifyDataSetChanged();
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View deleteButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(com.hjq.bar.R.id.image);
            this.deleteButton = itemView.findViewById(com.veltaren.phone.R.id.btn_delete);
        }
    }

    /**
     * The delete button removes the tagged image. The image view forwards its position, which for
     * the add tile equals the list size, so the listener can tell adding from viewing.
     */
    public class ImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case com.veltaren.phone.R.id.btn_delete: {
                    int position = (int) v.getTag();
                    if (position < images.size()) {
                        images.remove(position);
                        notifyDataSetChanged();
                    }
                    break;
                }
                case com.hjq.bar.R.id.image: {
                    if (listener != null) {
                        int position = (int) v.getTag();
                        listener.onItemClick(ImageGridAdapter.this, v, position);
                    }
                    break;
                }
            }
        }
    }

    public void setOnItemClickListener(@Nullable OnImageItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnImageItemClickListener {
        void onItemClick(RecyclerView.Adapter adapter, View view, int position);
    }

}
