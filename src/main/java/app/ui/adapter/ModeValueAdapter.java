/*
 * Shows mode values as cells with text and a top icon, with at most one cell selected by position
 * and all cells styled in either a hot or a cold theme. selectMode() and select() set the position
 * and rebind everything, and selectMode() can also switch the theme, which every cell picks up on
 * the next bind. New data clears the selection, since an old position would point at a different
 * item.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltaren.api.entity.DeviceModeValue;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

import java.util.List;

import com.veltaren.phone.base.BaseListAdapter;

/**
 *    desc   : 风速适配器
 */
public final class ModeValueAdapter extends BaseListAdapter<DeviceModeValue> {

    /**
     * -1 means no cell is selected.
     */
    private int selectedPosition = -1;
    /**
     * Starts cold; only selectMode with isMode true changes it.
     */
    private boolean hotMode = false;


    public ModeValueAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ModeValueAdapter.ModeValueHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ModeValueAdapter.ModeValueHolder();
    }

    @Override
    public void setData(@Nullable List<DeviceModeValue> data) {
        selectedPosition = -1;

        super.setData(data);
    }

    @Override
    public long getItemId(int position) {
        return getData().get(position).hashCode();
    }

    /**
     * When isMode is true, the hot/cold style is recomputed from the chosen item; it is hot only
     * when its name resolves to Air_Mode_Hot. A negative position would throw here.
     */
    public void selectMode(boolean isMode, int position) {
        this.selectedPosition = position;
        // A position equal to or past the list size skips the theme change but is still stored,
        // where it matches no cell.
        if (isMode && getData() != null && selectedPosition < getData().size()) {
            DeviceModeValue deviceModeValue = getData().get(selectedPosition);

            int resourceId = getResources().getIdentifier(deviceModeValue.getName(), "string", getContext().getPackageName());
            hotMode = R.string.Air_Mode_Hot == resourceId;
        }
        notifyDataSetChanged();
    }

    /**
     * Changes only the selection and keeps the current hot or cold theme.
     */
    public void select(int position) {


        selectedPosition = position;
        notifyDataSetChanged();

    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }


    public final class ModeValueHolder extends ViewHolder {


        private ModeValueHolder() {
            super(R.layout.item_mode_value);

        }


        @Override
        public void onBindView(int position) {

            DeviceModeValue item = getItem(position);
            TextView tv = (TextView) itemView;
            // The theme picks both the top drawable and the colour list for the text. Each bind
            // replaces the drawable, so rebinding after a theme change restyles every cell.
            if (hotMode) {
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.mode_drawable_hot, 0, 0);
                tv.setTextColor(AppApplication.getInstance().getThemeColorStateList(R.attr.modeHotTextSelector));

            } else {
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.mode_drawable_clod, 0, 0);
                tv.setTextColor(AppApplication.getInstance().getThemeColorStateList(R.attr.modeColdTextSelector));

            }

            if (position == selectedPosition) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }

            int resourceId = getResources().getIdentifier(item.getName(), "string", getContext().getPackageName());
            tv.setText(resourceId);

            // The item's image name is resolved as a theme attribute, and the "_close" variant
            // gives the unselected look.
            int selectSrc = AppApplication.getInstance().getResourceIdByName(item.getImage(), "attr");

            int unselectSrc = AppApplication.getInstance().getResourceIdByName(item.getImage() + "_close", "attr");
            Drawable drawable = tv.getCompoundDrawables()[1];
            // The icon is swapped only when the top drawable is a state list whose current state
            // is a layer list. A selected cell gets its selected layer replaced; any other cell
            // gets its unselected layer replaced.
            if (drawable instanceof StateListDrawable) {
                StateListDrawable drawable2 = (StateListDrawable) drawable;
                Drawable current = drawable2.getCurrent();
                if (current instanceof LayerDrawable) {

                    LayerDrawable layerDrawable = (LayerDrawable) current;
                    if (tv.isSelected()) {
                        layerDrawable.setDrawableByLayerId(R.id.selected_layer, AppApplication.getInstance().getThemeDrawable(selectSrc));
                    } else {
                        layerDrawable.setDrawableByLayerId(R.id.unselected_layer, AppApplication.getInstance().getThemeDrawable(unselectSrc));
                    }
                }
            }

        }
    }

}
