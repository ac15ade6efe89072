/*
 * Draws one month as a seven-column grid, with a row of weekday names above up to six rows of
 * days, and turns taps into single-day or start/end selections. onDraw and dateAt both place day n
 * in cell firstColumn + n - 1, counted from Sunday, using rowHeight and width/7 cells, so drawing
 * and hit testing agree. month stays at midnight on the 1st, so derived days are midnight values
 * that are matched to the selected dates by exact millisecond equality.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * 月历：一行星期加六行日期。点击日期选择，区间模式下先后点两天得到起止日期，
 * 最小、最大时间之外的日期不能选
 */
public class CalendarView extends View {

    public interface OnIntervalSelectListener {

        /**
         * 选择变化时回调，只选了开始日期时 endDate 为 null
         */
        void onIntervalSelect(CalendarView view, Date startDate, @Nullable Date endDate);
    }

    /**
     * One weekday row plus six week rows; a 31-day month starting on Friday or Saturday reaches
     * the sixth week.
     */
    private static final int ROWS = 7;

    /** 当前显示月份的 1 号 */
    private final Calendar month = Calendar.getInstance();
    /**
     * Indexed by Calendar constants, so element 0 is empty and SUNDAY (1) to SATURDAY (7) hold the
     * names.
     */
    private final String[] weekNames = new DateFormatSymbols().getShortWeekdays();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int rowHeight;

    private final int themeColor;
    private final int rangeColor;
    private final int textColor;
    private final int weekColor;
    private final int disableColor;

    private boolean interval;
    /**
     * Unbounded by default, so every day is enabled until setMinTime or setMaxTime is called.
     */
    private long minTime = Long.MIN_VALUE;
    private long maxTime = Long.MAX_VALUE;
    /**
     * Both hold midnight Dates from dateAt. In single mode they are the same day; in interval mode
     * endDate is null while only a start is chosen.
     */
    private Date startDate;
    private Date endDate;
    private OnIntervalSelectListener listener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rowHeight = getResources().getDimensionPixelSize(R.dimen.dp_40);
        themeColor = AppApplication.getInstance().getThemeColor(R.attr.themeColor);
        rangeColor = AppApplication.getInstance().getThemeColor(R.attr.alpha1AThemeColor);
        textColor = AppApplication.getInstance().getThemeColor(R.attr.textColor1);
        weekColor = AppApplication.getInstance().getThemeColor(R.attr.textColor2);
        disableColor = AppApplication.getInstance().getThemeColor(R.attr.secondaryColor10);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimension(R.dimen.dp_14));
        setDate(new Date());
    }

    /**
     * 显示给定日期所在的月份
     */
    public void setDate(Date date) {
        month.setTime(date);
        // Moving to the 1st before clearing the time gives onDraw what it needs: this value's
        // DAY_OF_WEEK fixes the first column.
        month.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(month);
        invalidate();
    }

    /**
     * true 为区间选择，false 为单选（起止是同一天）
     */
    public void setInterval(boolean interval) {
        // Neither clears nor redraws the current selection; the next tap uses the new mode.
        this.interval = interval;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
        invalidate();
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
        invalidate();
    }

    public void setOnIntervalSelectListener(OnIntervalSelectListener listener) {
        this.listener = listener;
    }

    public void setYear(int year) {
        month.set(Calendar.YEAR, year);
        invalidate();
    }

    /**
     * @param month 1 到 12
     */
    public void setMonth(int month) {
        // Calendar.MONTH counts from 0, so setMonth(3) shows March.
        this.month.set(Calendar.MONTH, month - 1);
        invalidate();
    }

    /**
     * 清除已选日期并回到给定日期所在的月份
     */
    public void resetDate(Date date) {
        startDate = null;
        endDate = null;
        setDate(date);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken as given. The height asks for seven rows, limited by the spec through
        // resolveSize.
        setMeasuredDimension(width, resolveSize(rowHeight * ROWS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        // Subtracting half of ascent plus descent from a row's center puts the text's visual
        // center on that center.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        float circleRadius = Math.min(cellWidth, rowHeight) / 2f - 2;

        // 星期行，从周日开始
        textPaint.setColor(weekColor);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(weekNames[Calendar.SUNDAY + i], cellWidth * i + cellWidth / 2, rowHeight / 2f - textOffset, textPaint);
        }

        Calendar day = (Calendar) month.clone();
        // The column of the 1st: a month starting on Wednesday (DAY_OF_WEEK 4) has firstColumn 3,
        // so day 10 lands in cell 12, which is column 5 in screen row 2.
        int firstColumn = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < days; i++) {
            day.set(Calendar.DAY_OF_MONTH, i + 1);
            int cell = firstColumn + i;
            float cx = cellWidth * (cell % 7) + cellWidth / 2;
            float cy = rowHeight * (cell / 7 + 1) + rowHeight / 2f;
            long time = day.getTimeInMillis();

            // Start and end get a filled circle, days strictly between them a band of the circle's
            // height, and all others plain text, grey when disabled.
            if (isSelected(time)) {
                bgPaint.setColor(themeColor);
                canvas.drawCircle(cx, cy, circleRadius, bgPaint);
                textPaint.setColor(Color.WHITE);
            } else if (isInRange(time)) {
                bgPaint.setColor(rangeColor);
                canvas.drawRect(cx - cellWidth / 2, cy - circleRadius, cx + cellWidth / 2, cy + circleRadius, bgPaint);
                textPaint.setColor(themeColor);
            } else {
                textPaint.setColor(isEnabled(time) ? textColor : disableColor);
            }
            canvas.drawText(String.valueOf(i + 1), cx, cy - textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event is needed to receive the matching up event.
                return true;
            case MotionEvent.ACTION_UP:
                Date date = dateAt(event.getX(), event.getY());
                if (date != null && isEnabled(date.getTime())) {
                    // A tap outside the grid or on a disabled day does nothing.
                    performClick();
                    select(date);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 区间模式：没有开始日期或已选完一段时，点击的日期作为新的开始；否则作为结束，早于开始时两者互换
     */
    private void select(Date date) {
        if (!interval) {
            startDate = date;
            endDate = date;
        } else if (startDate == null || endDate != null) {
            startDate = date;
            endDate = null;
        } else if (date.before(startDate)) {
            // For example, with the start on the 10th, tapping the 5th makes the 5th the start and
            // the 10th the end.
            endDate = startDate;
            startDate = date;
        } else {
            endDate = date;
        }
        invalidate();
        if (listener != null) {
            // Called on every accepted tap; in single mode both arguments are the same date.
            listener.onIntervalSelect(this, startDate, endDate);
        }
    }

    /**
     * 触摸点所在的日期（当天零点），不在日期格上时返回 null
     */
    private Date dateAt(float x, float y) {
        // Integer division picks the row; row 0 is the weekday header and is rejected.
        int row = (int) (y / rowHeight);
        int column = (int) (x / (getWidth() / 7f));
        if (row < 1 || column < 0 || column > 6) {
            return null;
        }
        // Reverses onDraw's placement: with firstColumn 3, row 2 column 5 gives 7 + 5 - 3 + 1 =
        // day 10.
        int dayOfMonth = (row - 1) * 7 + column - (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 1;
        if (dayOfMonth < 1 || dayOfMonth > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return day.getTime();
    }

    /**
     * 当天有任何时刻落在最小、最大时间之间即可选
     */
    private boolean isEnabled(long dayStart) {
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(dayStart);
        next.add(Calendar.DAY_OF_MONTH, 1);
        // The day's span runs from dayStart up to the next midnight. The day is enabled if that
        // span ends after minTime and starts no later than maxTime, so a minTime at noon still
        // enables that day.
        return next.getTimeInMillis() > minTime && dayStart <= maxTime;
    }

    private boolean isSelected(long time) {
        return (startDate != null && startDate.getTime() == time) || (endDate != null && endDate.getTime() == time);
    }

    private boolean isInRange(long time) {
        // Strict comparisons leave the end days to isSelected; when start equals end, no day is in
        // range.
        return startDate != null && endDate != null && time > startDate.getTime() && time < endDate.getTime();
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
