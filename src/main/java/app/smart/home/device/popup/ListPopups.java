/*
 * Builds a dialog that shows a list of items in a RecyclerView inside an arrow-shaped background
 * and reports which item was tapped. ListPopupBuilder owns a StringListAdapter and registers
 * itself as that adapter's click listener. On a tap it may dismiss the dialog, then passes the
 * position and the item to an OnSelectListener. Items may come from string resource ids, string
 * varargs or any list, and each row displays its item's toString().
 */
package app.smart.home.device.popup;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.R;
import com.veltaren.phone.app.AppApplication;

import com.hjq.base.BaseDialog;
import com.hjq.base.BaseAdapter;
import com.hjq.base.action.AnimAction;
import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.widget.ArrowDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *    desc   : 列表选择框
 */
public final class ListPopups {

    /**
     * Receives the dialog, the tapped position and the item object at that position.
     */
    public interface OnSelectListener<T> {

        /**
         * 选择回调
         */
        void onSelected(BaseDialog dialog, int position, T item);
    }

    /**
     * Serves as the adapter's item-click listener; every setter returns this so calls can be
     * chained.
     */
    public static final class ListPopupBuilder extends BaseDialog.Builder<ListPopupBuilder>
            implements BaseAdapter.OnItemClickListener {

        private final StringListAdapter adapter;

        @Nullable
        private OnSelectListener listener;
        /**
         * Defaults to true, so a tap closes the dialog unless setAutoDismiss(false) is called.
         */
        private boolean autoDismiss = true;

        public ListPopupBuilder(Context context) {
            super(context);

            // Wrap-content size lets the popup fit the width of the longest item rather than fill
            // the screen.
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setContentView(recyclerView);

            adapter = new StringListAdapter(getContext());
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);

            // The arrow sits on the top edge, centred, with a dp_10 shadow and a background colour
            // read from the theme attribute textColor4.
            new ArrowDrawable.Builder(context)
                .setArrowOrientation(Gravity.TOP)
                .setArrowGravity(Gravity.CENTER)
                .setShadowSize((int) getResources().getDimension(R.dimen.dp_10))
                .setBackgroundColor(AppApplication.getInstance().getThemeColor(com.veltaren.phone.R.attr.textColor4))
                .apply(recyclerView);
        }

        /**
         * 设置显示位置
         */
        @Override
        public ListPopupBuilder setGravity(int gravity) {
            // Only CENTER and CENTER_VERTICAL switch to the scale animation; other gravities leave
            // the animation style unchanged.
            switch (gravity) {
                // 居中显示时使用缩放动画
                case Gravity.CENTER:
                case Gravity.CENTER_VERTICAL:
                    setAnimStyle(AnimAction.ANIM_SCALE);
                    break;
                default:
                    break;
            }
            return super.setGravity(gravity);
        }

        /**
         * Resolves each id with getString in order, so two ids give a two-item list, then hands
         * the list to setItemList.
         */
        public ListPopupBuilder setItemsRes(int... ids) {
            List<String> data = new ArrayList<>(ids.length);
            for (int id : ids) {
                data.add(getString(id));
            }
            return setItemList(data);
        }

        public ListPopupBuilder setItems(String... data) {
            return setItemList(Arrays.asList(data));
        }

        /**
         * The raw List accepts elements of any type; each is shown through toString and returned
         * as-is to the listener.
         */
        public ListPopupBuilder setItemList(List data) {
            adapter.setData(data);
            return this;
        }

        public ListPopupBuilder setAutoDismiss(boolean dismiss) {
            autoDismiss = dismiss;
            return this;
        }

        /**
         * 设置点击监听
         */
        public ListPopupBuilder setOnItemClickListener(OnSelectListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            // Dismissal happens before the listener call and even when no listener is set.
            if (autoDismiss) {
                dismiss();
            }

            if (listener == null) {
                return;
            }
            // Passes the adapter's own element, so the listener gets the original object rather
            // than its display text.
            listener.onSelected(getDialog(), position, adapter.getItem(position));
        }
    }

    /**
     * 文本列表适配器
     */
    public static final class StringListAdapter extends BaseListAdapter<Object> {

        /**
         * Private, so only code inside ListPopups can create the adapter.
         */
        private StringListAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public TextItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the same holder type, so viewType is not used.
            return new TextItemViewHolder();
        }

        public final class TextItemViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

            private final TextView textView;

            public TextItemViewHolder() {
                // Each row is a bare TextView using the black50 colour and a sp_16 size applied in
                // pixels.
                super(new TextView(getContext()));

                textView = (TextView) getItemView();
                textView.setTextColor(getColor(R.color.black50));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            }

            @Override
            public void onBindView(int position) {
                // Each row shows toString() of its item.
                textView.setText(getItem(position).toString());
                // Only the first row gets dp_12 top padding; every row gets dp_12 at start and end
                // and dp_10 at the bottom, which leaves space above the list without doubling the
                // gap between rows.
                textView.setPaddingRelative((int) getResources().getDimension(R.dimen.dp_12),
                        (position == 0) ? (int) getResources().getDimension(R.dimen.dp_12) : 0,
                        (int) getResources().getDimension(R.dimen.dp_12),
                        (int) getResources().getDimension(R.dimen.dp_10));
            }
        }
    }
}
