/*
 * Bottom sheet for editing a daily time window: an on/off switch plus four cyclic wheels for start
 * hour, start minute, end hour and end minute. Callers pass the current window to setPeriod as
 * "HH:mm" strings, either before or after the popup is built. The parsed numbers are kept in
 * fields and applied to the wheels by refreshWheels once onCreate has found the views. On save,
 * the switch state and the two times read back from the wheels go to the listener as strings.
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

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.contrarywind.view.WheelView;
import com.hjq.widget.view.SwitchButton;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.lxj.xpopup.core.BottomPopupView;

public class BottomTimePeriodDialog extends BottomPopupView {

    private String label;
    /**
     * Mirrors the switch until onCreate. After that, the switch itself holds the state that is
     * read on save.
     */
    private boolean enabled;
    /**
     * The four time fields are plain numbers used directly as wheel indices. This works because
     * every adapter starts at 0.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    private OnPeriodSelectedListener clickListener;
    private TextView labelView;
    private SwitchButton enableSwitch;

    private WheelView startHourWheel;
    private WheelView startMinuteWheel;
    private WheelView endHourWheel;
    private WheelView endMinuteWheel;
    private NumericWheelAdapter startHourAdapter;
    private NumericWheelAdapter startMinuteAdapter;
    private NumericWheelAdapter endHourAdapter;
    private NumericWheelAdapter endMinuteAdapter;

    public BottomTimePeriodDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_wheel_view_period;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        labelView = findViewById(R.id.tv_label);
        enableSwitch = findViewById(R.id.btn_undisturbed_switch);
        startHourWheel = findViewById(R.id.options1);
        startMinuteWheel = findViewById(R.id.options2);
        endHourWheel = findViewById(R.id.options3);
        endMinuteWheel = findViewById(R.id.options4);

        View saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Each time is the selected hour item and minute item joined by ':'. They are
                    // read from the wheels at click time, so the position the user scrolled to is
                    // reported, not the stored fields.
                    String startAt = startHourWheel.getAdapter().getItem(startHourWheel.getCurrentItem()) + ":";
                    startAt = startAt + startMinuteWheel.getAdapter().getItem(startMinuteWheel.getCurrentItem());

                    String endAt = endHourWheel.getAdapter().getItem(endHourWheel.getCurrentItem()) + ":";
                    endAt = endAt + endMinuteWheel.getAdapter().getItem(endMinuteWheel.getCurrentItem());

                    clickListener.onSelected(enableSwitch.isChecked(), startAt, endAt);
                }
            }
        });

        // Unlike setLabel, a null or empty label here leaves the layout's own text in place.
        if (!TextUtils.isEmpty(label)) {
            labelView.setText(label);
        }

        // Applies the value stored by an earlier setPeriod call, or false if there was none.
        enableSwitch.setChecked(enabled);

        // setupWheels only styles the views; refreshWheels must follow it to attach adapters and
        // select the stored times.
        setupWheels();
        refreshWheels();
    }

    public void setLabel(String label) {
        this.label = label;
        if (labelView != null) {
            labelView.setText(label);
        }
    }

    // start and end are given as "HH:mm"
    public void setPeriod(boolean enabled, String start, String end) {
        this.enabled = enabled;
        if (enableSwitch != null){
            enableSwitch.setChecked(enabled);
        }

        // Both strings must contain ':' with a number on each side, otherwise indexing or
        // Integer.valueOf throws. For example, "22:30" gives hour 22 and minute 30. Values outside
        // 0–23 or 0–59 are not checked here.
        String[] startParts = start.split(":");
        String[] endParts = end.split(":");
        this.startHour = Integer.valueOf(startParts[0]);
        this.startMinute = Integer.valueOf(startParts[1]);
        this.endHour = Integer.valueOf(endParts[0]);
        this.endMinute = Integer.valueOf(endParts[1]);

        // Is a no-op before onCreate() has run because the wheels are still null; onCreate() calls it again with
        // the stored values.
        refreshWheels();
    }

    /**
     * Gives all four wheels identical styling. They are cyclic, so scrolling past 23 or 59 wraps
     * round to 0.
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

    private void refreshWheels() {
        // All four wheels are looked up together in onCreate, so this check fails only before
        // onCreate has run.
        if (startHourWheel != null && startMinuteWheel != null && endHourWheel != null && endMinuteWheel != null) {
            // Adapters are recreated on every call, which discards any position the user had
            // scrolled to. With a minimum of 0, index equals value, so startHour 22 selects item
            // 22.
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


    public void setDialogClickListener(@Nullable OnPeriodSelectedListener listener) {
        this.clickListener = listener;
    }

    public interface OnPeriodSelectedListener {
        void onSelected(boolean enabled, String startAt, String endAt);
    }
}
