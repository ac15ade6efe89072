/*
 * Picker entry with Lombok accessors; the value fields are carried along for the caller and play
 * no part in what the wheel shows.
 */
package com.veltaren.phone.bean;

import com.contrarywind.interfaces.IPickerViewData;

import lombok.Getter;
import lombok.Setter;

/**
 * One entry of the time limit picker: its label and its value, either as text (milliseconds) or
 * as a number (seconds). The wheel shows the label.
 */
@Getter
@Setter
public class TimeLimitBean implements IPickerViewData {
    private String label;
    private String value;
    private float numberValue;

    @Override
    public String getPickerViewText() {
        return label;
    }
}
