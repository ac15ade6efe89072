/*
 * Displays scene cards, each a quarter of the width passed in, with the scene image and name. When
 * needShowFloorRoom is set, a card also shows the floor and room name looked up from
 * RoomDBManager. All cards share one click listener, which reads the bound position from the
 * card's tag and opens a SceneMenu for that scene's serial.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.SceneBean;
import com.veltaren.phone.R;
import com.veltaren.phone.widget.SimpleAnimationDraweeView;

import com.hjq.base.BaseAdapter;
import app.db.manager.RoomDBManager;
import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.ui.popup.SceneMenu;

public final class SceneAdapter extends BaseListAdapter<SceneBean> {

    private Handler handler;
    private SceneMenu sceneMenu;
    /**
     * Shared by all cards; the SceneMenu is created on the first click and then reused, anchored
     * to the clicked card each time.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the position stored in onBindView, which is used to index the data list.
            int position = (int) view.getTag();
            SceneBean sceneBean = getData().get(position);
            if (sceneMenu==null) sceneMenu = new SceneMenu(getContext());
            sceneMenu.show(view,sceneBean.getSceneSerialNo());
        }
    };
    private int totalWidth;
    private boolean needShowFloorRoom;

    public SceneAdapter(Context context,int totalWidth,boolean needShowFloorRoom) {
        super(context);
        this.totalWidth = totalWidth;
        this.needShowFloorRoom = needShowFloorRoom;
    }

    @NonNull
    @Override
    public SceneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SceneViewHolder();
    }

    public final class SceneViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final SimpleAnimationDraweeView iconView;
        private final TextView nameView;
        private final TextView floorRoomView;

        private SceneViewHolder() {
            super(R.layout.home_scene_item);

            iconView = findViewById(R.id.icon_scene);
            nameView = findViewById(R.id.tv_scene_name);
            floorRoomView = findViewById(R.id.tv_floor_room);
            itemView.setOnClickListener(itemClickListener);
            RecyclerView.LayoutParams rl = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Each card is a quarter of totalWidth, truncated to int: a totalWidth of 1080 gives
            // 270, and 1082 also gives 270.
            rl.width = (int) (totalWidth/4.0f);
        }


        @Override
        public void onBindView(int position) {
            SceneBean sceneBean = getItem(position);
            nameView.setText(sceneBean.getName());

            if (needShowFloorRoom) {
                floorRoomView.setVisibility(View.VISIBLE);
                // The display name is looked up on each bind from the scene's room serial.
                String floorRoom = RoomDBManager.getInstance(getContext()).getRoomDisplayName(sceneBean.getRoomSerialNo());
                floorRoomView.setText(floorRoom);
            } else {
                floorRoomView.setVisibility(View.GONE);
            }

            final String staticImage = sceneBean.getImage();
            iconView.setImageURI(staticImage);
            // Stores the position that the click listener reads back.
            itemView.setTag(position);
            itemView.setEnabled(true);

        }
    }

}
