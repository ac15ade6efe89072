/*
 * Lists rooms, each with a nested vertical list of environmental readings, and opens a detail
 * screen for the reading a user taps. Each outer row reuses the nested EnvironmentalTypeAdapter
 * already attached to its RecyclerView and refills it with the room's types. It then installs a
 * click listener that maps the type code to an activity and passes room and device identifiers as
 * Intent extras.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import com.veltaren.phone.bean.RoomEnvironmentalTypeBean;
import com.veltaren.phone.ui.activity.AirQualityActivity;
import com.veltaren.phone.ui.activity.HumanBodyInductionActivity;
import com.veltaren.phone.ui.activity.HumanPresenceInductionActivity;
import com.veltaren.phone.ui.activity.HumidityActivity;
import com.veltaren.phone.ui.activity.TemperatureActivity;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.base.BaseListAdapter;

/**
 *    desc   : 室内环境adapter
 */
public final class RoomEnvironmentalAdapter extends BaseListAdapter<RoomEnvironmentalTypeBean> {

    public RoomEnvironmentalAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public EnvironmentalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EnvironmentalViewHolder();
    }

    public final class EnvironmentalViewHolder extends BaseAdapter<?>.ViewHolder {

        private final TextView roomNameView;
        private final RecyclerView deviceRecyclerView;

        private EnvironmentalViewHolder() {
            super(R.layout.item_room_environmental_type);
            roomNameView = findViewById(R.id.tv_floor_room);
            deviceRecyclerView = findViewById(R.id.device_recycler_view);
        }

        @Override
        public void onBindView(int position) {
            RoomEnvironmentalTypeBean item = getItem(position);
            roomNameView.setText(item.getFloorRoomName());
            EnvironmentalTypeAdapter typeAdapter;
            // A recycled holder already owns a nested adapter, which is reused so only its data
            // changes; the layout manager is set only when the adapter is first created.
            if (deviceRecyclerView.getAdapter() != null){
                typeAdapter = (EnvironmentalTypeAdapter) deviceRecyclerView.getAdapter();
            }else {
                typeAdapter = new EnvironmentalTypeAdapter(getContext());
                deviceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
            typeAdapter.setData(item.getEnvironmentalTypes());
            // The listener is replaced on every bind so it captures this row's item; otherwise a
            // recycled row would open screens with a previous room's name and serial.
            typeAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                    // The type is read from the nested adapter's own data at the clicked position,
                    // which is the list set just above.
                    EnvironmentalTypeAdapter adapter = (EnvironmentalTypeAdapter) recyclerView.getAdapter();
                    RoomEnvironmentalTypeBean.EnvironmentalType type = adapter.getData().get(position);
                    Intent intent = null;
                    // Codes other than the five handled below leave intent null, so a tap on them
                    // opens nothing.
                    switch (type.getType()) {
                        case 5:
                            //空气质量
                            intent = new Intent(getContext(), AirQualityActivity.class);
                            break;
                        case 3:
                            //湿度
                            intent = new Intent(getContext(), HumidityActivity.class);
                            break;
                        case 2:
                            //温度
                            intent = new Intent(getContext(), TemperatureActivity.class);
                            break;
                        case 9:
                            //人体检测
                            intent = new Intent(getContext(), HumanBodyInductionActivity.class);
                            break;
                        case 10:
                            //人在传感器
                            intent = new Intent(getContext(), HumanPresenceInductionActivity.class);
                            break;
                    }
                    if (intent!= null){
                        // Every target screen gets the same five extras: an indoor flag set to
                        // true, the room name and serial from the outer row, and the device serial
                        // and name from the tapped type.
                        intent.putExtra("is_indoor",true);
                        intent.putExtra("floor_room_name",item.getFloorRoomName());
                        intent.putExtra("room_serial_no",item.getRoomSerialNo());
                        intent.putExtra("device_serial_no",type.getDeviceSerialNo());
                        intent.putExtra("device_name",type.getDeviceName());
                        getContext().startActivity(intent);
                    }
                }
            });
            deviceRecyclerView.setAdapter(typeAdapter);
        }
    }

}
