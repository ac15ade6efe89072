/*
 * Bottom popup for picking a start and an end time of day on four wheels: start hour, start
 * minute, end hour and end minute. setTimePeriod and setLabel may be called before or after
 * creation. Their values are kept in fields and applied in onCreate, or at once if the views
 * already exist. On save, the handler reads whatever the wheels show at that moment, not the
 * stored fields, and passes the four numbers to the listener. No check is made that the end comes
 * after the start.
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

public class BottomSetTimePeriodDialog extends BottomPopupView {
    /**
     * These only set the initial wheel positions. Because the wheel index equals the value, hours
     * should be 0 to 23 and minutes 0 to 59.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private OnTimePeriodSetListener dialogClickListener;
    private WheelView startHourWheel;
    private WheelView startMinuteWheel;
    private WheelView endHourWheel;
    private WheelView endMinuteWheel;
    private NumericWheelAdapter startHourAdapter;
    private NumericWheelAdapter startMinuteAdapter;
    private NumericWheelAdapter endHourAdapter;
    private NumericWheelAdapter endMinuteAdapter;
    /**
     * Kept so that a label set before onCreate can still be shown once labelView exists.
     */
    private String labelText;
    private TextView labelView;

    public BottomSetTimePeriodDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_set_period_ly;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        labelView = findViewById(R.id.tv_label);
        startHourWheel = findViewById(R.id.options1);
        startMinuteWheel = findViewById(R.id.options2);
        endHourWheel = findViewById(R.id.options3);
        endMinuteWheel = findViewById(R.id.options4);

        View btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogClickListener != null){
                    // Each value is the item at the wheel's current index, parsed to an int. Every
                    // adapter starts at 0, so item and index match: index 45 on a minute wheel
                    // yields 45.
                    int startHour = Integer.parseInt((String)startHourAdapter.getItem(startHourWheel.getCurrentItem()));
                    int startMinute = Integer.parseInt((String)startMinuteAdapter.getItem(startMinuteWheel.getCurrentItem()));
                    int endtHour = Integer.parseInt((String)endHourAdapter.getItem(endHourWheel.getCurrentItem()));
                    int endMinute = Integer.parseInt((String)endMinuteAdapter.getItem(endMinuteWheel.getCurrentItem()));
                    dialogClickListener.onTimePeriodSelected(startHour,startMinute,endtHour,endMinute);
                }
            }
        });

        // An empty label set before creation leaves the layout's own text in place.
        if(!TextUtils.isEmpty(labelText)){
            labelView.setText(labelText);
        }

        setupWheels();
        // setTimePeriod may have been called before onCreate(); this applies the stored times once the
        // wheels exist.
        updateAdapters();
    }

    /**
     * After creation the text is set directly, even when it is empty.
     */
    public void setLabel(String labelText){
        this.labelText = labelText;
        if(labelView != null){
            labelView.setText(labelText);
        }
    }

    /**
     * The fields are written first so the values survive when the wheels do not exist yet, in
     * which case updateAdapters returns early.
     */
    public void setTimePeriod(int startHour, int startMinute, int endtHour, int endMinute){
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endtHour;
        this.endMinute = endMinute;
        updateAdapters();
    }

    /**
     * All four wheels are cyclic, so scrolling past 23 or 59 wraps round to 0.
     */
    private void setupWheels() {
        startHourWheel.setGravity(Gravity.CENTER);
        startHourWheel.setCyclic(true);
        startHourWheel.setAlphaGradient(true);
        startHourWheel.setItemsVisibleCount(5);
        startHourWheel.setDividerColor(Color.TRANSPARENT);
        startHourWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        startHourWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));

        startMinuteWheel.setGravity(Gravity.CENTER);
        startMinuteWheel.setCyclic(true);
        startMinuteWheel.setAlphaGradient(true);
        startMinuteWheel.setItemsVisibleCount(5);
        startMinuteWheel.setDividerColor(Color.TRANSPARENT);
        startMinuteWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        startMinuteWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));

        endHourWheel.setGravity(Gravity.CENTER);
        endHourWheel.setCyclic(true);
        endHourWheel.setAlphaGradient(true);
        endHourWheel.setItemsVisibleCount(5);
        endHourWheel.setDividerColor(Color.TRANSPARENT);
        endHourWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        endHourWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));

        endMinuteWheel.setGravity(Gravity.CENTER);
        endMinuteWheel.setCyclic(true);
        endMinuteWheel.setAlphaGradient(true);
        endMinuteWheel.setItemsVisibleCount(5);
        endMinuteWheel.setDividerColor(Color.TRANSPARENT);
        endMinuteWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        endMinuteWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));
    }

    /**
     * Builds fresh adapters on every call, so the save handler must read the current adapter
     * fields. For example, setTimePeriod(8, 30, 17, 0) places the wheels on indices 8, 30, 17 and
     * 0, which hold the items 8, 30, 17 and 0.
     */
    private void updateAdapters() {
        // Returns quietly before onCreate; onCreate calls this method again once the wheels have
        // been found.
        if(startHourWheel == null || startMinuteWheel == null || endHourWheel == null || endMinuteWheel == null){
            return;
        }

        startHourAdapter = new NumericWheelAdapter(0, 23);
        startHourWheel.setAdapter(startHourAdapter);
        startHourWheel.setCurrentItem(startHour);

        startMinuteAdapter = new NumericWheelAdapter(0, 59);
        startMinuteWheel.setAdapter(startMinuteAdapter);
        startMinuteWheel.setCurrentItem(startMinute);

        endHourAdapter = new NumericWheelAdapter(0, 23);
        endHourWheel.setAdapter(endHourAdapter);
        endHourWheel.setCurrentItem(endHour);

        endMinuteAdapter = new NumericWheelAdapter(0, 59);
        endMinuteWheel.setAdapter(endMinuteAdapter);
        endMinuteWheel.setCurrentItem(endMinute);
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

    public void setDialogClickListener(@Nullable OnTimePeriodSetListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    public interface OnTimePeriodSetListener {
        void onTimePeriodSelected(int startHour, int startMinute, int endHour, int endMinute);
    }
}
