/*
 * Lists colour-temperature presets as single TextView items. Each item shows the preset's name and
 * tints its top compound drawable with the preset's hex colour. One position at a time can be
 * marked selected: setSelectedPosition and clearSelection change it and redraw the whole list, and
 * each bind compares its position with it. Stable ids come from each item's hashCode.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.api.entity.ControlDataColorTemperatureBean;
import com.veltaren.phone.R;

import com.veltaren.phone.base.BaseListAdapter;
import com.hjq.base.BaseAdapter;

public final class ColorTempAdapter extends BaseListAdapter<ControlDataColorTemperatureBean.ColorData> {

    /**
     * -1 means nothing is selected, because no bound position ever equals it.
     */
    private int selectedPosition = -1;

    public ColorTempAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorViewHolder();
    }

    @Override
    public long getItemId(int position) {
        // The id is the element's hashCode, so items with equal hash codes get the same id.
        return getData().get(position).hashCode();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public final class ColorViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private ColorViewHolder() {
            super(R.layout.item_color_temperature);
        }

        @Override
        public void onBindView(int position) {
            ControlDataColorTemperatureBean.ColorData colorData = getItem(position);
            // The item layout's root is itself the TextView, so itemView is cast directly.
            TextView tv = (TextView) itemView;
            tv.setText(colorData.getName());
            // The selected flag matters beyond looks: the top drawable is a state list, and this
            // flag decides which layer-list getCurrent returns below.
            if (position == selectedPosition) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }
            // getCompoundDrawables returns left, top, right, bottom, so index 1 is the drawable
            // above the text.
            Drawable drawable = tv.getCompoundDrawables()[1];
            if (drawable instanceof StateListDrawable) {
                // mutate() gives this view its own drawable state, so the colour set below does
                // not spread to other views loaded from the same resource.
                StateListDrawable stateListDrawable = (StateListDrawable) drawable.mutate();
                Drawable drawable1 = stateListDrawable.getCurrent();
                if (drawable1 instanceof LayerDrawable) {
                    LayerDrawable layerDrawable = (LayerDrawable) drawable1;
                    // Layer 1 of the current layer-list is the shape that takes the preset colour.
                    // parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException
                    // for a string it cannot read.
                    GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(1);
                    gradientDrawable.setColor(Color.parseColor(colorData.getColor_16()));
                }
            }
        }
    }
}
