/*
 * Wraps a list of custom key entries, each tied to a device serial number; DeviceBean stores
 * KeyData elements in its deviceCustomKeys field.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class DeviceCustomKeyBean {
    private List<KeyData> deviceCustomKeys;

    @Getter
    @Setter
    public static class KeyData {
        private String deviceSerialNo;
        private String customKeySerialNo;
        private String keyIndex;
        private String keyName;
    }
}
