/*
 * Describes one action a switch key can be bound to, and holds both the fixed-choice list and the
 * numeric range fields in one type.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * An action a switch key can be bound to: either a list of fixed values or a numeric range.
 */
@Getter
@Setter
public class DeviceBindingData {
    private String key;
    private String name;
    private int actionType;
    private int bingingType;
    private String unit;
    /**
     * These are whole-number bounds and a step for a range binding; for example, min 0, max 100
     * and step 10 give eleven settings.
     */
    private int max;
    private int min;
    private int step;
    private List<Data> data;

    @Getter
    @Setter
    public static class Data {
        private String name;
        /**
         * Typed Object, so a choice can hold whatever value type the parsed data gives it.
         */
        private Object value;
        private int bindActionType;
    }
}
