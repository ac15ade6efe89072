// Stand-in for Android-PickerView (com.bigkoo.pickerview.adapter): a WheelAdapter over the whole
// numbers from min to max, given as strings without padding ("5", "12").
package com.bigkoo.pickerview.adapter;

import com.contrarywind.adapter.WheelAdapter;

public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * An index outside the range gives an empty string.
     */
    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // The library's adapter returns an Integer here, which its WheelView shows padded to
            // two digits; this stub returns an unpadded string.
            return String.valueOf(minValue + index);
        }
        return "";
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}
