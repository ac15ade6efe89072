/*
 * Wraps a controller's manufacturer details, of which only the abbreviation is mapped; Lombok
 * supplies the accessors.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * Product information of a controller, with its manufacturer.
 */
@Getter
@Setter
public class ControllerProductInfoBean {
    private ManufactorInfo manufactorInfo;

    @Getter
    @Setter
    public static class ManufactorInfo {
        private String abbreviation;
    }
}
