/*
 * Binds message entries into cards with a title, time, content and an optional rounded image. Each
 * bind also sets the card's vertical margins from its position, so the first and last cards get
 * extra outer spacing. It also rewrites slash-separated times into a shorter dash-separated form.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.veltaren.api.entity.MessageBean;
import com.veltaren.phone.R;

import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.glide.GlideApp;

/**
 *    desc   : 消息列表适配器
 */
public final class NoticeAdapter extends BaseListAdapter<MessageBean.ListDTO> {

    public NoticeAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public NoticeAdapter.NoticeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NoticeAdapter.NoticeHolder();
    }

    @Override
    public long getItemId(int position) {
        return getData().get(position).hashCode();
    }

    public final class NoticeHolder extends ViewHolder {

        private final ImageView iconView = findViewById(R.id.icon_message);
        private final TextView titleView = findViewById(R.id.tv_title);
        private final TextView timeView = findViewById(R.id.tv_time);
        private final TextView contentView = findViewById(R.id.tv_content);

        private NoticeHolder() {
            super(R.layout.item_notice);
        }

        @Override
        public void onBindView(int position) {
            int dp_16 = getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_16);
            MessageBean.ListDTO item = getItem(position);
            // With no image the view is hidden with GONE, so the text moves up into its space.
            if (TextUtils.isEmpty(item.getImage())) {

                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                GlideApp.with(getContext()).load(item.getImage()).
                        transform(new MultiTransformation<>(new RoundedCorners(dp_16))).into(iconView);
            }


            RecyclerView.LayoutParams rl = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // The first card gets 12dp above. The last card gets 8dp above and 12dp below, and
            // every other card gets 8dp above. A single-item list takes the first-card branch, so
            // it gets no bottom margin. Setting the params again makes the changed margins take
            // effect.
            if (position == 0) {//第一条
                rl.topMargin = getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_12);
                rl.bottomMargin = 0;

            } else if (position == (getItemCount() - 1)) {//最后一条
                rl.topMargin = getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_8);
                rl.bottomMargin = getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_12);

            } else {
                rl.topMargin = getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_8);
                rl.bottomMargin = 0;

            }
            itemView.setLayoutParams(rl);

            titleView.setText(item.getTitle());


            String time = item.getTime();
            // Only slash-separated times are changed. "yyyy/MM/dd HH:mm:ss" has 19 characters and
            // becomes "yyyy-MM-dd HH:mm", because everything from the last colon is dropped. A
            // time of 16 characters or fewer only has its slashes replaced.
            if (time != null && time.contains("/")) {

                time = time.replaceAll("/", "-");
                if (time.length() > 16) {
                    time = time.substring(0, time.lastIndexOf(":"));
                }

            }
            timeView.setText(time);

            contentView.setText(item.getContent());

        }
    }
}
