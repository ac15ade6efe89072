/*
 * A CollapsingToolbarLayout that remembers whether its scrims are shown and tells an optional
 * listener each time that state flips.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class XCollapsingToolbarLayout extends CollapsingToolbarLayout {

    @Nullable
    private OnScrimsListener scrimsListener;
    private boolean scrimsShown;

    public XCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        // Always animates the scrim change, whatever animate is passed.
        super.setScrimsShown(shown, true);

        // The state starts false, so a first call with false reports nothing; the field is updated
        // even when no listener is set.
        if (scrimsShown != shown) {
            scrimsShown = shown;
            if (scrimsListener == null) {
                return;
            }
            scrimsListener.onScrimsStateChanged(this, shown);
        }
    }

    public boolean isScrimsShown() {
        return scrimsShown;
    }

    public void setOnScrimsListener(@Nullable OnScrimsListener listener) {
        scrimsListener = listener;
    }

    public interface OnScrimsListener {
        void onScrimsStateChanged(XCollapsingToolbarLayout layout, boolean shown);
    }
}
