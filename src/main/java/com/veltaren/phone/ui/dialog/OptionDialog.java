/*
 * Popup anchored to another view that shows a vertical list of icon-and-title options in a
 * RecyclerView. Options and the item click listener can be given before or after the popup is
 * built. The setters store them and, once onCreate has created the adapter, also push them to it,
 * while onCreate applies whatever was stored. Both setters return the dialog so calls can be
 * chained.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.lxj.xpopup.core.AttachPopupView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

public class OptionDialog extends AttachPopupView {
    private RecyclerView recyclerView;
    private List<OptionItem> options;
    private OptionAdapter adapter;
    private OnItemClickListener itemClickListener;

    /**
     * One row of the list. The two-argument constructor leaves color at 0, which the adapter reads
     * as keeping the default text color.
     */
    public static class OptionItem {
        @DrawableRes
        public int iconRes;
        public String title;
        @ColorInt
        private int color;

        public OptionItem(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }

        public OptionItem(int iconRes, String title, @ColorInt int color) {
            this.iconRes = iconRes;
            this.title = title;
            this.color = color;
        }
    }

    public OptionDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_option_ly;
    }

    @Override
    public void onCreate(){
        super.onCreate();

        recyclerView = findViewById(R.id.option_list);
        adapter = new OptionAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // options and itemClickListener may have been set before the view existed; these two calls
        // hand them to the new adapter.
        adapter.setList(options);
        adapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    public int getPopupWidth() {
        return 0;
    }

    @Override
    public int getPopupHeight() {
        return 0;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * An inner, non-static class, so each adapter belongs to one dialog instance.
     */
    public class OptionAdapter extends BaseQuickAdapter<OptionItem, BaseViewHolder> {

        public OptionAdapter() {
            super(R.layout.option_item);
        }

        @Override
        public void convert(BaseViewHolder helper, OptionItem item) {
            // iconRes is resolved through the app's theme lookup rather than loaded as a plain
            // drawable.
            helper.setImageDrawable(R.id.icon, AppApplication.getInstance().getThemeDrawable(item.iconRes));
            helper.setText(R.id.title, item.title);

            // A color of 0 keeps the layout's default text color
            if (item.color != 0) {
                helper.setTextColor(R.id.title, item.color);
            }
        }
    }

    public OptionDialog setOptions(List<OptionItem> options) {
        this.options = options;

        if (adapter != null) {
            adapter.setList(options);
        }

        return this;
    }

    public OptionDialog setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;

        if (adapter != null) {
            adapter.setOnItemClickListener(listener);
        }

        return this;
    }
}
