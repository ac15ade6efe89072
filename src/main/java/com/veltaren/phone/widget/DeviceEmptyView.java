/*
 * Builds an empty-state row for a staggered-grid list. It inflates a layout holding a message and
 * an add-device button that starts SmartControlActivity. viewType 1 shows the no-common-device
 * text, and any other value shows the current-room text. setAtTop sets the row's top margin: 4dp
 * at the top of the list, otherwise minus 70dp, which pulls the row up.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.veltaren.phone.R;
import com.veltaren.phone.ui.activity.SmartControlActivity;

public class DeviceEmptyView extends LinearLayout {
    private int viewType;

    public DeviceEmptyView(Context context, int viewType) {
        this(context, null, viewType);
    }

    public DeviceEmptyView(Context context, AttributeSet attrs, int viewType) {
        this(context, attrs, 0, viewType);
    }

    public DeviceEmptyView(Context context, AttributeSet attrs, int defStyle, int viewType) {
        super(context, attrs, defStyle);
        this.viewType = viewType;
        // The params use the staggered-grid type because setAtTop later casts them back to it; if
        // the list assigns another kind, that cast throws.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_4);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(layoutParams);
        // The row itself is disabled; the button inside keeps its own click handling.
        setEnabled(false);
        setupViews();
    }

    public void setupViews() {
        // The layout is attached to this view, so each call appends another copy and repeat calls
        // would stack them.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.empty_device_layout, this, true);
        TextView roomName = rootView.findViewById(R.id.tv_room_name);
        if (viewType == 1) {
            roomName.setText(R.string.no_common_device);
        } else {
            roomName.setText(R.string.current_room_no_device);
        }
        View button = rootView.findViewById(R.id.btn_add_device);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SmartControlActivity.class);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Only edits the existing params object in place.
     */
    public void setAtTop(boolean isTop) {
        if (isTop) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_4);
        } else {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) getLayoutParams();
            layoutParams.topMargin = -getResources().getDimensionPixelSize(R.dimen.dp_70);
        }
    }
}
