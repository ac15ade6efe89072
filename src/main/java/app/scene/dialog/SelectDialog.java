/*
 * Builds a list dialog where the user picks one or more text items and then confirms or cancels.
 * The Builder fills a SelectAdapter and passes selection limits to it. On confirm it checks the
 * selected count against the minimum before dismissing and handing the adapter's position-to-item
 * map to the listener. After items are set, a one-shot layout listener posts a height check that
 * caps the list at three quarters of the screen height. The adapter holds the selection and
 * enforces the maximum as rows are tapped.
 */
package app.scene.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;

import com.veltaren.phone.aop.SingleClick;
import com.veltaren.phone.base.BaseListAdapter;

import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 选择对话框
 */
public final class SelectDialog {

    /**
     * Receives the result; onConfirm's map goes from adapter position to the item at that
     * position.
     */
    public interface SelectListener<T> {

        void onConfirm(BaseDialog dialog, HashMap<Integer, T> data);

        void onCancel(BaseDialog dialog);
    }

    /**
     * The layout-change and Runnable roles together apply the height cap once the list has first
     * been laid out.
     */
    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public static final class Builder extends CommonDialog.Builder<Builder>
            implements View.OnLayoutChangeListener, Runnable {

        private final RecyclerView recyclerView;
        private final SelectAdapter adapter;

        @Nullable
        private SelectListener listener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.select_dialog);

            recyclerView = findViewById(R.id.rv_select_list);
            // 关闭动画效果
            recyclerView.setItemAnimator(null);
            adapter = new SelectAdapter(getContext());
            recyclerView.setAdapter(adapter);
        }

        /**
         * 设置选择条目
         */
        public Builder setItemsById(int... mainTextId) {
            // Resolves each string resource in argument order, so list positions follow the order
            // of the ids.
            List<String> items = new ArrayList<>(mainTextId.length);
            for (int x : mainTextId) {
                items.add(getString(x));
            }
            return setItemList(items);
        }

        /**
         * 设置选择条目
         */
        public Builder setItems(String... items) {
            return setItemList(Arrays.asList(items));
        }

        /**
         * 设置选择条目
         */
        public Builder setItemList(List items) {
            adapter.setData(items);
            // Each call registers a listener that fires on the next layout, removes itself and
            // posts run() to size the list.
            recyclerView.addOnLayoutChangeListener(this);
            return this;
        }

        /**
         * 设置预选条目（下标）
         */
        public Builder setPreselected(@IntRange(from = 0) int... selected) {
            // Pairs each index with the item getItem returns for it now, so the items must be set
            // first.
            adapter.putSelected(selected);
            return this;
        }

        /**
         * 设置最大选择
         */
        public Builder setMaxSelect(@IntRange(from = 1) int maxSelect) {
            adapter.setMaxCount(maxSelect);
            return this;
        }

        /**
         * 设置最小选择
         */
        public Builder setMinSelect(@IntRange(from = 1) int minSelect) {
            // Checked only on confirm: with fewer items selected, the dialog stays open and shows
            // a hint.
            adapter.setMinCount(minSelect);
            return this;
        }

        /**
         * 设置单选
         */
        public Builder resetSelection() {
            // Sets both limits to 1, which isSingleSelect treats as single choice: a tap replaces
            // the selection, and the chosen row can't be cleared.
            adapter.resetCounts();
            return this;
        }

        /**
         * 设置监听
         */
        public Builder setListener(SelectListener listener) {
            this.listener = listener;
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.tv_ui_confirm) {
                // This is the adapter's own map, not a copy, so the listener sees any later
                // changes to the selection.
                HashMap<Integer, Object> data = adapter.getSelectedItems();
                // With the default minimum of 1, confirming with nothing selected shows the hint
                // and leaves the dialog open.
                if (data.size() < adapter.getMinCount()) {
                    ToastUtils.show(String.format(getString(R.string.select_min_hint), adapter.getMinCount()));
                    return;
                }
                autoDismiss();
                if (listener != null) listener.onConfirm(getDialog(), data);
                return;
            }
            if (viewId == R.id.tv_ui_cancel) {
                autoDismiss();
                if (listener != null) listener.onCancel(getDialog());
            }
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Removing the listener first makes this a one-shot check; run() is deferred with post
            // so it measures after this layout pass.
            recyclerView.removeOnLayoutChangeListener(this);
            post(this);
        }

        @Override
        public void run() {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            // Uses integer math. A 2400 px screen gives 2400 / 4 * 3 = 1800 px, so a list
            // measuring 2000 px is fixed at 1800, while a shorter list goes back to WRAP_CONTENT.
            int maxHeight = ((getScreenHeight() / 4) * 3);
            if (recyclerView.getHeight() > maxHeight) {
                if (layoutParams.height != maxHeight) {
                    layoutParams.height = maxHeight;
                    recyclerView.setLayoutParams(layoutParams);
                }
            } else {
                if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    recyclerView.setLayoutParams(layoutParams);
                }
            }
        }

        // Full display height in pixels from the resource metrics, used as the base for the
        // three-quarter cap.
        private int getScreenHeight() {
            Resources res = getResources();
            DisplayMetrics outMetrics = res.getDisplayMetrics();
            return outMetrics.heightPixels;
        }
    }

    public static final class SelectAdapter extends BaseListAdapter<Object> implements BaseAdapter.OnItemClickListener {

        /**
         * By default any number of items may be selected, but confirming needs at least one.
         */
        private int minCount = 1;
        private int maxCount = Integer.MAX_VALUE;

        @SuppressLint("UseSparseArrays")
        private final HashMap<Integer, Object> selectedItems = new HashMap<>();

        private SelectAdapter(Context context) {
            super(context);
            setOnItemClickListener(this);
        }

        @NonNull
        @Override
        public SelectAdapter.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SelectAdapter.ItemHolder();
        }

        /**
         * 选中条目
         */
        private void putSelected(int... selected) {
            for (int x : selected)
                selectedItems.put(x, getItem(x));

            notifyDataSetChanged();
        }

        /**
         * 设置最大选择
         */
        private void setMaxCount(int count) {
            maxCount = count;
        }

        /**
         * 设置最小选择
         */
        private void setMinCount(int minCount) {
            this.minCount = minCount;
        }

        /**
         * 获取最小选择
         */
        private int getMinCount() {
            return minCount;
        }

        /**
         * 设置单选
         */
        private void resetCounts() {
            setMaxCount(1);
            setMinCount(1);
        }

        /**
         * 是否为单选
         */
        private boolean isSingleSelect() {
            return maxCount == 1 && minCount == 1;
        }

        /**
         * 获取选中的条目
         */
        private HashMap<Integer, Object> getSelectedItems() {
            return selectedItems;
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            // Tapping a selected row clears it, except in single-select mode, where the only
            // choice must stay.
            if (selectedItems.containsKey(position)) {
                // 多选模式下才可以
                if (isSingleSelect()) return;
                selectedItems.remove(position);
                notifyItemChanged(position);
                return;
            }
            // With a maximum of one, picking another row swaps the selection: the old one is
            // cleared, so the size check below passes.
            if (maxCount == 1) {
                selectedItems.clear();
                notifyDataSetChanged();
            }
            // For example, with a maximum of 2 and rows 0 and 3 selected, tapping row 5 finds a
            // size of 2, which is not below 2, so only the hint is shown.
            if (selectedItems.size() < maxCount) {
                selectedItems.put(position, getItem(position));
                notifyItemChanged(position);
            } else {
                // 已达到最大可选择数
                ToastUtils.show(String.format(getString(R.string.select_max_hint), maxCount));
            }
        }

        public final class ItemHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

            private final TextView label;
            private final CheckBox checkBox;

            public ItemHolder() {
                super(R.layout.select_item);
                label = findViewById(R.id.tv_select_text);
                checkBox = findViewById(R.id.tv_select_checkbox);
            }

            @Override
            public void onBindView(int position) {
                Object data = getItem(position);
                label.setText(data.toString());
                // The box mirrors selectedItems: onItemClick changes the map and notifies the row,
                // which then rebinds here.
                checkBox.setChecked(selectedItems.containsKey(position));
                if (maxCount == 1) {
                    checkBox.setClickable(false);
                } else {
                    checkBox.setEnabled(false);
                }
            }
        }
    }
}
