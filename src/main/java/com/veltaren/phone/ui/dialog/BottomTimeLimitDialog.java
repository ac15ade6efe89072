/*
 * Bottom sheet with a single non-cyclic wheel for picking a time limit, in one of two modes chosen
 * by setType. Hours mode offers five fixed durations from 3 hours to 2 days, stored as millisecond
 * strings. Seconds mode offers sixteen delays, stored as floats. The caller sets the type, label
 * and preselected value before showing the popup; onCreate then finds the views, styles the wheel,
 * builds the rows and picks the starting row from selectedValue. Pressing save hands the bean
 * under the wheel's current row to the listener, if one is set.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.TimeLimitBean;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

public class BottomTimeLimitDialog extends BottomPopupView {

    // Delay options in seconds, used for TYPE_SECONDS
    private float[] delayValues = {0.0f, 0.7f, 1.0f, 1.4f, 2.0f, 2.8f, 4.0f, 5.7f, 8.0f, 11.3f, 16.0f, 22.6f, 32.0f, 45.3f, 64.0f, 90.5f};

    public static final int TYPE_HOURS = 1;
    public static final int TYPE_SECONDS = 2;

    /**
     * Read only in loadItems, which runs once from onCreate, so setType must be called before the
     * popup is built. Any value other than the two constants yields an empty wheel.
     */
    private int type = TYPE_HOURS;
    private String label;
    /**
     * Preselection set by setSelectedItem. It is compared against millisecond values in hours mode
     * and against delayValues in seconds mode. The default of 0 selects the first row in either
     * mode.
     */
    private float selectedValue;

    private OnTimeLimitSelectedListener clickListener;
    private WheelView wheelView;
    private ArrayWheelAdapter adapter;
    private TextView labelView;

    public BottomTimeLimitDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_time_limit;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        labelView = findViewById(R.id.tv_label);
        wheelView = findViewById(R.id.options1);

        View saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The adapter only ever holds TimeLimitBean rows built in loadItems, so the
                    // cast holds for any row.
                    TimeLimitBean deviceTypeBean = (TimeLimitBean) adapter.getItem(wheelView.getCurrentItem());
                    clickListener.onSelected(deviceTypeBean);
                }
            }
        });

        labelView.setText(label);
        setupWheel();
        loadItems();
    }

    /**
     * Stores the text for onCreate and, once the view exists, also updates it in place.
     */
    public void setLabel(String label) {
        this.label = label;
        if (labelView != null) {
            labelView.setText(label);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    private void setupWheel() {
        wheelView.setGravity(Gravity.CENTER);
        wheelView.setCyclic(false);

        wheelView.setAlphaGradient(true);
        wheelView.setItemsVisibleCount(5);
        wheelView.setDividerColor(Color.TRANSPARENT);

        wheelView.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        wheelView.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));
    }

    private void loadItems() {
        List<TimeLimitBean> items = new ArrayList<>();

        int curIndex = 0;
        // Each entry's value is minutes times 60 000, for example 180 × 60 000 = 10 800 000 ms for
        // the 3-hour row. The largest, 2 days, is 172 800 000 ms and still fits an int.
        if (type == TYPE_HOURS) {
            // Values are in milliseconds
            TimeLimitBean bean = new TimeLimitBean();
            bean.setLabel("3小时");
            int value = 1000 * 60 * 180;
            // The int value is widened to float for this comparison. With no match, curIndex keeps
            // 0, so the 3-hour row is selected.
            if (selectedValue == value) {
                curIndex = 0;
            }

            bean.setValue(value + "");
            items.add(bean);

            bean = new TimeLimitBean();
            bean.setLabel("6小时");
            value = 1000 * 60 * 360;
            if (selectedValue == value) {
                curIndex = 1;
            }

            bean.setValue(value + "");
            items.add(bean);

            bean = new TimeLimitBean();
            bean.setLabel("12小时");
            value = 1000 * 60 * 720;
            if (selectedValue == value) {
                curIndex = 2;
            }

            bean.setValue(value + "");
            items.add(bean);

            bean = new TimeLimitBean();
            bean.setLabel("24小时");
            value = 1000 * 60 * 1440;
            if (selectedValue == value) {
                curIndex = 3;
            }

            bean.setValue(value + "");
            items.add(bean);

            bean = new TimeLimitBean();
            bean.setLabel("2天");
            value = 1000 * 60 * 1440 * 2;
            if (selectedValue == value) {
                curIndex = 4;
            }

            bean.setValue(value + "");
            items.add(bean);
        } else if (type == TYPE_SECONDS) {
            // One row per delayValues entry, so the row index equals the array index and curIndex
            // can be taken from i directly.
            for (int i = 0; i < delayValues.length; i++) {
                TimeLimitBean bean = new TimeLimitBean();
                // The zero delay is labelled with a localized string instead of a number.
                if (delayValues[i] == 0.0f) {
                    bean.setLabel(getResources().getString(R.string.immediately));
                } else if (i == 6) {
                    bean.setLabel(delayValues[i] + "s" + "默认");
                } else {
                    bean.setLabel(delayValues[i] + "s");
                }
                // Seconds rows keep their value as a float, whereas hours rows store it as a
                // string.
                bean.setNumberValue(delayValues[i]);

                items.add(bean);
                if (delayValues[i] == selectedValue) {
                    curIndex = i;
                }
            }
        }

        adapter = new ArrayWheelAdapter(items);
        wheelView.setAdapter(adapter);
        wheelView.setCurrentItem(curIndex);
    }

    /**
     * Before onCreate this only stores the value for loadItems. Afterwards it scans the built
     * rows, without rebuilding them, and moves the wheel to each row whose numeric value equals
     * the argument. With no match, the wheel stays where it is.
     */
    public void setSelectedItem(float value) {
        this.selectedValue = value;

        if (wheelView != null) {
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                TimeLimitBean tempValue = (TimeLimitBean) adapter.getItem(i);
                if (tempValue.getNumberValue() == value) {
                    wheelView.setCurrentItem(i);
                }
            }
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

    public void setDialogClickListener(@Nullable OnTimeLimitSelectedListener listener) {
        this.clickListener = listener;
    }

    public interface OnTimeLimitSelectedListener {
        void onSelected(TimeLimitBean bean);
    }

}
