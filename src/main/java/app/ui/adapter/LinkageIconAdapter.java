/*
 * Shows a linkage's tasks as a row of icons: up to three task icons, plus one extra "more" icon
 * when there are more than three tasks. When the data holds more than three tasks, getItemCount
 * reports four entries. getItemViewType sends positions 0 to 2 to task holders and any later
 * position to the more holder. Task holders choose their image by task type: a remote image URL
 * for type 1 and theme drawables for types 2 to 5.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.glide.GlideApp;
import com.veltaren.api.entity.LinkageBean.LinkageTask;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.hjq.base.BaseAdapter;

import java.util.List;

/**
 * 联动任务icon展示，最多显示3个，超出显示更多图标
 */
public final class LinkageIconAdapter extends BaseListAdapter<LinkageTask> {
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_MORE = 2;
    public LinkageIconAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType){
            case TYPE_MORE:
                return new MoreIconViewHolder();
            default:
                return new LinkageIconViewHolder();
        }
    }

    @Override
    public void setData(@Nullable List<LinkageTask> data) {
        super.setData(data);
    }

    @Override
    public int getItemViewType(int position) {
        // Example with five tasks: positions 0, 1 and 2 get task icons and position 3 gets the
        // more icon. Position 4 is never requested, because getItemCount returns 4.
        if (position < 3) {
            return TYPE_ITEM;
        }
        return TYPE_MORE;
    }

    @Override
    public int getItemCount() {
        // With null data or three tasks or fewer, the base count is used and no more icon appears.
        // For example, exactly 3 tasks give 3 items.
        if (getData() != null && getData().size() > 3) {
            return 4;
        }
        return super.getItemCount();
    }


    public final class LinkageIconViewHolder extends ViewHolder {
        private final ImageView iconView;

        private LinkageIconViewHolder() {
            super(R.layout.item_linkage_icon);
            iconView = findViewById(R.id.linkage_icon);
        }

        @Override
        public void onBindView(int position) {
            LinkageTask linkageTask = getItem(position);
            // Task types other than 1 to 5 leave the image as it is.
            switch (linkageTask.getTaskType()) {
                case 1:
                    iconView.getLayoutParams();
                    GlideApp.with(iconView)
                            .load(linkageTask.getImageUrl())
                            .into(iconView);
                    break;

                case 2:
                    // Types 2 to 5 use drawables resolved from theme attributes through the
                    // application instance.
                    iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_action_delay));
                    break;

                case 3:
                    iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_action_push));
                    break;

                case 4:
                    iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_linkage));
                    break;

                case 5:
                    iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_scenes));
                    break;
            }
        }
    }

    public final class MoreIconViewHolder extends ViewHolder{

        private MoreIconViewHolder() {
            // The more holder has no layout resource. It builds a plain ImageView and sets its
            // size and margins in code.
            super(new ImageView(LinkageIconAdapter.this.getContext()));

            // Width and height both use the dp_10 dimension, and the margins use dp_3 and dp_13.
            // FIT_XY with adjustViewBounds stretches the themed more icon to fill that box.
            int width = getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_10);
            int height = getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_10);
            ImageView imageView = (ImageView) itemView;
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    width, height
            );

            layoutParams.leftMargin = getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_3);
            layoutParams.topMargin = getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_13);
            layoutParams.topMargin = getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_13);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_scene_more));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setAdjustViewBounds(true);
        }

        @Override
        public void onBindView(int position) {

        }
    }


}
