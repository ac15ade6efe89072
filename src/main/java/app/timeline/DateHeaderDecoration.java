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
        View view1 = parent.getChildAt(0);
        if (view1 == null) {
            return;
        }
        TextView headerPosition1 = view1.findViewById(R.id.tv_time_day);
        if (headerPosition1 == null) {
            return;
        }
        if (headerRect == null) {
            int headerHeight = headerPosition1.getBottom() + AppApplication.getInstance().getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_13);
            headerRect = new RectF();
            headerRect.left = largePadding;
            headerRect.top = view1.getPaddingTop();
            headerRect.right = view1.getWidth() - largePadding;
            headerRect.bottom = headerHeight;
            stickyOffset = headerRect.height() - smallPadding;
        }
        View view2 = null;
        TextView headerPosition2 = null;
        for (int i = 1; i < parent.getChildCount(); i++) {
            final View childAt = parent.getChildAt(i);
            if (childAt == null) {
                return;
            }
            TextView headerPosition = childAt.findViewById(R.id.tv_time_day);
            if (headerPosition == null || headerPosition.getVisibility() != View.VISIBLE) {
                continue;
            }
            view2 = childAt;
            headerPosition2 = headerPosition;
            break;
        }
        if (headerPosition1 != null && headerPosition1.getTop() <= 0 && (view2 == null || view2.getTop() > stickyOffset)) {
            canvas.drawRect(headerRect, headerPaint);
            TextPaint tp = headerPosition1.getPaint();
            Paint.FontMetricsInt fm = tp.getFontMetricsInt();
            canvas.drawText(headerPosition1.getText().toString(), headerPosition1.getPaddingLeft(), -fm.top + headerPosition1.getPaddingTop(), tp);
        }else {
            if (view2 != null && view2.getTop() <= stickyOffset) {
                float heightDiff = stickyOffset - view2.getTop();
                TextView headerPosition;
                if (heightDiff > stickyOffset) {
                    headerPosition = headerPosition2;
                } else {
                    // Here to make it move
                    headerPosition = headerPosition1;
                    canvas.translate(0, -heightDiff);
                }
                canvas.drawRect(headerRect, headerPaint);
                TextPaint tp = headerPosition.getPaint();
                Paint.FontMetricsInt fm = tp.getFontMetricsInt();
                canvas.drawText(headerPosition.getText().toString(), headerPosition.getPaddingLeft(), -fm.top + headerPosition.getPaddingTop(), tp);
            }
        }
    }
}
