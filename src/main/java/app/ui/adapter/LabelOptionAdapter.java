/*
 * Presents string labels as a single-choice list in which the chosen row is marked through the
 * view's selected state. Tapping an unselected row stores its label, redraws all rows and then
 * passes the click on to the base holder's handler. Binding marks a row selected when its text
 * equals selectedLabel.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.R;

public final class LabelOptionAdapter extends BaseListAdapter<String> {
    private String selectedLabel = null;

    public LabelOptionAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LabelOptionAdapter.LabelViewHolder();
    }

    public String getSelectedLabel() {
        return selectedLabel;
    }

    public void selectLabel(String selected) {
        this.selectedLabel = selected;
        // Unlike updateSelection, this redraws the rows at once.
        notifyDataSetChanged();
    }

    public void updateSelection(String selected) {
        // A null argument is ignored, so this cannot clear the choice. No redraw is requested, so
        // the new state appears at the next bind.
        if(selected != null) {
            this.selectedLabel = selected;
        }
    }

    public final class LabelViewHolder extends ViewHolder {
        private final TextView labelText;

        private LabelViewHolder() {
            super(R.layout.list_label_item);
            labelText = findViewById(R.id.tv_option);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Tapping the row that is already chosen does nothing, and the base click callback is
            // not reached.
            if(view.isSelected()) return;
            view.setSelected(!view.isSelected());

            String data = (String) view.getTag();

            selectedLabel = data;
            LabelOptionAdapter.this.notifyDataSetChanged();

            // 回调
            super.onClick(view);
        }

        @Override
        public void onBindView(int position) {
            labelText.setText(getItem(position));
            itemView.setTag(getItem(position));

            if(getItem(position).equals(selectedLabel)) {
                itemView.setSelected(true);
            } else {
                itemView.setSelected(false);
            }
        }
    }

}
