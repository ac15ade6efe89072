/*
 * Label and value pair built through its constructor; the wheel shows the label, and the value,
 * also text, is what the caller reads back.
 */
package com.veltaren.phone.bean;

import com.contrarywind.interfaces.IPickerViewData;

import lombok.Getter;
import lombok.Setter;

/**
 * One entry of a single wheel: the label shown and the value it stands for.
 */
@Getter
@Setter
public class WheelValueBean implements IPickerViewData {
    private String label;
    private String value;

    public WheelValueBean(String label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public String getPickerViewText() {
        return label;
    }
}
