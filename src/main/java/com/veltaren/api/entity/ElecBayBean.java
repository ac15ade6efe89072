/*
 * Pairs a date string with nullable Float elec and bill values.
 */
package com.veltaren.api.entity;

public class ElecBayBean {

    public String date;
    public Float elec;
    public Float bill;

}
