/*
 * RecyclerView adapter that keeps its rows in one list and sends the matching change notice for
 * each edit. Replacing or clearing the list gives a full refresh, and appending rows gives item or
 * range inserts. A null list counts as zero rows, and the add methods create an empty list on
 * first use. A page flag records whether loading has reached the end.
 */
package com.veltaren.phone.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 带数据列表的 RecyclerView 适配器
 *    The rows shown are the items list. setData and getData go through it by default, and a
 *    subclass may override them to keep a full list and show only part of it with setItems.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter<BaseAdapter<?>.ViewHolder> {

    /** 显示的条目 */
    private List<T> items;

    /** 是否已加载到最后一页 */
    private boolean lastPage;

    public BaseListAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the list itself, not a copy, and redraws all rows.
     */
    public void setItems(@Nullable List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Nullable
    public List<T> getItems() {
        return items;
    }

    public void setData(@Nullable List<T> data) {
        setItems(data);
    }

    @Nullable
    public List<T> getData() {
        return getItems();
    }

    public T getItem(int position) {
        // The list must be set and position must be below getCount, or the call throws.
        return items.get(position);
    }

    public void addItem(T item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
        // The new row is the last one: with three rows before, index 3 is reported.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Appends a page of items after the ones shown.
     */
    public void addItems(@Nullable List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        int start = items.size();
        items.addAll(data);
        // start is the old size, so appending two rows to five reports positions 5 and 6.
        notifyItemRangeInserted(start, data.size());
    }

    public void clear() {
        if (items == null || items.isEmpty()) {
            return;
        }
        // The list passed to setItems is emptied too, as it is the same object.
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Set after a page load: true when that page was the last one.
     */
    public void setLoadEnd(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
