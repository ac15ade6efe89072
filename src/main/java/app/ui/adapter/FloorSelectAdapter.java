/*
 * Shows a list of floors as selectable text rows and keeps one selected floor that decides how
 * every row is styled. A row click or setSelectedFloor stores the floor and rebinds all rows, and
 * onBindView styles each row by comparing its floor serial number with the stored one;
 * setSelectedFloorSilently stores the floor without rebinding.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.api.entity.FloorBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.base.BaseListAdapter;

/**
 * 楼层选择adapter
 */
public final class FloorSelectAdapter extends BaseListAdapter<FloorBean> {
    
    /**
     * Single selected floor shared by all view holders; it is null until set, and the public
     * setters ignore null, so they cannot clear it.
     */
    private FloorBean selectedFloor = null;

    public FloorSelectAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public FloorSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FloorSelectAdapter.FloorSelectViewHolder();
    }

    public final class FloorSelectViewHolder extends BaseAdapter<?>.ViewHolder{

        private final TextView floorNameView;

        private FloorSelectViewHolder() {
            super(R.layout.home_floor_item);
            floorNameView = findViewById(R.id.tv_floor_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A click on a row that is already selected does nothing, so the base click listener
            // is not called again for it.
            if (view.isSelected()) return;
            view.setSelected(!view.isSelected());
            Object tag = view.getTag();
            // The clicked view's tag is cast to FloorBean, so a tag of any other type throws
            // ClassCastException here.
            FloorBean floorBean = (FloorBean) tag;
            selectedFloor = floorBean;
        
            // Rebinds every row so the previously selected row loses its bold, full-opacity style.
            notifyDataSetChanged();
           
            // The base listener runs only after the selection and refresh, so it can read the new
            // value through getSelectedFloor.
            super.onClick(view);
            
        }

        @Override
        public void onBindView(int position) {
            FloorBean item = FloorSelectAdapter.this.getItem(position);
            floorNameView.setText(item.getFloorName());
            floorNameView.setTag(item);
            // Rows whose serial number is favourite or common get no leading icon; all others get
            // the themed floor icon.
            if (!"favourite".equals(item.getFloorSerialNo()) && !"common".equals(item.getFloorSerialNo())) {
                floorNameView.setCompoundDrawablesWithIntrinsicBounds(AppApplication.getInstance().getThemeDrawable(R.attr.icon_home_floor), null, null, null);
            }else {
                floorNameView.setCompoundDrawablesWithIntrinsicBounds( 0,0, 0, 0);
            }
            // Selection is matched by serial number, not by object identity, so an equal floor
            // from a reloaded list still shows as selected: full opacity and bold dp_18 text,
            // against 0.6 opacity and regular dp_16 text for the rest.
            if (selectedFloor != null && selectedFloor.getFloorSerialNo().equals(item.getFloorSerialNo())){
                floorNameView.setSelected(true);
                floorNameView.setAlpha(1.0f);
                floorNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_18));
                floorNameView.setTypeface(Typeface.DEFAULT_BOLD);
            }else {
                floorNameView.setSelected(false);
                floorNameView.setAlpha(0.6f);
                floorNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_16));
                floorNameView.setTypeface(Typeface.DEFAULT);
            }
          
        }
    }
    
    public FloorBean getSelectedFloor() {
        return selectedFloor;
    }

    /**
     * 更新选中
     */
    public void setSelectedFloor(FloorBean selectedFloor) {
        if (selectedFloor == null) {
            return;
        }
        this.selectedFloor = selectedFloor;
        notifyDataSetChanged();
    }
    
    /**
     * 仅选中，不refresh
     */
    public void setSelectedFloorSilently(FloorBean selectedFloor) {
        // Stores the floor without rebinding; rows already on screen keep their old style until
        // they are next bound.
        if (selectedFloor == null) {
            return;
        }
        this.selectedFloor = selectedFloor;
    }
    
    
}
