/*
 * Lists floors for room management, each with an optional floor header and either a nested list of
 * its rooms or an add-room button. The nested RoomAdapter2 on a recycled row is reused and
 * refilled. Tapping a room hands the floor and room to the hosting RoomManagementActivity to open
 * room settings.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.phone.R;
import com.veltaren.phone.ui.activity.RoomManagementActivity;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.base.BaseListAdapter;

/**
 * 房间楼层adapter
 */
public final class RoomFloorAdapter  extends BaseListAdapter<FloorBean> {

    public RoomFloorAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RoomFloorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoomFloorViewHolder();
    }
    
    public final class RoomFloorViewHolder extends BaseAdapter<?>.ViewHolder{

        private final View floorLayout;
        private final TextView floorNameView;
        private final View moreButton;
        private final View addRoomButton;
        private final RecyclerView roomRecyclerView;
        
        private RoomFloorViewHolder() {
            super(R.layout.room_floor_item);
            floorLayout = findViewById(R.id.floor_layout);
            floorNameView = findViewById(R.id.tv_floor_name);
            moreButton = findViewById(R.id.btn_more);
            roomRecyclerView = findViewById(R.id.room_recycler_view);
            addRoomButton = findViewById(R.id.btn_add_room);
        }

        @Override
        public void onBindView(int position) {
            FloorBean item = getItem(position);
            
            // The header is hidden for floors of type 1 and for floors with an empty name, so
            // their rooms appear without a title row.
            if (item.getType() == 1 || TextUtils.isEmpty(item.getFloorName())){
                floorLayout.setVisibility(View.GONE);
            }else {
                floorLayout.setVisibility(View.VISIBLE);
                floorNameView.setText(item.getFloorName());
            }
            // The more button carries this row's floor as its tag, for whichever click handler
            // reads it.
            moreButton.setTag(item);
            if (item.getRooms() != null &&  item.getRooms().size() != 0 ) {
                RoomAdapter2 roomAdapter;
                // Reuses the nested adapter of a recycled row and sets the layout manager only
                // when it creates a new one.
                if (roomRecyclerView.getAdapter() != null){
                    roomAdapter = (RoomAdapter2) roomRecyclerView.getAdapter();
                }else {
                    roomAdapter = new RoomAdapter2(getContext());
                    roomRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                }
                roomAdapter.setData(item.getRooms());
                roomAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, View view, int position) {
                        // The room is looked up from the captured floor's room list at the clicked
                        // position; the context must be a RoomManagementActivity or the cast
                        // throws.
                        RoomBean roomBean=item.getRooms().get(position);
                        RoomManagementActivity activity = (RoomManagementActivity) getContext();
                        activity.startRoomSettingActivity(item,roomBean);
                    }
                });
                roomRecyclerView.setAdapter(roomAdapter);
                roomRecyclerView.setVisibility(View.VISIBLE);
                addRoomButton.setVisibility(View.GONE);
            }else {
                // A floor with a null or empty room list shows the add-room button instead of the
                // list.
                addRoomButton.setVisibility(View.VISIBLE);
                RoomAdapter2 roomAdapter = (RoomAdapter2) roomRecyclerView.getAdapter();
                // Clears a recycled nested adapter so it does not keep another floor's rooms while
                // hidden.
                if (roomAdapter != null) roomAdapter.setData(null);
                roomRecyclerView.setVisibility(View.GONE);

            }
            
          
        }
    }
}
