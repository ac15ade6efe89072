/*
 * Shows scanned master controllers as a single-choice list; each row has a name, an ID line and a
 * CheckBox. One shared click listener is attached to both the row and its CheckBox. It reads the
 * controller from the CheckBox tag, records it as selectedController, redraws every row and calls
 * onSelectionChanged, which subclasses override. Binding checks the box only on the row whose
 * controller serial number matches the selection, so at most one row shows as checked.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.api.entity.ScanWirelessControllerBean;
import com.veltaren.api.entity.ScanWirelessControllerBean.MasterController;
import com.veltaren.phone.R;

public class GatewaySelectAdapter extends BaseListAdapter<MasterController> {
    /**
     * The current choice, or null when nothing is chosen. Rows are matched against it by
     * controller serial number, not by reference.
     */
    private ScanWirelessControllerBean.MasterController selectedController;

    public GatewaySelectAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public GatewayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GatewaySelectAdapter.GatewayViewHolder();
    }

    public MasterController getSelectedController() {
        return selectedController;
    }

    public void setSelectedController(MasterController selectedController) {
        this.selectedController = selectedController;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            CheckBox cb;
            if(view instanceof CheckBox) {
                cb = (CheckBox) view;
            } else {
                // For a tap on the row, the CheckBox inside the tapped row is looked up so that
                // its tag gives that row's controller.
                cb = view.findViewById(com.hjq.bar.R.id.checkbox);
            }

            ScanWirelessControllerBean.MasterController controller = (ScanWirelessControllerBean.MasterController) cb.getTag();

            // 不能为空，则必须手动选中为true
            boolean isChecked = !(view instanceof CheckBox) || cb.isChecked();

            // A row tap does not toggle the CheckBox, so it is treated as selecting the row's
            // controller. Only a tap that unchecks the CheckBox itself falls to the branch below.
            if (isChecked) {
                selectedController = controller;

                // 点击之后必刷新节点状态
                GatewaySelectAdapter.this.notifyDataSetChanged();

                // 通知点击改变
                onSelectionChanged(selectedController);
            } else {
                // 不能取消选中，手动恢复
                cb.setChecked(true);
            }
        }
    };

    /**
     * Hook called after each new selection with the chosen controller. It is empty here, so
     * subclasses override it to react.
     */
    public void onSelectionChanged(ScanWirelessControllerBean.MasterController scanWirelessController) {

    }

    public final class GatewayViewHolder extends ViewHolder {
        private TextView nameText;
        private TextView idText;
        private CheckBox checkBox;

        private GatewayViewHolder() {
            super(R.layout.item_select_gateway);
            nameText = findViewById(R.id.tv_name);
            idText = findViewById(R.id.tv_id);
            checkBox = findViewById(com.hjq.bar.R.id.checkbox);
            checkBox.setOnClickListener(clickListener);

            itemView.setOnClickListener(clickListener);
        }

        @Override
        public void onBindView(int position) {
            ScanWirelessControllerBean.MasterController item = getItem(position);
            // The tag has to be refreshed on every bind because the holder is reused for other
            // positions and the click listener reads the controller from it.
            checkBox.setTag(getItem(position));

            nameText.setText(item.getName());
            idText.setText("ID:" + item.getCodeNo());

            // 判断selected选中状态
            if(selectedController != null && selectedController.getControllerSerialNo().equals(item.getControllerSerialNo())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }
}
