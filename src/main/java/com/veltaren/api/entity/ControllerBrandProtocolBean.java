/*
 * Pairs a brand's name and int value with the list of protocols it supports, and all the accessors
 * come from Lombok.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * A brand a controller can speak to, with the protocols of that brand.
 */
@Getter
@Setter
public class ControllerBrandProtocolBean {
    private String brandName;
    private int brandValue;
    private List<ProtocolBean> protocols;

    /**
     * One protocol entry, made of a display name and its int value.
     */
    @Getter
    @Setter
    public static class ProtocolBean {
        private String name;
        private int value;
    }
}
