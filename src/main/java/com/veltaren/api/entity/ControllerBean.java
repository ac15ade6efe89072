/*
 * Holds the data of one controller: identifiers, network and product details, state, and nested
 * product, protocol and device data. The 20-argument constructor fills every field except
 * deviceItems, productInfoDto, protocol and brandProtocols, which are set only through their
 * setters. The Long, Boolean and Integer fields are wrapper types and may be null, and only
 * getStateType substitutes a default; every other accessor returns exactly what was stored.
 */
package com.veltaren.api.entity;

import java.util.List;

public class ControllerBean {

    /**
     * A Long, so it may be null; only the full constructor and setLocalId assign it.
     */
    private Long localId;
    private String controllerSerialNo;
    private String masterSerialNo;
    private String name;
    private String productModel; // 产品型号
    private String gatewayId;
    private String deviceMac;
    private String deviceSn;
    private String productInfoSerialNo;
    private String imageUrl;
    private String version;
    private String ip;
    /**
     * Boolean wrappers: their accessors return null when unset, and unboxing that into a boolean
     * throws NullPointerException.
     */
    private Boolean isSlave;
    private Boolean isDisable;
    /**
     * Not a constructor argument; stays null after either constructor until setDeviceItems is
     * called.
     */
    private List<DeviceBean> deviceItems;

    private Integer stateType;
    private String seriesNumber;
    private String seriesName;
    private String latestVersion;
    private String codeNo;

    private String houseSerialNo;
    /**
     * These three are also left out of the constructor and start null.
     */
    private ControllerProductInfoBean productInfoDto;
    /**
     * protocol holds a single ControllerProtocolBean while brandProtocols holds a list; both are
     * stored by reference.
     */
    private ControllerProtocolBean protocol; // 协议
    private List<ControllerBrandProtocolBean> brandProtocols; // 品牌协议

    /**
     * Parameters follow a different order from the fields: isDisable comes right after
     * productInfoSerialNo, before imageUrl, and isSlave follows ip. Many neighbouring parameters
     * share the type String or Boolean, so swapped arguments still compile and land silently in
     * the wrong field.
     */
    public ControllerBean(Long localId, String controllerSerialNo, String masterSerialNo, String name, String productModel, String gatewayId,
                          String deviceMac, String deviceSn, String productInfoSerialNo, Boolean isDisable, String imageUrl, String version,
                          String ip, Boolean isSlave, Integer stateType, String seriesNumber, String seriesName, String latestVersion, String codeNo,
                          String houseSerialNo) {
        this.localId = localId;
        this.controllerSerialNo = controllerSerialNo;
        this.masterSerialNo = masterSerialNo;
        this.name = name;
        this.productModel = productModel;
        this.gatewayId = gatewayId;
        this.deviceMac = deviceMac;
        this.deviceSn = deviceSn;
        this.productInfoSerialNo = productInfoSerialNo;
        this.isDisable = isDisable;
        this.imageUrl = imageUrl;
        this.version = version;
        this.ip = ip;
        this.isSlave = isSlave;
        this.stateType = stateType;
        this.seriesNumber = seriesNumber;
        this.seriesName = seriesName;
        this.latestVersion = latestVersion;
        this.codeNo = codeNo;
        this.houseSerialNo = houseSerialNo;
    }

    /**
     * Leaves every field null; fields are then filled through the setters.
     */
    public ControllerBean() {
    }

    public String getControllerSerialNo() {
        return controllerSerialNo;
    }

    public void setControllerSerialNo(String controllerSerialNo) {
        this.controllerSerialNo = controllerSerialNo;
    }

    public String getMasterSerialNo() {
        return masterSerialNo;
    }

    public void setMasterSerialNo(String masterSerialNo) {
        this.masterSerialNo = masterSerialNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getProductInfoSerialNo() {
        return productInfoSerialNo;
    }

    public void setProductInfoSerialNo(String productInfoSerialNo) {
        this.productInfoSerialNo = productInfoSerialNo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * isIsSlave and getIsSlave both return the same field unchanged, null included.
     */
    public Boolean isIsSlave() {
        return isSlave;
    }

    public void setIsSlave(Boolean isSlave) {
        this.isSlave = isSlave;
    }

    public Integer getStateType() {
        // A null stateType reads as 0, so after setStateType(null) this returns 0 and callers
        // cannot tell an unset state from a stored 0.
        return stateType == null ? 0 : stateType;
    }

    public void setStateType(Integer stateType) {
        this.stateType = stateType;
    }

    public void setIsDisable(Boolean isDisable) {
        this.isDisable = isDisable;
    }

    /**
     * isIsDisable and getIsDisable return the same field, null included.
     */
    public Boolean isIsDisable() {
        return isDisable;
    }

    public String getSeriesNumber() {
        return seriesNumber;
    }

    public void setSeriesNumber(String seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getCodeNo() {
        return codeNo;
    }

    public void setCodeNo(String codeNo) {
        this.codeNo = codeNo;
    }

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public Boolean getIsDisable() {
        return isDisable;
    }

    public Boolean getIsSlave() {
        return isSlave;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this bean.
     */
    public List<DeviceBean> getDeviceItems() {
        return deviceItems;
    }

    public void setDeviceItems(List<DeviceBean> deviceItems) {
        this.deviceItems = deviceItems;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getHouseSerialNo() {
        return houseSerialNo;
    }

    public void setHouseSerialNo(String houseSerialNo) {
        this.houseSerialNo = houseSerialNo;
    }

    public ControllerProductInfoBean getProductInfoDto() {
        return productInfoDto;
    }

    public void setProductInfoDto(ControllerProductInfoBean productInfoDto) {
        this.productInfoDto = productInfoDto;
    }

    public ControllerProtocolBean getProtocol() {
        return protocol;
    }

    public void setProtocol(ControllerProtocolBean protocol) {
        this.protocol = protocol;
    }

    public List<ControllerBrandProtocolBean> getBrandProtocols() {
        return brandProtocols;
    }

    public void setBrandProtocols(List<ControllerBrandProtocolBean> brandProtocols) {
        this.brandProtocols = brandProtocols;
    }
}
