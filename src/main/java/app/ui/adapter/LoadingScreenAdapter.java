/*
 * Feeds a fixed sequence of full-screen images to a list. The constructor adds three image
 * resources in order, and each row is an ImageView that shows the resource id stored at its
 * position.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.R;
import com.veltaren.phone.base.BaseListAdapter;

/**
 * 引导页适配器
 */

public final class LoadingScreenAdapter extends BaseListAdapter<Integer> {

    public LoadingScreenAdapter(Context context) {
        super(context);
        addItem(R.mipmap.loading_screen_iphone8_1);
        addItem(R.mipmap.loading_screen_iphone8_2);
        addItem(R.mipmap.loading_screen_iphone8_3);
    }

    @NonNull
    @Override
    public GuideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GuideViewHolder();
    }

    public final class GuideViewHolder extends BaseAdapter<?>.ViewHolder {
        private final ImageView imageView;

        private GuideViewHolder() {
            super(R.layout.guide_item);
            // The layout's root view is the ImageView itself, so it is cast directly instead of
            // being looked up by id.
            imageView = (ImageView) getItemView();
        }

        @Override
        public void onBindView(int position) {
            imageView.setImageResource(getItem(position));
        }
    }
}
