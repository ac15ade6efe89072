/*
 * Lists filter rows keyed by integer type codes. The "all" code gets a single selectable row, and
 * every other code gets a two-button radio group. A shared map from type code to chosen state
 * records the user's picks; select() updates it and rebinds every row, and each holder reads the
 * map to decide which button, if any, is checked. Choosing "all" wipes the other picks, and
 * picking any other filter turns "all" off.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.veltaren.phone.R;

import java.util.HashMap;

import com.veltaren.phone.base.BaseListAdapter;
import com.hjq.base.BaseAdapter;

/**
 *    desc   : 设备按钮适配器
 */
public final class DeviceFilterAdapter extends BaseListAdapter<Integer> {

    /**
     * Type codes serve both as list items and as keys in the selection map.
     */
    public static final int TYPE_ALL = 11;
    public static final int TYPE_USAGE = 12;
    public static final int TYPE_COMMON = 13;
    public static final int TYPE_HOME_PAGE = 14;


    /**
     * View type returned for the "all" item; every other item uses the base view type.
     */
    private final int allViewType = 1;

    private HashMap<Integer, Boolean> selections;

    public DeviceFilterAdapter(@NonNull Context context) {
        super(context);
        selections = new HashMap<>();
    }

    @NonNull
    @Override
    public BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == allViewType) {
            return new AllFilterHolder();
        } else {
            return new DeviceFilterHolder();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (getData().get(position) == TYPE_ALL) {
            return allViewType;
        }

        return super.getItemViewType(position);
    }

    /**
     * Returns the live map, so callers see later changes, and edits to it affect the next bind.
     */
    public HashMap<Integer, Boolean> getSelections() {
        return selections;
    }

    public void select(Integer type, boolean isStat) {

        // Example: with {13=true}, select(11, true) clears the map to {11=true}, then select(14,
        // false) gives {11=false, 14=false}. Selecting "all" with false keeps the other entries.
        if (type == TYPE_ALL) {
            if (isStat) {
                selections.clear();
            }
        } else {
            selections.put(TYPE_ALL, false);

        }
        selections.put(type, isStat);


        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return getData().get(position).hashCode();
    }

    public final class DeviceFilterHolder extends ViewHolder {

        private final RadioGroup radioGroup = findViewById(R.id.radio_group);

        private final RadioButton startRadio = findViewById(R.id.btn1);

        private final RadioButton stopRadio = findViewById(R.id.btn2);

        private DeviceFilterHolder() {
            super(R.layout.item_device_filter);
        }


        @Override
        public void onBindView(int position) {
            Integer type = getData().get(position);

            if (type == null) {
                return;
            }
            switch (type) {
                case TYPE_HOME_PAGE: {

                    startRadio.setText(R.string.home_page_show);
                    stopRadio.setText(R.string.home_page_hide);

                    // A checked "all" row clears every group, and a missing entry means no choice
                    // yet, so nothing is checked in either case.
                    if (selections.get(TYPE_ALL) != null && selections.get(TYPE_ALL)) {
                        radioGroup.clearCheck();
                    } else if (selections.get(type) == null) {
                        radioGroup.clearCheck();
                    } else if (selections.get(type)) {
                        startRadio.setChecked(true);
                    } else {
                        stopRadio.setChecked(true);
                    }

                    break;
                }
                case TYPE_COMMON: {

                    startRadio.setText(R.string.commonly_used);
                    stopRadio.setText(R.string.not_commonly_used);

                    if (selections.get(TYPE_ALL) != null && selections.get(TYPE_ALL)) {
                        radioGroup.clearCheck();
                    } else if (selections.get(type) == null) {
                        radioGroup.clearCheck();
                    } else if (selections.get(type)) {
                        startRadio.setChecked(true);
                    } else {
                        stopRadio.setChecked(true);
                    }

                    break;
                }
                case TYPE_USAGE: {

                    startRadio.setText(R.string.start_used);
                    stopRadio.setText(R.string.stop_used);

                    if (selections.get(TYPE_ALL) != null && selections.get(TYPE_ALL)) {
                        radioGroup.clearCheck();
                    } else if (selections.get(type) == null) {
                        radioGroup.clearCheck();
                    } else if (selections.get(type)) {
                        // For usage, true checks the second button and false the first, the
                        // reverse of the other two types.
                        stopRadio.setChecked(true);

                    } else {
                        startRadio.setChecked(true);
                    }

                    break;
                }
            }
        }
    }

    public final class AllFilterHolder extends ViewHolder {

        private AllFilterHolder() {
            super(R.layout.item_filter_all);

        }

        @Override
        public void onBindView(int position) {
            Integer type = getItem(position);
            // A missing entry, as right after construction, shows the row unselected.
            if (selections.get(type) != null) {
                itemView.setSelected(selections.get(type));
            } else {
                itemView.setSelected(false);
            }
        }
    }
}
