/*
 * Shows a bottom sheet with a single wheel of eleven time offsets in seconds, running from two
 * hours before to two hours after a sunrise or sunset. onCreate finds the views, styles the wheel,
 * then builds the items and selects the one whose value equals timeLong. The adapter's getItem
 * stamps each returned bean with sunrise or sunset text, chosen by sunriseSunsetType at the moment
 * of the call. Scrolling updates the selected-text view, and save passes the bean under the wheel
 * to the SunriseSunsetListener; setTimeLong also moves the wheel if the views already exist.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.contrarywind.view.WheelView;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.SunriseSunsetTimeBean;
import com.lxj.xpopup.core.BottomPopupView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class BottomSunriseSunsetDialog extends BottomPopupView {

    /**
     * 标题
     */
    private TextView labelView;

    /**
     * 选中的时间
     */
    private TextView selectedView;

    /**
     * 轮选器
     */
    private WheelView wheelView;
    /**
     * 回调
     */
    private SunriseSunsetListener dialogClickListener;

    /**
     * 1 selects the sunrise text and 2 the sunset text in the adapter's getItem; any other value
     * leaves the bean's type as it was.
     */
    private int sunriseSunsetType = 1;
    /**
     * This is null until initItems runs inside onCreate. The save, scroll and setTimeLong paths
     * all read beans through it.
     */
    private ArrayWheelAdapter adapter;
    /**
     * This is the offset in seconds to preselect; the default 0 matches the middle item.
     */
    private int timeLong;

    public BottomSunriseSunsetDialog(@NonNull Context context) {
        super(context);
    }

    public interface SunriseSunsetListener {
        /**
         * item is the adapter's bean at the wheel's current index, already stamped with the
         * sunrise or sunset text.
         */
        void onTimeSelected(SunriseSunsetTimeBean item);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_sunrise_sunset;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        labelView = findViewById(R.id.tv_label);
        selectedView = findViewById(R.id.tv_selected);
        wheelView = findViewById(R.id.options1);
        View saveBtn = findViewById(R.id.btn_save);

        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogClickListener != null) {
                    // adapter is built in initItems after this listener is attached, which is fine
                    // since a click can only come after onCreate finishes.
                    SunriseSunsetTimeBean item = (SunriseSunsetTimeBean) adapter.getItem(wheelView.getCurrentItem());
                    dialogClickListener.onTimeSelected(item);
                }
            }
        });
        initWheelView();
        initItems();
    }

    private void initWheelView() {
        // item文字居中显示
        wheelView.setGravity(Gravity.CENTER);
        // 不循环
        wheelView.setCyclic(false);
        wheelView.setAlphaGradient(true);
        // 分割线的颜色
        wheelView.setDividerColor(Color.TRANSPARENT);
        wheelView.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));

        // 设置可见项数, 垂直显示
        wheelView.setItemsVisibleCount(5);
        // 设置文字的大小
        wheelView.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));
        // This refreshes the selected-text view from the bean at the new index. Because it goes
        // through adapter.getItem, it also re-stamps that bean's sunrise/sunset text.
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                SunriseSunsetTimeBean item = (SunriseSunsetTimeBean) adapter.getItem(index);
                selectedView.setText(item.getPickerViewText());
            }
        });
    }

    private void initItems() {

        List<SunriseSunsetTimeBean> items = new ArrayList<>();
        // The index starts at the middle item, offset 0, and changes only when an item's value
        // equals timeLong exactly; a value between offsets, such as 120, keeps index 5.
        int currentItem = 5;

        // Each case sets a label and a signed offset in seconds: case 0 gives -60*60*2 = -7200,
        // case 5 gives 0 and case 10 gives 7200. The first five values are negative and the last
        // five positive.
        for (int i = 0; i < 11; i++) {
            SunriseSunsetTimeBean item = new SunriseSunsetTimeBean();
            switch (i) {
                case 0:
                    item.setLabel(getResources().getString(R.string.when_2_hours_ago));
                    item.setValue(-60 * 60 * 2);
                    break;
                case 1:
                    item.setLabel(getResources().getString(R.string.when_1_hours_ago));
                    item.setValue(-60 * 60);
                    break;
                case 2:
                    item.setLabel(getResources().getString(R.string.when_30_minutes_ago));
                    item.setValue(-60 * 30);
                    break;
                case 3:
                    item.setLabel(getResources().getString(R.string.when_10_minutes_ago));
                    item.setValue(-60 * 10);
                    break;
                case 4:
                    item.setLabel(getResources().getString(R.string.when_5_minutes_ago));
                    item.setValue(-60 * 5);
                    break;
                case 5:
                    item.setLabel(getResources().getString(R.string.when_time));
                    item.setValue(0);
                    break;
                case 6:
                    item.setLabel(getResources().getString(R.string.when_5_minutes_later));
                    item.setValue(60 * 5);
                    break;
                case 7:
                    item.setLabel(getResources().getString(R.string.when_10_minutes_later));
                    item.setValue(60 * 10);
                    break;
                case 8:
                    item.setLabel(getResources().getString(R.string.when_30_minutes_later));
                    item.setValue(60 * 30);
                    break;
                case 9:
                    item.setLabel(getResources().getString(R.string.when_1_hours_later));
                    item.setValue(60 * 60);
                    break;
                case 10:
                    item.setLabel(getResources().getString(R.string.when_2_hours_later));
                    item.setValue(60 * 60 * 2);
                    break;
                default:
                    break;
            }
            // timeLong set before onCreate runs is applied here; with the default 0 this picks index 5.
            if (item.getValue() == timeLong) {
                currentItem = i;
            }
            items.add(item);
        }

        // Because the type is written on every getItem call, each read from save, scroll or
        // setTimeLong reflects the sunriseSunsetType current at that moment. The stored bean is
        // changed in place.
        adapter = new ArrayWheelAdapter(items) {

            /**
             * 获取该item，并设置日出或日落类型
             */
            @Override
            public Object getItem(int index) {
                SunriseSunsetTimeBean timeBean = (SunriseSunsetTimeBean) super.getItem(index);
                switch (sunriseSunsetType) {
                    case 1:
                        // 日出
                        timeBean.setSunriseSunsetType(getResources().getString(R.string.sunrise));
                        break;
                    case 2:
                        // 日落
                        timeBean.setSunriseSunsetType(getResources().getString(R.string.sunset));
                        break;
                }
                return timeBean;
            }
        };
        wheelView.setAdapter(adapter);
        // The preset index is applied only after the adapter is attached, since it indexes the
        // adapter's items.
        wheelView.setCurrentItem(currentItem);
    }

    /**
     * This takes effect on the next getItem call, so it may be changed before or after the dialog
     * is shown.
     */
    public void setSunriseSunsetType(int type) {
        sunriseSunsetType = type;
    }

    /**
     * Before onCreate, wheelView is null and only the field is stored for initItems. After onCreate, the wheel
     * moves only when the value is one of the eleven offsets; otherwise nothing changes.
     */
    public void setTimeLong(int timeLong) {
        this.timeLong = timeLong;
        if (wheelView != null) {
            // The search goes through getItem, so it also re-stamps each bean's sunrise/sunset
            // text as it scans.
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                SunriseSunsetTimeBean item = (SunriseSunsetTimeBean) adapter.getItem(i);
                if (item.getValue() == timeLong) {
                    wheelView.setCurrentItem(i);
                    selectedView.setText(item.getPickerViewText());
                    return;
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

    public void setDialogClickListener(@Nullable SunriseSunsetListener listener) {
        this.dialogClickListener = listener;
    }
}
