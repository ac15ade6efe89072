/*
 * Shows local videos in a two-column grid, each cell with a cover image, a check box, the duration
 * and the file size. A check box is checked when the list passed to the constructor contains that
 * video. The adapter keeps that same list reference, so changes the caller makes to it show up on
 * the next bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import com.veltaren.phone.ui.activity.VideoSelectActivity;
import com.veltaren.phone.widget.PlayerView;

import java.util.List;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.glide.GlideApp;
import com.veltaren.phone.util.FileSizeFormatter;

/**
 * 视频选择adapter
 */
public final class VideoSelectAdapter extends BaseListAdapter<VideoSelectActivity.VideoBean> {

    /**
     * List whose items are shown as checked; it is read on each bind and never changed here.
     */
    private final List<VideoSelectActivity.VideoBean> images;

    public VideoSelectAdapter(Context context, List<VideoSelectActivity.VideoBean> images) {
        super(context);
        this.images = images;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder();
    }

    @Override
    public RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new GridLayoutManager(context, 2);
    }

    public final class VideoViewHolder extends BaseAdapter<?>.ViewHolder{

        private final ImageView coverImage;

        private final CheckBox checkBox;

        private final TextView durationView;

        private final TextView sizeView;

        private VideoViewHolder() {
            super(R.layout.video_select_item);

            coverImage = findViewById(R.id.iv_video_select_image);
            checkBox = findViewById(R.id.iv_video_select_check);
            durationView = findViewById(R.id.tv_video_select_duration);
            sizeView = findViewById(R.id.tv_video_select_size);

        }

        @Override
        public void onBindView(int position) {
            VideoSelectActivity.VideoBean videoBean = getItem(position);
            GlideApp.with(getContext()).load(videoBean.getPath()).into(coverImage);
            // Membership is tested with contains, so it relies on VideoBean equality rather than
            // on the row position.
            checkBox.setChecked(images.contains(getItem(position)));
            //时分秒
            durationView.setText(PlayerView.formatTime((int) videoBean.getDuration()));
            sizeView.setText(FileSizeFormatter.formatSize(videoBean.getSize()));
        }

    }
}
