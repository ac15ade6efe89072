/*
 * Names one push-message recipient by user serial number and name, and keeps a subscription type
 * as a string.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * A family member who receives a scene's or linkage's push message.
 */
@Getter
@Setter
public class SubMessagePeople {
    private String userSerialNo;
    private String userName;
    private String subMessageType;
}
