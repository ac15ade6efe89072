/*
 * Shows a row of text labels with one highlighted, tracking it both by position and by the item
 * view that currently shows the highlight. select() moves the highlight directly on the visible
 * views without a full rebind. onBindView reapplies it from the stored position as rows scroll
 * into view.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.phone.R;

import com.veltaren.phone.base.BaseListAdapter;

/**
 *    desc   : 模式适配器
 */
public final class ModeAdapter extends BaseListAdapter<String> {
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    /**
     * Item view that currently shows the highlight, so select() can clear it without searching.
     */
    private View selectedView = null;


    public ModeAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ModeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ModeHolder();
    }


    @Override
    public long getItemId(int position) {
        return getData().get(position).hashCode();
    }

    /**
     * The position is stored first, so a row not laid out yet is highlighted when it is bound
     * later.
     */
    public void select(int position) {
        selectedPosition = position;


        ModeHolder viewHolder = (ModeHolder) getRecyclerView().findViewHolderForLayoutPosition(position);
        if (viewHolder == null) {
            return;
        }

        // Reselecting the highlighted view does nothing. Otherwise the old view's label and line
        // are cleared by looking them up by id.
        if (viewHolder.itemView != selectedView) {
            viewHolder.labelView.setSelected(true);
            viewHolder.lineView.setSelected(true);

            if (selectedView != null) {
                TextView labelView = selectedView.findViewById(R.id.tv_label);
                labelView.setSelected(false);
                ImageView lineView = selectedView.findViewById(com.hjq.shape.R.id.line);
                lineView.setSelected(false);
            }

            selectedView = viewHolder.itemView;
        }


    }

    public final class ModeHolder extends ViewHolder {

        private final TextView labelView = findViewById(R.id.tv_label);

        private final ImageView lineView = findViewById(com.hjq.shape.R.id.line);

        private ModeHolder() {
            super(R.layout.item_mode);

        }


        @Override
        public void onBindView(int position) {
            String item = getItem(position);
            labelView.setText(item);

            if (selectedPosition == position) {
                labelView.setSelected(true);
                lineView.setSelected(true);
                selectedView = itemView;
            } else {

                labelView.setSelected(false);
                lineView.setSelected(false);
                // The cached view now shows another row, so select() must highlight it again.
                if (selectedView == itemView) selectedView = null;
            }


        }
    }


}
