/*
 * Lists weather values as check boxes and keeps the checked ones in a LinkedHashMap keyed by each
 * bean's getValue(). setSelectedWeathers replaces the selection, and a click adds or removes the
 * bean stored in the item's tag. onBindView ticks each box from the map and sets its text from a
 * string resource found by the bean's name.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.veltaren.api.entity.WeatherValueBean;
import com.veltaren.phone.R;

import java.util.LinkedHashMap;
import java.util.List;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.base.BaseListAdapter;

public final class WeatherSelectAdapter extends BaseListAdapter<WeatherValueBean> {

    /**
     * Keyed by value, so two beans with the same value count as one selection and the later one
     * wins.
     */
    private LinkedHashMap<Integer,WeatherValueBean> selectedWeathers;

    public WeatherSelectAdapter(Context context) {
        super(context);
        selectedWeathers = new LinkedHashMap<>();
    }

    @NonNull
    @Override
    public WeatherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WeatherViewHolder();
    }

    public LinkedHashMap
            getSelectedWeathers() {
        return selectedWeathers;
    }

    /**
     * 设置勾选的map
     */
    public void setSelectedWeathers(List<WeatherValueBean> listSelectedWeathers) {
        // The selection is cleared in every case, but the list is redrawn only when at least one
        // bean was supplied.
        selectedWeathers.clear();
        if (listSelectedWeathers != null && listSelectedWeathers.size() > 0) {
            for (WeatherValueBean value : listSelectedWeathers) {
                selectedWeathers.put(value.getValue(), value);
            }
            notifyDataSetChanged();
        }
    }


    public final class WeatherViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private WeatherViewHolder() {
            super(R.layout.item_weather);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (view instanceof CheckBox){
                CheckBox cb = (CheckBox) view;
                WeatherValueBean data = (WeatherValueBean) view.getTag();
                // The item view is the CheckBox itself, and a CheckBox toggles its checked state
                // before its click listener runs, so isChecked here is the new state.
                if (cb.isChecked()) {
                    selectedWeathers.put(data.getValue(),data);
                } else {
                    selectedWeathers.remove(data.getValue());
                }
            }

            super.onClick(view);
        }

        @Override
        public void onBindView(int position) {
            WeatherValueBean sceneBean = getItem(position);
            CheckBox cb = (CheckBox) itemView;
            if (selectedWeathers.get(sceneBean.getValue()) != null) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            // Looks up a string resource whose name equals the bean's name in this app's package,
            // and passes the returned id straight to setText.
            int strId = getResources().getIdentifier(sceneBean.getName(),"string",getContext().getPackageName());
            cb.setText(strId);
            itemView.setTag(sceneBean);
        }
    }
}
