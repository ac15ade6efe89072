/*
 * Holds one house's identity, the user's role in it, its location and the names of its region.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * A house the user belongs to, stored locally through HouseBeanDao; roleType 0 is the owner.
 */
@Getter
@Setter
public class HouseBean {
    /**
     * Boxed Long, so unlike the primitive fields it can be null.
     */
    private Long id;
    private String houseSerialNo;
    private String name;
    private int type;
    private int roleType;
    private String createTime;
    private double longitude;
    private double latitude;
    private int range;
    private String province;
    private String city;
    private String district;
    private String districtId;
}
