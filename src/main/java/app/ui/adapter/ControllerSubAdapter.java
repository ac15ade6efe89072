/*
 * Shows one controller per cell with its icon, name, code and a status indicator, and opens the
 * controller settings screen for the tapped cell. Binding stores the controller's serial number as
 * the cell's tag, and the single shared click listener reads that tag to start the screen.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.api.entity.ControllerBean;
import com.veltaren.phone.R;
import com.veltaren.phone.ui.activity.ControllerSettingActivity;

import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.glide.GlideApp;

/**
 *    desc   : 智能中控列表子适配器
 */
public final class ControllerSubAdapter extends BaseListAdapter<ControllerBean> {


    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag is set in onBindView, so a click carries the serial of the row currently
            // bound to this view.
            ControllerSettingActivity.start(getContext(), (v.getTag().toString()));

        }
    };

    public ControllerSubAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ControllerSubHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ControllerSubHolder();
    }


    @Override
    public long getItemId(int position) {
        return getData().get(position).hashCode();
    }


    public final class ControllerSubHolder extends ViewHolder {

        private final ImageView iconView = findViewById(R.id.icon_controller);
        private final TextView nameView = findViewById(R.id.tv_controller_name);
        private final TextView codeView = findViewById(R.id.tv_controller_id);
        private final ImageView statusIconView = findViewById(R.id.icon_controller_status);
        private final TextView statusView = findViewById(R.id.tv_controller_status);

        private ControllerSubHolder() {
            super(R.layout.item_controller_sub);
            itemView.setOnClickListener(itemClickListener);

        }

        @Override
        public void onBindView(int position) {
            ControllerBean item = getItem(position);
            itemView.setTag(item.getControllerSerialNo());
            // Disabled controllers hide both status views with INVISIBLE, which keeps the row's
            // layout spacing.
            if (item.isIsDisable()) {

                statusView.setVisibility(View.INVISIBLE);
                statusIconView.setVisibility(View.INVISIBLE);
            } else {
                statusIconView.setVisibility(View.VISIBLE);
                // State 0 shows an offline label, 1 hides the label but enables the icon, and 2
                // shows a fault label. Offline and fault both disable the views so their
                // disabled-state styling applies. Any other value leaves text, enabled state and
                // label visibility as this recycled holder last had them, with only the icon made
                // visible.
                switch (item.getStateType()) {
                    case 0: {
                        statusView.setText(R.string.offline);
                        statusView.setEnabled(false);
                        statusView.setVisibility(View.VISIBLE);
                        statusIconView.setEnabled(false);
                        break;
                    }
                    case 1: {

                        statusView.setText(R.string.normal);
                        statusView.setEnabled(true);
                        statusIconView.setEnabled(true);

                        statusView.setVisibility(View.INVISIBLE);

                        break;


                    }
                    case 2: {


                        statusView.setText(R.string.fault);
                        statusView.setEnabled(false);
                        statusIconView.setEnabled(false);

                        statusView.setVisibility(View.VISIBLE);

                        break;


                    }
                }
            }


            // Glide is tied to the view, so a load started for an earlier row is replaced when
            // this holder is rebound.
            GlideApp.with(iconView).load(item.getImageUrl()).into((iconView));


            nameView.setText(item.getName());

            codeView.setText(item.getCodeNo());


        }

    }
}
