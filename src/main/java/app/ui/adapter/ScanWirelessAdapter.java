/*
 * Lists wireless controllers found by a scan, with image, name and serial number. It switches the
 * row's buttons and indicators according to each item's add status. When a controller holds
 * exactly one device item, that device's image and name are shown instead of the controller's.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.widget.view.QMUILoadingView;
import com.veltaren.api.entity.ScanWirelessControllerBean;
import com.veltaren.phone.R;

import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.glide.GlideApp;

public final class ScanWirelessAdapter extends BaseListAdapter<ScanWirelessControllerBean> {

    public ScanWirelessAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ScanWirelessAdapter.ScanWirelessViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ScanWirelessViewHolder();
    }

    @Override
    public long getItemId(int position) {
        // The id is whatever the bean's hashCode returns for the item at this position.
        return getData().get(position).hashCode();
    }

    public final class ScanWirelessViewHolder extends ViewHolder {

        private final ImageView iconView;

        private final TextView deviceNameView;

        private final TextView deviceIdView;

        private final TextView presetButton;

        private final TextView addButton;

        private final TextView retryButton;

        private final TextView failedText;

        private final QMUILoadingView loadingView;

        private final TextView addedText;

        private ScanWirelessViewHolder() {
            super(R.layout.item_add_wireless_device);
            iconView = findViewById(R.id.icon_device);
            deviceNameView = findViewById(R.id.tv_device_name);
            deviceIdView = findViewById(R.id.tv_device_id);
            presetButton = findViewById(R.id.btn_preset);
            addButton = findViewById(R.id.btn_add);
            retryButton = findViewById(R.id.btn_retry);
            failedText = findViewById(R.id.tv_failed);
            loadingView = findViewById(R.id.loading_view);
            addedText =findViewById(R.id.tv_added);
        }

        @Override
        public void onBindView(int position) {
            ScanWirelessControllerBean item = getItem(position);
            // With no device items, or with more than one, the controller's own image and name are
            // used.
            if (item.getDeviceItems() != null && item.getDeviceItems().size() == 1) {
                GlideApp.with(iconView).load(item.getDeviceItems().get(0).getImageUrl()).into(iconView);
                deviceNameView.setText(item.getDeviceItems().get(0).getName());
            } else {
                GlideApp.with(iconView).load(item.getImageUrl()).into(iconView);
                deviceNameView.setText(item.getName());
            }
            deviceIdView.setText("ID:" + item.getDeviceSn());

            // Each case sets all six views, so a recycled row keeps nothing from a previous
            // status. A status value not listed matches no case and leaves the views as they were
            // last bound.
            switch (item.getAddStatus()) {
                // Status 0 shows the preset and add buttons.
                case 0:
                    presetButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    failedText.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    addedText.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    break;
                // Status 1 shows only the loading indicator.
                case 1:
                    presetButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    failedText.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    addedText.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                // Status 3 shows the failure text together with the retry button.
                case 3:
                    presetButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    failedText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    addedText.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    break;
                // Status 2 shows only the added text.
                case 2:
                    presetButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    failedText.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    addedText.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
