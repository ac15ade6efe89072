/*
 * Shows room labels as toggleable text items and keeps the chosen ones in a LinkedHashMap from
 * label to label, so getSelectedLabels returns them in the order they were chosen. Four labels
 * start selected. A click flips the view's selected state and adds or removes the label that
 * onBindView stored in its tag. Binding redraws each item's state from the map.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.phone.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.base.BaseListAdapter;

public final class RoomLabelAdapter extends BaseListAdapter<String> {

    /**
     * Keys and values are the same label, so the map works as an ordered set.
     */
    private Map<String, String> selectedLabels;

    public RoomLabelAdapter(Context context) {
        super(context);
        selectedLabels = new LinkedHashMap
                <>();

        selectedLabels.put("客厅","客厅");
        selectedLabels.put("主卧","主卧");
        selectedLabels.put("餐厅","餐厅");
        selectedLabels.put("厨房","厨房");
    }

    @NonNull
    @Override
    public RoomLabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoomLabelViewHolder();
    }

    /**
     * Builds a new list from the values in insertion order. Each label is a key only once, so no
     * label repeats.
     */
    public ArrayList<String> getSelectedLabels() {
        ArrayList<String> listResult = new ArrayList<>();
        Set<String> strs = selectedLabels.keySet();
        for (String key :strs){
            listResult.add(selectedLabels.get(key));
        }
        return listResult;
    }

    /**
     * 标签选中方法
     */
    public void selectLabels(List<String> list){
        if (list != null) {
            for (String label : list) {
                selectedLabels.put(label,label);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 恢复已选标签数据
     */
    public void restoreLabels(List<String> list){
        // Same merge as selectLabels but without a redraw, so visible items change only when they
        // are next bound.
        if (list != null) {
            for (String label : list) {
                selectedLabels.put(label,label);
            }
        }
    }

    /**
     * 清空已选标签数据
     */
    public void clearSelected() {
        // Visible items keep their highlighted state until they are next bound.
        selectedLabels.clear();
    }


    public final class RoomLabelViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final TextView labelView;

        private RoomLabelViewHolder() {
            super(R.layout.room_label_item);

            labelView = findViewById(R.id.tv_room);

            labelView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The selected flag is flipped first and the map follows its new value; the tag holds
            // the label set in onBindView.
            view.setSelected(!view.isSelected());

            String keyLabel = (String) view.getTag();
            if (view.isSelected()) {
                //选中
                selectedLabels.put(keyLabel,keyLabel);
            } else {
                //反选
                selectedLabels.remove(keyLabel);
            }

            // Passes the click on to the base adapter after the map is updated.
            super.onClick(view);
        }

        @Override
        public void onBindView(int position) {
            labelView.setText(getItem(position));
            labelView.setTag(getItem(position));
            if (selectedLabels.get(getItem(position)) != null) {
                labelView.setSelected(true);
            } else {
                labelView.setSelected(false);
            }
        }
    }
}
