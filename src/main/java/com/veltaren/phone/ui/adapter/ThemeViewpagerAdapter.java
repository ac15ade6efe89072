/*
 * Feeds a paging view with theme preview drawables so it can be swiped round without end.
 * getItemCount reports Integer.MAX_VALUE pages whenever there is data, and onBindView maps any
 * page back to a drawable by taking the position modulo the data size.
 */
package com.veltaren.phone.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.veltaren.phone.R;

import com.veltaren.phone.base.BaseListAdapter;

/**
 *    desc   : 皮肤预览页，数据为预览图资源；页数不设上限，位置对数据个数取余，页面可以一直循环滑动
 */
public final class ThemeViewpagerAdapter extends BaseListAdapter<Integer> {

    public ThemeViewpagerAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // Empty data reports 0 pages, so onBindView is never asked to divide by a count of zero.
        return getCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @NonNull
    @Override
    public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThemeViewHolder();
    }

    public final class ThemeViewHolder extends ViewHolder {

        private final ImageView imageView;

        private ThemeViewHolder() {
            super(R.layout.item_theme_viewpager);
            imageView = (ImageView) getItemView();
        }

        @Override
        public void onBindView(int position) {
            // With three images, page 7 gives 7 % 3 = 1 and shows the second image.
            imageView.setImageResource(getItem(position % getCount()));
        }
    }
}
