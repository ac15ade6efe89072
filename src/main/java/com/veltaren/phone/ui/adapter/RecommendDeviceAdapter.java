/*
 * Lists the device types of a recommended scene, each row showing an icon, the type name and how
 * many devices of that type are chosen. Each holder looks up its three views once when it is
 * created and fills all three in onBindView, so a recycled row never keeps values from its earlier
 * position.
 */
package com.veltaren.phone.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.phone.R;
import com.veltaren.phone.bean.RecommendSceneDeviceBean;

import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.glide.GlideApp;

import device.storage.ThemeConfig;

/**
 *    desc   : 推荐场景中的设备类型，显示已选择的设备个数
 */
public final class RecommendDeviceAdapter extends BaseListAdapter<RecommendSceneDeviceBean> {

    public RecommendDeviceAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecommendDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecommendDeviceViewHolder();
    }

    public final class RecommendDeviceViewHolder extends ViewHolder {

        /**
         * Found once in the constructor so binding a row does no view lookups.
         */
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView countView;

        private RecommendDeviceViewHolder() {
            super(R.layout.item_recommend_device);
            iconView = findViewById(R.id.icon_device);
            nameView = findViewById(R.id.tv_device_name);
            countView = findViewById(R.id.tv_device_count);
        }

        @Override
        public void onBindView(int position) {
            // The bean for this row supplies the icon name, the display name and the chosen count.
            RecommendSceneDeviceBean item = getItem(position);
            // The image is a device icon name; the URL is built like a device's lit icon.
            GlideApp.with(iconView)
                    .load("https://config.example/resource/" + ThemeConfig.getThemeFolder() + item.getImage() + "_on.png")
                    .into(iconView);
            // Set on every bind because a recycled holder still shows the last type it held.
            nameView.setText(item.getName());
            // The number is formatted into R.string.device_count_holder, so the wording around it
            // comes from that resource.
            countView.setText(getString(R.string.device_count_holder, item.getSelectedDeviceCount()));
        }
    }
}
