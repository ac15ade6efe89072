/*
 * Lists plain strings, one per row, each written into the tv_room text view of the row layout. The
 * view is found once when the holder is built, and only its text changes on bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.R;
import com.veltaren.phone.base.BaseListAdapter;

/**
 * 房间适配器
 */

public final class RoomDemoAdapter extends BaseListAdapter<String> {

    public RoomDemoAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RoomDemoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoomDemoViewHolder();
    }

    public final class RoomDemoViewHolder extends BaseAdapter<?>.ViewHolder {

        private final TextView roomText;

        private RoomDemoViewHolder() {
            super(R.layout.room_demo_item);
            roomText = findViewById(R.id.tv_room);
        }

        @Override
        public void onBindView(int position) {
            roomText.setText(getItem(position));
        }
    }
}
