/*
 * Draws a pinned date header over a RecyclerView whose items carry a tv_time_day text view. After
 * the list is drawn, onDrawOver paints a background rectangle and the first child's date at the
 * top. When the next visible date header comes close, it shifts the pinned one upward, so the new
 * header appears to push it out. The rectangle and the push distance are measured once from the
 * first child and then cached.
 */
package app.timeline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

public class DateHeaderDecoration extends RecyclerView.ItemDecoration {

   private Paint headerPaint = new Paint();
   private int smallPadding;
   private int largePadding;
   /**
    * Distance from the top at which the next header starts pushing: the header rectangle's height
    * minus the 4dp padding.
    */
   private float stickyOffset;
   private RectF headerRect;

   public DateHeaderDecoration() {
      headerPaint.setAntiAlias(true);
      headerPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor3));
      smallPadding = AppApplication.getInstance().getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_4);
      largePadding = AppApplication.getInstance().getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_16);
   }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        View firstChild = parent.getChildAt(0);
        if (firstChild == null) {
            return;
        }
        TextView firstHeader = firstChild.findViewById(R.id.tv_time_day);
        if (firstHeader == null) {
            return;
        }
        // Measured on the first draw that finds a header and reused afterwards, so later layout
        // changes do not resize it. The rectangle spans the child's width inset 16dp on each side,
        // from the child's top padding to 13dp below the header's bottom.
        if (headerRect == null) {
            int headerHeight = firstHeader.getBottom() + AppApplication.getInstance().getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_13);
            headerRect = new RectF();
            headerRect.left = largePadding;
            headerRect.top = firstChild.getPaddingTop();
            headerRect.right = firstChild.getWidth() - largePadding;
            headerRect.bottom = headerHeight;
            stickyOffset = headerRect.height() - smallPadding;
        }
        View nextChild = null;
        TextView nextHeader = null;
        // Finds the nearest later child that has a visible date header, skipping children without
        // one.
        for (int i = 1; i < parent.getChildCount(); i++) {
            final View childAt = parent.getChildAt(i);
            if (childAt == null) {
                return;
            }
            TextView header = childAt.findViewById(R.id.tv_time_day);
            if (header == null || header.getVisibility() != View.VISIBLE) {
                continue;
            }
            nextChild = childAt;
            nextHeader = header;
            break;
        }
        // Pins the first child's date while its header has reached the top and the next header is
        // still below stickyOffset.
        if (firstHeader != null && firstHeader.getTop() <= 0 && (nextChild == null || nextChild.getTop() > stickyOffset)) {
            canvas.drawRect(headerRect, headerPaint);
            TextPaint tp = firstHeader.getPaint();
            Paint.FontMetricsInt fm = tp.getFontMetricsInt();
            // A baseline of -fm.top plus the top padding puts the top of the text at the header's
            // top padding.
            canvas.drawText(firstHeader.getText().toString(), firstHeader.getPaddingLeft(), -fm.top + firstHeader.getPaddingTop(), tp);
        }else {
            // Push phase. With a stickyOffset of 60 and a next-child top of 20, heightDiff is 40,
            // so the canvas moves up 40 and the old date slides up. Once the next child's top goes
            // below zero, heightDiff exceeds 60 and the next header's date is drawn without
            // translation.
            if (nextChild != null && nextChild.getTop() <= stickyOffset) {
                float heightDiff = stickyOffset - nextChild.getTop();
                TextView header;
                if (heightDiff > stickyOffset) {
                    header = nextHeader;
                } else {
                    // Here to make it move
                    header = firstHeader;
                    canvas.translate(0, -heightDiff);
                }
                canvas.drawRect(headerRect, headerPaint);
                TextPaint tp = header.getPaint();
                Paint.FontMetricsInt fm = tp.getFontMetricsInt();
                canvas.drawText(header.getText().toString(), header.getPaddingLeft(), -fm.top + header.getPaddingTop(), tp);
            }
        }
    }
}
