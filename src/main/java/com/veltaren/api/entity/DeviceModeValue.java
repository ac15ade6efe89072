/*
 * Holds one selectable device value, and equality and hashing use only its name and value.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

import java.util.Objects;

/**
 * One selectable mode, wind speed or direction value of a device, with its display name and image.
 */
@Getter
@Setter
public class DeviceModeValue {
    private String name;
    private int value;
    private String image;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceModeValue)) return false;
        DeviceModeValue that = (DeviceModeValue) o;
        // The image is ignored: {"Cool", 1, a.png} equals {"Cool", 1, b.png}, and Objects.equals
        // lets either name be null.
        return value == that.value && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hash(name, value);
    }
}
