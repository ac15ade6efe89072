/*
 * Lists rooms as single-choice options, with the selected one marked selected and bold. The
 * selection lives in selectedRoom and is set either by the caller or by a tap on a row, whose tag
 * carries the room bound to it. Each bind compares the row's room with that selection through
 * equals.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.api.entity.RoomBean;
import com.veltaren.phone.R;

import com.veltaren.phone.base.BaseListAdapter;

public final class RoomListAdapter extends BaseListAdapter<RoomBean> {

    private RoomBean selectedRoom = null;

    public RoomListAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoomViewHolder();
    }


    public RoomBean getSelectedRoom() {
        return selectedRoom;
    }

    /**
     * A null argument is ignored, so the selection can be changed but never cleared.
     */
    public void setSelectedRoom(RoomBean selected) {
        if (selected != null) {
            selectedRoom = selected;
            notifyDataSetChanged();
        }
    }

    /**
     * Same as setSelectedRoom but without a refresh, so rows show the change only when they are
     * next bound.
     */
    public void selectRoomSilently(RoomBean selected) {
        if (selected != null) {
            selectedRoom = selected;
        }
    }

    public final class RoomViewHolder extends ViewHolder {

        private final TextView nameView;

        private RoomViewHolder() {
            super(R.layout.attach_option_item);
            nameView = findViewById(R.id.tv_option);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Tapping the row that is already selected does nothing, not even the base click
            // handling.
            if (view.isSelected()) {
                return;
            }
            view.setSelected(!view.isSelected());
            RoomBean data = (RoomBean) view.getTag();
            selectedRoom = data;
            notifyDataSetChanged();
            super.onClick(view);
        }

        @Override
        public void onBindView(int position) {
            RoomBean room = getItem(position);
            nameView.setText( room.getRoomName());
            itemView.setTag(room);
            // A room must have been selected before any row binds, since selectedRoom is
            // dereferenced here.
            if (selectedRoom.equals(getItem(position))) {
                itemView.setSelected(true);
                nameView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                itemView.setSelected(false);
                nameView.setTypeface(Typeface.DEFAULT);
            }
        }
    }
}
