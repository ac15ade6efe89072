/*
 * Shows each room as a SettingBar row, with its name on the left and a count summary on the right.
 * The summary gives the scene count first, then the device count joined by a full-width comma, and
 * leaves out any part whose count is zero.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.phone.R;

import java.util.List;

import com.veltaren.phone.base.BaseListAdapter;
import com.hjq.base.BaseAdapter;

public final class RoomAdapter2 extends BaseListAdapter<RoomBean> {

    public RoomAdapter2(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoomViewHolder();
    }

    public final class RoomViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final SettingBar settingBar;

        private RoomViewHolder() {
            super(R.layout.room_item);
            settingBar = findViewById(R.id.setting_bar);
        }

        @Override
        public void onBindView(int position) {
            RoomBean roomBean = getItem(position);
            settingBar.setLeftText(roomBean.getRoomName());
            List<DeviceBean> deviceBeans = roomBean.getDevices();
            List<SceneBean> sceneBeans = roomBean.getScenes();
            // A null list counts as zero.
            int deviceCount = deviceBeans == null ? 0 : deviceBeans.size();
            int sceneCount = sceneBeans == null ? 0 : sceneBeans.size();
            String countStr = "";
            // Example: 2 scenes and 3 devices give the scene text, a full-width comma, then the
            // device text. 0 scenes and 3 devices give only the device text. Zero of both leaves
            // the right text empty.
            if (sceneCount > 0) {
                countStr = getString(R.string.scene_count_holder, sceneCount);
            }

            if (deviceCount > 0) {
                if (TextUtils.isEmpty(countStr)) {
                    countStr = getString(R.string.device_count_holder, deviceCount);
                } else {
                    countStr += "，" + getString(R.string.device_count_holder, deviceCount);
                }
            }
            settingBar.setRightText(countStr);
        }
    }
}
