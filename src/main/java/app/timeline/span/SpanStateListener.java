/*
 * Contract for spans that show a pressed state and receive clicks from LinkTouchHandler.
 */
package app.timeline.span;

import android.view.View;

public interface SpanStateListener {

    /**
     * 选中状态
     *
     * @param select    是否选中
     */
    void setSelected(boolean select);

    /**
     * 被点击
     */
    void onClick(View widget);
}
