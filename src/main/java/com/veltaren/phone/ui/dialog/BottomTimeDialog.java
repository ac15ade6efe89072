/*
 * Shows a bottom sheet with three linked wheels for year, month and day, limited to dates from
 * January 1 one hundred years back up to today. initData builds the wheels from calendar, which
 * holds either a date given earlier through setSelectDate or today's month and day 24 years ago.
 * It then installs listeners: a year change rebuilds the month and day wheels, a month change
 * rebuilds the day wheel, and every change rewrites the selected-text view through formatDate.
 * Save hands that text to the TimeSelectListener, and the year and month listeners overwrite
 * calendar to compute day counts.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.contrarywind.view.WheelView;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.lxj.xpopup.core.BottomPopupView;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

import java.util.Calendar;

public class BottomTimeDialog extends BottomPopupView {
    /**
     * This holds the date to preselect and stays null until setSelectDate or initData fills it.
     * After onCreate the listeners set it to day 1 of the chosen month, so it does not track the
     * displayed day.
     */
    private Calendar calendar;
    private TextView labelView;
    /**
     * 选中的时间
     */
    private TextView selectedTimeView;
    /**
     * 存放年份的轮选器
     */
    private WheelView yearWheel;
    /**
     * 存放月份的轮选器
     */
    private WheelView monthWheel;
    /**
     * 存放天数的轮选器
     */
    private WheelView dayWheel;
    /**
     * The listeners replace these three adapters whenever a range changes, and formatDate reads
     * through each wheel's current adapter.
     */
    private NumericWheelAdapter yearAdapter;
    private NumericWheelAdapter monthAdapter;
    private NumericWheelAdapter dayAdapter;
    private TimeSelectListener dialogClickListener;


    public BottomTimeDialog(@NonNull Context context) {
        super(context);
    }

    public interface TimeSelectListener {
        void onDateSelected(String time);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_wheel_view;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        labelView = findViewById(R.id.tv_label);
        selectedTimeView = findViewById(R.id.tv_selected_time);
        yearWheel = findViewById(R.id.options1);
        monthWheel = findViewById(R.id.options2);
        dayWheel = findViewById(R.id.options3);
        View saveBtn = findViewById(R.id.btn_save);

        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogClickListener != null) {
                    // This sends the displayed text, so the result is whatever formatDate last
                    // wrote.
                    dialogClickListener.onDateSelected(selectedTimeView.getText().toString());
                }
            }
        });
        labelView.setText("生日选择");
        initWheelViews();
        initData();
    }

    private void initWheelViews() {
        // item文字居中显示
        yearWheel.setGravity(Gravity.CENTER);
        // 不循环
        yearWheel.setCyclic(false);
        yearWheel.setAlphaGradient(true);
        yearWheel.setItemsVisibleCount(5);
        yearWheel.setDividerColor(Color.TRANSPARENT);
        yearWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        yearWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));

        monthWheel.setGravity(Gravity.CENTER);
        monthWheel.setCyclic(false);
        monthWheel.setAlphaGradient(true);
        monthWheel.setItemsVisibleCount(5);
        monthWheel.setDividerColor(Color.TRANSPARENT);
        monthWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        monthWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));

        dayWheel.setGravity(Gravity.CENTER);
        dayWheel.setCyclic(false);
        dayWheel.setAlphaGradient(true);
        dayWheel.setItemsVisibleCount(5);
        // 设置分割线的颜色
        dayWheel.setDividerColor(Color.TRANSPARENT);
        dayWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));

        dayWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));
    }

    private void initData() {
        final Calendar startDate = Calendar.getInstance();
        final Calendar endDate = Calendar.getInstance();
        // startDate becomes January 1 of the year 100 years before today; month 0 is January in
        // Calendar.
        startDate.set(endDate.get(Calendar.YEAR) - 100, 0, 1);
        // This is the lowest year on the wheel and turns a year into an index. With today in year
        // Y and the default date in Y-24, the index is (Y-24)-(Y-100) = 76.
        int yearStart = startDate.get(Calendar.YEAR);
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.set(endDate.get(Calendar.YEAR) - 24, endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
        }

        // The wheel lists years from yearStart to this year inclusive, 101 items.
        yearAdapter = new NumericWheelAdapter(startDate.get(Calendar.YEAR), endDate.get(Calendar.YEAR));
        yearWheel.setAdapter(yearAdapter);
        int yearNumber = calendar.get(Calendar.YEAR);
        yearWheel.setCurrentItem(yearNumber - yearStart);
        int monthNumber = calendar.get(Calendar.MONTH);
        int monthMax;
        // In the current year, only months up to the present one are offered. In June, MONTH is 5,
        // so monthMax is 6.
        if (yearNumber == endDate.get(Calendar.YEAR)) {
            monthMax = endDate.get(Calendar.MONTH) + 1;
        } else {
            monthMax = 12;
        }
        monthAdapter = new NumericWheelAdapter(1, monthMax);
        monthWheel.setAdapter(monthAdapter);
        // Calendar months are 0-based, so they line up with indexes into a wheel that starts at 1:
        // March, which is 2, selects the item 3.
        monthWheel.setCurrentItem(monthNumber);
        // The day count is the full length of the preselected month, for example 29 for February
        // of a leap year.
        int dayMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayAdapter = new NumericWheelAdapter(1, dayMax);
        dayWheel.setAdapter(dayAdapter);
        int dayNumber = calendar.get(Calendar.DAY_OF_MONTH);
        // The day wheel starts at 1, so its index is the day minus 1.
        dayWheel.setCurrentItem(dayNumber - 1);

        yearWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // These are the previous indexes, read before the wheels are rebuilt so they can
                // be kept or clamped.
                int month = monthWheel.getCurrentItem();
                int day = dayWheel.getCurrentItem();
                int year = Integer.valueOf((String) yearAdapter.getItem(yearWheel.getCurrentItem()));
                // Using day 1 stops set() from rolling into the next month when the old day does
                // not exist in the new one, for example the 31st in a 30-day month.
                calendar.set(year, month, 1);
                int monthMax;
                if (year == endDate.get(Calendar.YEAR)) {
                    monthMax = endDate.get(Calendar.MONTH) + 1;
                } else {
                    monthMax = 12;
                }
                monthAdapter = new NumericWheelAdapter(1, monthMax);
                monthWheel.setAdapter(monthAdapter);
                // This clamps the old month index to the new list. Picking this year in May
                // (monthMax 5) turns index 8 into 4.
                int m = month >= monthMax ? monthMax - 1 : month;
                monthWheel.setCurrentItem(m);
                int dayMax;
                // Days are capped at today only when the year is this one and calendar's month is
                // at or past the current month. Otherwise the month's real length is used, for
                // example 30 for April.
                if (year == endDate.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) >= endDate.get(Calendar.MONTH)) {
                    dayMax = endDate.get(Calendar.DAY_OF_MONTH);
                } else {
                    dayMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                }
                dayAdapter = new NumericWheelAdapter(1, dayMax);
                dayWheel.setAdapter(dayAdapter);
                // This applies the same clamp to the day index: index 30 (the 31st) in a 30-day
                // month becomes 29.
                int d = day >= dayMax ? dayMax - 1 : day;
                dayWheel.setCurrentItem(d);
                // The text is read after both wheels are reset, so it shows the clamped values.
                selectedTimeView.setText(formatDate());
            }
        });

        monthWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int idx) {
                int year = Integer.valueOf((String) yearAdapter.getItem(yearWheel.getCurrentItem()));
                int day = dayWheel.getCurrentItem();
                // calendar's month follows the new index directly; day 1 avoids a rollover before
                // getActualMaximum.
                calendar.set(year, idx, 1);
                int dayMax;
                if (year == endDate.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) >= endDate.get(Calendar.MONTH)) {
                    // This path caps the days at today's day, like the year listener above.
                    dayMax = endDate.get(Calendar.DAY_OF_MONTH);
                } else {
                    dayMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                }
                dayAdapter = new NumericWheelAdapter(1, dayMax);
                dayWheel.setAdapter(dayAdapter);
                // day is a 0-based index clamped to the last item, dayMax - 1.
                if (day >= dayMax) {
                    day = dayMax - 1;
                }
                dayWheel.setCurrentItem(day);
                selectedTimeView.setText(formatDate());
            }
        });

        dayWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedTimeView.setText(formatDate());
            }
        });
        // The text is filled once at start, so save returns a date even if no wheel is scrolled.
        selectedTimeView.setText(formatDate());
    }

    /**
     * This joins the items under each wheel with "/" in the order year, month, day. The month is
     * 1-based because its wheel starts at 1, which is the form setSelectDate splits.
     */
    private String formatDate() {
        return yearWheel.getAdapter().getItem(yearWheel.getCurrentItem())
                + "/" + monthWheel.getAdapter().getItem(monthWheel.getCurrentItem())
                + "/" + dayWheel.getAdapter().getItem(dayWheel.getCurrentItem());
    }

    /**
     * Expects "y/m/d" with a 1-based month and must be called before onCreate to take effect. Missing
     * parts or non-numbers throw.
     */
    public void setSelectDate(String selectDate) {
        // A null or empty string leaves calendar unchanged, so initData falls back to the default
        // date when it is still null.
        if (!TextUtils.isEmpty(selectDate)) {
            String[] split = selectDate.split("/");
            calendar = Calendar.getInstance();
            // The month is reduced by 1 because Calendar months are 0-based. The time-of-day
            // fields keep the values Calendar.getInstance() gave them.
            calendar.set(Integer.valueOf(split[0]), Integer.valueOf(split[1]) - 1, Integer.valueOf(split[2]));
        }
    }

    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    public int getPopupWidth() {
        return 0;
    }

    @Override
    public int getPopupHeight() {
        return 0;
    }

    public void setDialogClickListener(@Nullable TimeSelectListener listener) {
        this.dialogClickListener = listener;
    }
}
