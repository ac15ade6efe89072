/*
 * Holds one house transfer request as plain fields, and Lombok generates every getter and setter.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * A house transfer request: its serial number, the house, the recipient, the message and
 * congratulations text, and the state (1 pending, 2 received, 3 rejected, 4 cancelled).
 */
@Getter
@Setter
public class ApplyTransferBean {
    private String transferSerialNo;
    private String houseSerialNo;
    private String recipientPhone;
    private String recipientName;
    private String content;
    private String congratulations;
    /**
     * The field is an int, so an unset request reads 0, which is none of the four listed states.
     */
    private int state;
}
