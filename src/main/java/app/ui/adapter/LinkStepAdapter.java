/*
 * Shows a device's setup steps as a vertical list. Each row has a title, an optional description,
 * an icon loaded through Glide, and connector lines above and below it. The lines are chosen by
 * the row's position so that the chain starts at the first row and ends at the last.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.phone.R;
import com.veltaren.phone.bean.AddDeviceMethodBean;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.glide.GlideApp;

public final class LinkStepAdapter extends BaseListAdapter<AddDeviceMethodBean.LinkStepsBean> {

    public LinkStepAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public LinkStepAdapter.LinkStepHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LinkStepHolder();
    }


    public final class LinkStepHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final View topLine = findViewById(R.id.top_line);
        private final View bottomLine = findViewById(R.id.bottom_line);
        private final TextView titleView = findViewById(R.id.tv_step_name);
        private final TextView introduceView = findViewById(R.id.tv_introduce);
        private final ImageView iconView = findViewById(R.id.icon_step);

        private LinkStepHolder() {
            super(R.layout.item_add_step);
        }

        @Override
        public void onBindView(int position) {
            AddDeviceMethodBean.LinkStepsBean item = getItem(position);
            titleView.setText(item.getTitle());
            // An empty or null introduction hides the view so that no blank line is left.
            if (TextUtils.isEmpty(item.getIntroduce())) {
                introduceView.setVisibility(View.GONE);
            } else {
                introduceView.setVisibility(View.VISIBLE);
                introduceView.setText(item.getIntroduce());
            }
            // The logo name is appended to a fixed image base URL. The transparent placeholder and
            // error drawables replace the previous step's icon on a recycled row while loading and
            // after a failed load.
            GlideApp.with(iconView)
                    .load("https://image-storage.example/" + item.getLogo())
                    .placeholder(new ColorDrawable(Color.TRANSPARENT))
                    .error(new ColorDrawable(Color.TRANSPARENT))
                    .into(iconView);
            // The first row hides the line above, the last row hides the line below, and the
            // others show both. With a single step, position 0 is checked first, so the top line
            // is hidden and the bottom line stays visible.
            if (position == 0) {
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.VISIBLE);
            } else if (position == getData().size() - 1) {
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.GONE);
            } else {
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public long getItemId(int position) {
        // The item id is derived from the bean's hashCode.
        return getData().get(position).hashCode();
    }
}
