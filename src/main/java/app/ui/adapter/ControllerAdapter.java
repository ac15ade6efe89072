/*
 * Shows controller cards, each with an icon loaded through Glide, a name, a code number and a
 * status label, and highlights one selected card. selectedPosition starts at 0, so the first card
 * is highlighted until setSelectedPosition moves the highlight and redraws every row. Binding also
 * changes the item's side margins when the list holds exactly one controller. The controller's
 * state type drives the status label's text and its enabled and selected states.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.ControllerBean;
import com.veltaren.phone.R;

import com.veltaren.phone.base.BaseListAdapter;
import com.hjq.base.BaseAdapter;
import com.veltaren.phone.glide.GlideApp;

public final class ControllerAdapter extends BaseListAdapter<ControllerBean> {

    /**
     * Defaults to 0, so position 0 appears selected before any call to setSelectedPosition.
     */
    private int selectedPosition;

    public ControllerAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ControllerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ControllerViewHolder();
    }

    @Override
    public long getItemId(int position) {
        // The id is the bean's hashCode, so beans with equal hash codes share an id.
        return getData().get(position).hashCode();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public final class ControllerViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final View contentView;
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView idView;
        private final TextView statusView;
        private final View settingButton;

        private ControllerViewHolder() {
            super(R.layout.item_controller);
            contentView = findViewById(R.id.content_view);
            iconView = findViewById(R.id.icon_controller);
            nameView = findViewById(R.id.tv_controller_name);
            idView = findViewById(R.id.tv_controller_id);
            statusView = findViewById(R.id.tv_controller_status);
            settingButton = findViewById(R.id.btn_setting);

        }

        @Override
        public void onBindView(int position) {
            if (selectedPosition == position) {
                contentView.setSelected(true);
            } else {
                contentView.setSelected(false);
            }
            ControllerBean controllerBean = getItem(position);
            RecyclerView.LayoutParams rl = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // With exactly one controller, both side margins are set to the dp_4 dimension,
            // converted to pixels.
            if (getData().size() == 1) {
                rl.leftMargin = ControllerAdapter.this.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_4);
                rl.rightMargin = ControllerAdapter.this.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_4);
            }
            // The params are changed in place and then set again with setLayoutParams, so the new
            // margins are laid out.
            itemView.setLayoutParams(rl);
            // Glide loads the image URL asynchronously into the icon view.
            GlideApp.with(iconView).load(controllerBean.getImageUrl()).into(iconView);
            nameView.setText(controllerBean.getName());
            idView.setText(controllerBean.getCodeNo());
            // state type: 0 offline, 1 online, 2 fault
            switch (controllerBean.getStateType()) {
                case 0:
                    statusView.setText(R.string.offline);
                    statusView.setEnabled(false);
                    statusView.setSelected(false);
                    break;
                case 1:
                    statusView.setText(R.string.online);
                    statusView.setEnabled(true);
                    statusView.setSelected(false);
                    break;
                case 2:
                    statusView.setText(R.string.fault);
                    statusView.setEnabled(false);
                    statusView.setSelected(false);
                    break;
                default:
                    break;
            }
        }
    }
}
