/*
 * Holds one protocol record: an int id, a serial number string, and brand and protocol entries
 * each given as an int value and a name. It has only plain getters and setters, so ints read 0 and
 * strings null until set, and nothing links a value to its name.
 */
package com.veltaren.api.entity;

public class ControllerProtocolBean {

    private int id;
    private String protocolSerialNo;
    private int brandValue;
    private String brandName;
    private int protocolValue;
    private String protocolName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProtocolSerialNo() {
        return protocolSerialNo;
    }

    public void setProtocolSerialNo(String protocolSerialNo) {
        this.protocolSerialNo = protocolSerialNo;
    }

    public int getBrandValue() {
        return brandValue;
    }

    public void setBrandValue(int brandValue) {
        this.brandValue = brandValue;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public int getProtocolValue() {
        return protocolValue;
    }

    public void setProtocolValue(int protocolValue) {
        this.protocolValue = protocolValue;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }
}
