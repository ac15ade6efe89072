/*
 * Lists messages as a timeline, showing a day header only on the first message of each day. Each
 * item's time string is split on spaces, with the first piece as the day and the second as the
 * time. Comparing the day with the previous item's day shows or hides the header, so messages of
 * one day must sit next to each other. The sub category picks a themed icon, and the subtitle and
 * content fill the text fields.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.api.entity.MessageBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

import com.veltaren.phone.base.BaseListAdapter;
import com.hjq.base.BaseAdapter;

public final class MessageAdapter extends BaseListAdapter<MessageBean.ListDTO> {


    public MessageAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder();
    }

    @Override
    public long getItemId(int position) {
        return getData().get(position).hashCode();
    }

    public final class MessageViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final ImageView iconView;
        private final TextView dayView;
        private final TextView hourView;
        private final TextView typeNameView;
        private final TextView messageView;

        private MessageViewHolder() {
            super(R.layout.item_message);
            iconView = findViewById(R.id.icon_message);
            dayView = findViewById(R.id.tv_time_day);
            typeNameView = findViewById(R.id.tv_type_name);
            hourView = findViewById(R.id.tv_time_hour);
            messageView = findViewById(R.id.tv_message);
        }

        @Override
        public void onBindView(int position) {
            String preTimeDay = null;
            // Only positions after 0 have a previous item, so position 0 always shows its header.
            if (position > 0) {
                MessageBean.ListDTO preBean = getItem(position - 1);
                String[] times = preBean.getTime().split(" ");
                preTimeDay = times[0];
            }
            MessageBean.ListDTO listDTO = getItem(position);
            String timeStr = listDTO.getTime();
            String[] times = timeStr.split(" ");
            String timeDay = times[0];
            // The time string must contain a space, or times[1] throws
            // ArrayIndexOutOfBoundsException.
            String timeHour = times[1];
            // A day equal to the previous row's day hides the header.
            if (!TextUtils.isEmpty(preTimeDay) && preTimeDay.equals(timeDay)) {
                dayView.setVisibility(View.GONE);
            } else {
                dayView.setVisibility(View.VISIBLE);
                // For a day shaped a/b/c, the header reads b月c日 and drops the first piece. With
                // fewer than three pieces, the header keeps its earlier text.
                String[] days = timeDay.split("/");
                if (days.length > 2) {
                    dayView.setText(days[1] + "月" + days[2] + "日");
                }
            }
            // For a time shaped h:m:s, the label reads h:m and drops the seconds. Without a colon,
            // the label keeps its earlier text.
            String[] hours = timeHour.split(":");
            if (hours.length > 1) {
                hourView.setText(hours[0] + ":" + hours[1]);
            }
            typeNameView.setVisibility(View.VISIBLE);
            typeNameView.setText(listDTO.getSubTitle());
            // Two codes share the alarm icon. A sub category not listed sets no icon, so the view
            // keeps whatever icon an earlier binding gave it.
            switch (listDTO.getSubCategory()) {
                case 2001:
                case 2101:
                    iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_news_alarm));
                    break;
                case 1301:
                    iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_action_push));
                    break;
                case 1101:
                    iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_linkage));
                    break;
                case 1001:
                    iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_scenes));
                    break;
            }
            messageView.setText(listDTO.getContent());
        }
    }
}
