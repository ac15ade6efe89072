/*
 * Shows a bottom sheet for picking a date range of at most 30 days, counted inclusively, within
 * the last three years up to today. A year list and a month strip choose which month the
 * CalendarView displays. The CalendarView reports the chosen interval through onIntervalSelected,
 * which checks the span and enables or disables the save button. Saving formats the stored range
 * as yyyy-MM-dd strings and passes them to onSave, which subclasses override. The reset path also
 * runs on every dismiss and returns the year, month and calendar to today, so the next showing
 * starts fresh.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.widget.CalendarView;
import com.lxj.xpopup.core.BottomPopupView;

import com.hjq.toast.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BottomCalendarSelectDialog extends BottomPopupView implements View.OnClickListener {

    private TextView yearText;
    private RecyclerView yearList;
    private RecyclerView monthList;
    private CalendarView calendarView;
    private ImageView closeButton;
    private TextView saveButton;
    private TextView resetButton;
    /**
     * Shown and hidden together with the year list; tapping it hides both.
     */
    private View yearListOutside;

    private YearAdapter yearAdapter;
    private MonthAdapter monthAdapter;

    /**
     * The year and 1-based month the user is browsing. The month colours and the month click
     * filter compare these against currentYear and currentMonth.
     */
    public int selectedYear;
    public int selectedMonth;
    /**
     * Today's year and 1-based month, read once in initViews. The current year bounds the range
     * from above, and currentYear - yearRange bounds it from below.
     */
    public int currentYear;
    public int currentMonth;
    public Date now;

    /**
     * The last accepted interval. It is written only when a span passes the 30-day check, and
     * reset leaves it as it is.
     */
    public Date startDate;
    public Date endDate;

    /**
     * How many years back from the current year can be browsed; with current year Y, the year list
     * holds Y, Y-1, Y-2 and Y-3.
     */
    private final int yearRange = 3;
    // 时间跨度最大为30天
    private final int maxDays = 30;
    /**
     * Turns the stored dates into day-precision strings for onSave.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Resolved once in the constructor from theme attributes and used by MonthAdapter to colour
     * the selected, selectable and out-of-range months.
     */
    private int themeColor;
    private int secondaryColor6;
    private int secondaryColor10;

    public class YearAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public YearAdapter() {
            super(R.layout.year_item);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, String item) {
            holder.setText(R.id.value, item);
        }
    }

    public class MonthAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public MonthAdapter() {
            super(R.layout.month_item);
        }

        /**
         * Colours each month by whether it can be picked. In the current year, months after
         * currentMonth get the faded secondaryColor10, and in the earliest year (currentYear -
         * yearRange) months before currentMonth do. The selected month gets themeColor and other
         * selectable months get secondaryColor6. In any year between those two, every month uses
         * themeColor. For example, with currentMonth 5 in the current year, month 7 is faded and
         * month 5 is themed when selected.
         */
        @Override
        public void convert(@NonNull BaseViewHolder holder, String item) {
            holder.setText(R.id.value, item);
            if (selectedYear == currentYear) {
                if (Integer.parseInt(item) > currentMonth) {
                    holder.setTextColor(R.id.value, secondaryColor10);
                } else if (Integer.parseInt(item) == selectedMonth) {
                    holder.setTextColor(R.id.value, themeColor);
                } else {
                    holder.setTextColor(R.id.value, secondaryColor6);
                }
            } else if (selectedYear == currentYear - yearRange) {
                if (Integer.parseInt(item) < currentMonth) {
                    holder.setTextColor(R.id.value, secondaryColor10);
                } else if (Integer.parseInt(item) == selectedMonth) {
                    holder.setTextColor(R.id.value, themeColor);
                } else {
                    holder.setTextColor(R.id.value, secondaryColor6);
                }
            }else {
                holder.setTextColor(R.id.value, themeColor);
            }
        }
    }

    public BottomCalendarSelectDialog(@NonNull Context context) {
        super(context);
        themeColor = AppApplication.getInstance().getThemeColor(R.attr.themeColor);
        secondaryColor6 = AppApplication.getInstance().getThemeColor(R.attr.secondaryColor6);
        secondaryColor10 = AppApplication.getInstance().getThemeColor(R.attr.secondaryColor10);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.bottom_calendar_select_dialog;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initViews();
    }

    private void initViews() {
        yearText = findViewById(R.id.year);
        yearList = findViewById(R.id.year_list);
        monthList = findViewById(R.id.month_list);
        calendarView = findViewById(R.id.calendar);
        closeButton = findViewById(R.id.close);
        saveButton = findViewById(R.id.save);
        resetButton = findViewById(R.id.reset);
        yearListOutside = findViewById(R.id.year_list_outside);

        now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Calendar.MONTH is zero-based, so adding 1 gives 1–12 to match the month labels.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentYear = calendar.get(Calendar.YEAR);
        selectedYear = currentYear;
        selectedMonth = currentMonth;

        calendarView.setDate(now);
        calendarView.setInterval(true);
        // This shifts the same Calendar back yearRange years only after currentMonth and
        // currentYear were read from it. The minimum is therefore exactly three years before now,
        // and the maximum is now.
        calendar.add(Calendar.YEAR, -yearRange);
        calendarView.setMinTime(calendar.getTime().getTime());
        calendarView.setMaxTime(now.getTime());
        calendarView.setOnIntervalSelectListener(this::onIntervalSelected);

        yearText.setText(String.valueOf(selectedYear));
        yearText.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        yearListOutside.setOnClickListener(this);

        List<String> years = new ArrayList<>();
        // The inclusive bound gives yearRange + 1 entries, newest first.
        for (int i = 0; i <= yearRange; i++) {
            years.add(String.valueOf(selectedYear - i));
        }
        yearAdapter = new YearAdapter();
        yearList.setLayoutManager(new LinearLayoutManager(getContext()));
        yearList.setAdapter(yearAdapter);
        yearAdapter.setList(years);
        yearAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Only the year changes here and selectedMonth is kept; the month strip is redrawn
                // so its colours follow the new year.
                selectedYear = Integer.parseInt(yearAdapter.getData().get(position));
                yearText.setText(String.valueOf(selectedYear));
                calendarView.setYear(selectedYear);
                yearList.setVisibility(View.GONE);
                yearListOutside.setVisibility(View.GONE);

                monthAdapter.notifyDataSetChanged();
            }
        });


        // The labels are the month numbers themselves, so parsing an item gives the 1-based month.
        List<String> months = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12");
        monthAdapter = new MonthAdapter();
        monthList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        monthList.setAdapter(monthAdapter);
        monthAdapter.setList(months);
        monthAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                int month = Integer.parseInt(monthAdapter.getData().get(position));
                // Clicks on the faded months in MonthAdapter are ignored: future months in the
                // current year, and months before currentMonth in the earliest year.
                if (selectedYear == currentYear && month > currentMonth) {
                    return;
                }
                if (selectedYear == currentYear - yearRange && month < currentMonth) {
                    return;
                }
                selectedMonth = month;
                monthAdapter.notifyDataSetChanged();
                calendarView.setMonth(selectedMonth);
            }
        });
    }

    /**
     * If both dates are present and the span exceeds maxDays, this triggers a reset click, which
     * moves the calendar back to today and disables save, then shows a toast saying the span
     * cannot exceed 30 days. A valid span stores both dates and enables save. A null start or end
     * disables save.
     */
    private void onIntervalSelected(CalendarView calendarView, Date startDate, Date endDate) {
        if (startDate != null && endDate != null) {
            if (calculateDays(startDate, endDate) > maxDays) {
                resetButton.performClick();
                ToastUtils.show("时间跨度不能超过" + maxDays + "天");
            } else {
                saveButton.setEnabled(true);
                this.startDate = startDate;
                this.endDate = endDate;
            }
        } else {
            saveButton.setEnabled(false);
        }
    }

    /**
     * Counts days inclusively. It truncates the millisecond difference to whole minutes, then
     * hours, then days, and adds one. A start and end on the same day give 0 + 1 = 1. Ends 29 days
     * apart give 30, which is allowed. Ends 30 days apart give 31, which onIntervalSelected
     * rejects.
     */
    private long calculateDays(Date date1, Date date2) {
        long diff = date2.getTime() - date1.getTime();
        long minutes = diff / (1000 * 60);
        long hours = minutes / 60;
        long days = hours / 24 + 1;
        Log.i("ssssss", "" + days);
        return days;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.year:
                yearList.setVisibility(View.VISIBLE);
                yearListOutside.setVisibility(View.VISIBLE);
                break;
            // Reset returns the year and month to today's, resets the calendar, disables save and
            // redraws the month colours. onIntervalSelected and onDismiss trigger it through
            // performClick.
            case R.id.reset:
                selectedMonth = currentMonth;
                selectedYear = currentYear;
                calendarView.resetDate(new Date());
                saveButton.setEnabled(false);
                yearText.setText(currentYear + "");
                monthAdapter.notifyDataSetChanged();
                break;
            case R.id.save:
                // Converts the last accepted range to yyyy-MM-dd text before handing it to onSave;
                // the dialog stays open afterwards.
                String startDateStr = dateFormat.format(startDate);
                String endDateStr = dateFormat.format(endDate);
                onSave(startDateStr, endDateStr);
                break;
            case R.id.close:
                dismiss();
                break;
            case R.id.year_list_outside:
                yearList.setVisibility(View.GONE);
                yearListOutside.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * An empty hook that subclasses or anonymous instances override to receive the saved range.
     */
    public void onSave(String startDate, String endDate) {
    }

    @Override
    public void onDismiss() {
        // Because reset runs on every dismiss, a reopened dialog shows today's month and a
        // disabled save button whatever was chosen before.
        super.onDismiss();
        resetButton.performClick();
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

    public void onRangeSelected(Date startDate, Date endDate) {
    }
}
