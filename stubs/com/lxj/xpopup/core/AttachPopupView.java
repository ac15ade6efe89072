// Stand-in for XPopup (com.lxj.xpopup.core): a popup that holds getImplLayoutId() next to the
// view given to XPopup.Builder.atView: below it when it fits, above it otherwise, on the side of
// the window the view is on, moved by offsetX and offsetY.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class AttachPopupView extends BasePopupView {

    public AttachPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    View createContent() {
        FrameLayout container = new FrameLayout(getContext());
        container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        LayoutInflater.from(getContext()).inflate(getImplLayoutId(), container, true);
        return container;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View content = getPopupContentView();
        View anchor = popupInfo.atView;
        if (content == null || anchor == null) {
            return;
        }
        int[] popupLocation = new int[2];
        int[] anchorLocation = new int[2];
        getLocationInWindow(popupLocation);
        anchor.getLocationInWindow(anchorLocation);
        int anchorLeft = anchorLocation[0] - popupLocation[0];
        int anchorTop = anchorLocation[1] - popupLocation[1];
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();

        // Left-aligned with a view in the left half of the window, right-aligned otherwise;
        // offsetX moves the popup in from that edge.
        int x = anchorLeft + anchor.getWidth() / 2 < getWidth() / 2
                ? anchorLeft + popupInfo.offsetX
                : anchorLeft + anchor.getWidth() - width - popupInfo.offsetX;
        int below = anchorTop + anchor.getHeight() + popupInfo.offsetY;
        int y = below + height <= getHeight() - getPaddingBottom() ? below : anchorTop - height - popupInfo.offsetY;
        x = Math.max(0, Math.min(x, getWidth() - width));
        y = Math.max(0, Math.min(y, getHeight() - height));
        content.layout(x, y, x + width, y + height);
    }
}
