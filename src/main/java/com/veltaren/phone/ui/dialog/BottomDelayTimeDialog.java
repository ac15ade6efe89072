/*
 * Lets the user choose a delay in a bottom sheet using looping minute and second wheels, each
 * running from 0 to 59. The delay is held in millisecond. setupWheels splits it into wheel
 * positions, and every wheel change recomputes it from those positions while refreshing the label.
 * Confirming passes the label text and millisecond to the listener. Values set before onCreate are
 * stored and applied when the wheels are built.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.lxj.xpopup.core.BottomPopupView;

public class BottomDelayTimeDialog extends BottomPopupView {
    private WheelView minutesWheel;
    private WheelView secondsWheel;
    private TextView selectedTimeView;
    private TextView titleView;
    private OnDelayConfirmListener listener;
    /**
     * Defaults to one minute, which the wheels show as 1 minute and 0 seconds.
     */
    private int millisecond = 60 * 1000;
    private NumericWheelAdapter minuteAdapter;
    private NumericWheelAdapter secondAdapter;
    private NumericWheelAdapter timeAdapter;

    public interface OnDelayConfirmListener {
        void onConfirm(String selectTime, int millisecond);
    }

    public BottomDelayTimeDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Before onCreate this only stores the value for onCreate to apply; afterwards it rebuilds the
     * wheels at once.
     */
    public void setMillisecond(int millisecond) {
        this.millisecond = millisecond;
        if (this.minutesWheel != null) {
            setupWheels();
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_delay_time_view;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        titleView = findViewById(R.id.tv_label);
        selectedTimeView = findViewById(R.id.tv_selected_time);
        minutesWheel = findViewById(R.id.options2);
        secondsWheel = findViewById(R.id.options3);
        View btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends millisecond as last recomputed from the wheels. Since
                    // calculateTimeText also runs inside setupWheels, this can differ from the
                    // value a caller set.
                    listener.onConfirm(selectedTimeView.getText().toString(), millisecond);
                }
            }
        });
        titleView.setText(R.string.delay_interval);
        styleWheels();
        setupWheels();
    }

    /**
     * Only stores the value without touching the wheels. After onCreate, the wheels and label keep
     * showing the old time, while a confirm before any wheel change sends this new value.
     */
    public void setSelectedTime(int millisecond) {
        this.millisecond = millisecond;
    }

    private void styleWheels() {
        minutesWheel.setGravity(Gravity.CENTER);
        // Cyclic wheels wrap from 59 back to 0 and the reverse.
        minutesWheel.setCyclic(true);
        minutesWheel.setAlphaGradient(true);
        minutesWheel.setItemsVisibleCount(5);
        minutesWheel.setDividerColor(Color.TRANSPARENT);
        minutesWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        minutesWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));

        secondsWheel.setGravity(Gravity.CENTER);
        secondsWheel.setCyclic(true);
        secondsWheel.setAlphaGradient(true);
        secondsWheel.setItemsVisibleCount(5);
        secondsWheel.setDividerColor(Color.TRANSPARENT);
        secondsWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        secondsWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));
    }

    /**
     * Splits the delay with integer division, dropping sub-second remainders and whole hours. For
     * example, 90500 ms gives 90 s, so minutes 1 and seconds 30. 3661000 ms gives 3661 s, so
     * minutes (3661 % 3600) / 60 = 1 and seconds 1. Each call replaces the earlier adapters and
     * listeners.
     */
    private void setupWheels() {
        int hours = millisecond / 1000 / 3600;
        int minutes = (millisecond / 1000 % 3600) / 60;
        int seconds = (millisecond / 1000) % 60;
        minuteAdapter = new NumericWheelAdapter(0, 59);
        minutesWheel.setAdapter(minuteAdapter);
        // Wheel positions equal the numbers shown because both adapters start at 0.
        minutesWheel.setCurrentItem(minutes);
        secondAdapter = new NumericWheelAdapter(0, 59);
        secondsWheel.setAdapter(secondAdapter);
        secondsWheel.setCurrentItem(seconds);

        minutesWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedTimeView.setText(calculateTimeText());
            }
        });
        secondsWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedTimeView.setText(calculateTimeText());
            }
        });
        // Sets the label for the initial positions, which also resets millisecond to the value the
        // wheels show.
        selectedTimeView.setText(calculateTimeText());
    }

    /**
     * Builds the label with Chinese minute and second units. As a side effect, it rewrites
     * millisecond from the wheel positions; for example, positions 2 and 15 give (2 * 60 + 15) *
     * 1000 = 135000.
     */
    private String calculateTimeText() {
        String minuteString = String.valueOf(minutesWheel.getAdapter().getItem(minutesWheel.getCurrentItem()));
        String secondString = String.valueOf(secondsWheel.getAdapter().getItem(secondsWheel.getCurrentItem()));
        millisecond = (minutesWheel.getCurrentItem() * 60 + secondsWheel.getCurrentItem()) * 1000;
        return minuteString + "分 " + secondString + "秒";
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

    public void setDialogClickListener(@Nullable OnDelayConfirmListener clickListener) {
        listener = clickListener;
    }
}
