/*
 * Picker entry with Lombok accessors; its wheel text depends on whether the event name has been
 * filled in.
 */
package com.veltaren.phone.bean;

import com.contrarywind.interfaces.IPickerViewData;

import lombok.Getter;
import lombok.Setter;

/**
 * One offset of the sunrise/sunset picker: value in seconds from the event (negative is before),
 * its label, and the event's name once the dialog has set it.
 */
@Getter
@Setter
public class SunriseSunsetTimeBean implements IPickerViewData {
    private String label;
    private int value;
    private String sunriseSunsetType;

    /**
     * The label, after the event's name when one is set, e.g. "Sunrise 2 hours before".
     */
    @Override
    public String getPickerViewText() {
        // Null and empty both count as unset, so the wheel shows the bare label, e.g. 2 hours
        // before.
        if (sunriseSunsetType == null || sunriseSunsetType.isEmpty()) {
            return label;
        }
        return sunriseSunsetType + " " + label;
    }
}
