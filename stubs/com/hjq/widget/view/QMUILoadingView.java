// Stand-in for the AndroidProject widget module (com.hjq.widget): the spinning loading indicator,
// here an indeterminate progress spinner.
package com.hjq.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A ProgressBar here; QMUI's own view draws its spinning spokes itself.
 */
public class QMUILoadingView extends ProgressBar {

    public QMUILoadingView(Context context) {
        this(context, null);
    }

    public QMUILoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public QMUILoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}
