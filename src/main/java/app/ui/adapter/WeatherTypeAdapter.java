/*
 * Lists weather types as selectable rows with a themed icon and, for the selected type, a joined
 * list of the chosen values. The label and icon are looked up by resource name from each
 * WeatherTypeBean. Selection is set with setSelectedType or selectByType, which rebind all rows,
 * or with setSelectedTypeSilently. setWeatherValues supplies the values shown, which take effect
 * on the next bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.api.entity.WeatherValueBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.WeatherTypeBean;

import java.util.List;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.base.BaseListAdapter;

/**
 * 天气类型选择
 */
public final class WeatherTypeAdapter extends BaseListAdapter<WeatherTypeBean> {

    private WeatherTypeBean selectedType = null;
    private List<WeatherValueBean> weatherValues;

    public WeatherTypeAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public WeatherTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WeatherTypeViewHolder();
    }

    public final class WeatherTypeViewHolder extends BaseAdapter<?>.ViewHolder {

        private final TextView typeNameView;
        private final TextView checkView;

        private WeatherTypeViewHolder() {
            super(R.layout.item_weather_type);
            typeNameView = findViewById(R.id.tv_type);
            checkView = findViewById(R.id.check_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);

        }

        @Override
        public void onBindView(int position) {
            WeatherTypeBean item = WeatherTypeAdapter.this.getItem(position);
            // The bean's name is a string resource name, resolved at runtime against this app's
            // package.
            int imageId = getResources().getIdentifier(item.getName(), "string", getContext().getPackageName());
            typeNameView.setText(imageId);
            // The image field names a theme attribute, which AppApplication turns into the
            // drawable for the current theme.
            int attrId = AppApplication.getInstance().getResourceIdByName(item.getImage(), "attr");
            typeNameView.setCompoundDrawablesWithIntrinsicBounds(AppApplication.getInstance().getThemeDrawable(attrId), null, null, null );
            itemView.setTag(WeatherTypeAdapter.this.getItem(position));
            // Only the row equal to the selected type shows the check state and the value text;
            // every other row is cleared.
            if (selectedType != null && selectedType.equals(WeatherTypeAdapter.this.getItem(position))) {
                checkView.setSelected(true);
                if (weatherValues != null && weatherValues.size() > 0) {
                    StringBuilder values = new StringBuilder();
                    // Each chosen value is matched by its number against the type's own values,
                    // and the localized name is appended, so the text follows the order of
                    // weatherValues; for example, chosen values 3 then 1 give the name for 3, a
                    // separator, then the name for 1.
                    for (WeatherValueBean weatherValueBean : weatherValues) {
                        for (WeatherValueBean value : item.getValues()) {
                            if (weatherValueBean.getValue() == value.getValue()) {
                                int id = getResources().getIdentifier(value.getName(), "string", getContext().getPackageName());
                                values.append(getString(id)).append("、");
                            }
                        }
                    }
                    if (values.length() > 0) {
                        // Drops the trailing separator left after the last name.
                        checkView.setText(values.substring(0, values.length() - 1));
                    }
                }
            } else {
                checkView.setSelected(false);
                checkView.setText(null);
            }

        }
    }

    public WeatherTypeBean getSelectedType() {
        return selectedType;
    }

    /**
     * 更新选中
     */
    public void setSelectedType(WeatherTypeBean selectedType) {
        if (selectedType == null) {
            return;
        }
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    public void selectByType(int weatherType) {
        // Selects the first bean in the list with the given type and rebinds; if none matches, the
        // current selection stays.
        for (WeatherTypeBean weatherTypeBean : getData()) {
            if (weatherType == weatherTypeBean.getType()) {
                selectedType = weatherTypeBean;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setWeatherValues(List<WeatherValueBean> weatherValues) {
        this.weatherValues = weatherValues;
    }


    /**
     * 仅选中，不refresh
     */
    public void setSelectedTypeSilently(WeatherTypeBean selectedType) {
        if (selectedType == null) {
            return;
        }
        this.selectedType = selectedType;
    }


}
