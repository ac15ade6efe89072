/*
 * Bottom sheet with one non-cyclic wheel for choosing a WheelValueBean from a list supplied by the
 * caller. The list is given to the constructor and loaded into the wheel in onCreate. setCurItem
 * chooses which value starts selected, matching on each bean's value string. Pressing save passes
 * the bean under the wheel's current row to the listener, if one is set.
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

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.WheelValueBean;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.List;

public class BottomWheelViewDialog extends BottomPopupView {

    private String label;
    /**
     * Matched with equals against each bean's value, so a null here matches nothing and the first
     * row is chosen.
     */
    private String selectedValue;

    private OnValueSelectedListener clickListener;
    private WheelView wheelView;
    private ArrayWheelAdapter adapter;
    private TextView labelView;
    private TextView selectedView;
    private List<WheelValueBean> items;

    public BottomWheelViewDialog(@NonNull Context context, List<WheelValueBean> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_key_change;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        labelView = findViewById(R.id.tv_label);
        selectedView = findViewById(R.id.tv_selected);
        wheelView = findViewById(R.id.options1);

        View saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The adapter is only built in setItems from a WheelValueBean list, so the
                    // cast holds.
                    WheelValueBean deviceTypeBean = (WheelValueBean) adapter.getItem(wheelView.getCurrentItem());
                    clickListener.onSelected(deviceTypeBean);
                }
            }
        });

        // A null or empty label keeps the text from the layout.
        if (!TextUtils.isEmpty(label)) {
            labelView.setText(label);
        }

        setupWheel();
        // Loads the list from the constructor; setItems can be called again later to replace it.
        setItems(items);
    }

    public void setLabel(String label) {
        this.label = label;
        if (labelView != null) {
            labelView.setText(label);
        }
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

    /**
     * Must not be called before onCreate(), since wheelView is still null then. With no match for
     * selectedValue the first item is selected; each bean's value must be non-null.
     */
    public void setItems(List<WheelValueBean> items) {
        int curIndex = 0;
        // If several beans share the selected value, the last one wins here, whereas setCurItem
        // stops at the first.
        for (int i = 0; i < items.size(); i++) {
            WheelValueBean bean = items.get(i);
            if (bean.getValue().equals(selectedValue)) {
                curIndex = i;
            }
        }

        adapter = new ArrayWheelAdapter(items);
        wheelView.setAdapter(adapter);
        wheelView.setCurrentItem(curIndex);
    }

    /**
     * Before onCreate this only records the value for setItems. Afterwards it moves the wheel to
     * the first matching row and leaves it unchanged if none matches.
     */
    public void setCurItem(String selected) {
        this.selectedValue = selected;

        if (wheelView != null) {
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                WheelValueBean tempValue = (WheelValueBean) adapter.getItem(i);
                if (tempValue.getValue().equals(selectedValue)) {
                    wheelView.setCurrentItem(i);
                    break;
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


    public void setDialogClickListener(@Nullable OnValueSelectedListener listener) {
        this.clickListener = listener;
    }

    public interface OnValueSelectedListener {
        void onSelected(WheelValueBean bean);
    }

}
