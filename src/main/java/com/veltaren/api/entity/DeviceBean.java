/*
 * Models one device: its identifiers, its place in a house, room and floor, display flags, and a
 * DeviceState whose status and settings parts hold live values. Most status accessors delegate to
 * stateData. When stateData or the needed part is missing, getters return 0 (null for sensitivity)
 * and setters do nothing. The online and power flags exist twice, as booleans here and as 1/0 ints
 * in the status. setIsOnline and setIsOpen copy the booleans into the status, and getIsOnline and
 * getIsOpen read back from it. setStatus swaps in a new status, and setDeviceBaseConfigInfo
 * overlays type-level configuration.
 */
package com.veltaren.api.entity;

import device.storage.ThemeConfig;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * Lombok adds getters and setters for the remaining fields. Where a method of the same name is
 * written below, Lombok keeps the hand-written one, so those explicit accessors behave exactly
 * like generated ones.
 */
@Getter
@Setter
public class DeviceBean {
    public static final int ENVIRONMENT_TYPE_TEMPERATURE = 2;//温度
    public static final int ENVIRONMENT_TYPE_HUMIDITY = 3;//湿度
    public static final int ENVIRONMENT_TYPE_AIR_QUALITY = 5;//空气质量
    public static final int ENVIRONMENT_TYPE_HUMAN_BODY_INDUCTION = 9;//人体感应
    public static final int ENVIRONMENT_TYPE_HUMAN_PRESENCE_INDUCTION = 10;//人体存在感应

    private Long localId;
    // 设备信息 - 根级别字段
    private String deviceSerialNo; // 设备序列号
    private String controllerSerialNo;
    private int sort;
    private int lastSort;
    private int roomSort;
    //房屋信息 -- 字段
    private String houseSerialNo;
    private String houseName;
    private String roomSerialNo;
    private String roomName;
    private String floorSerilaNo;
    private String floorName;
    private int linkType;
    /**
     * Lombok accessors are turned off for the boolean isX fields, because Lombok would name them
     * isX() and setX(boolean). Callers use the hand-written getIsX and setIsX pairs instead.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private boolean isHomePage;
    private List<SceneBean> homeScenes;

    // 基础信息
    private String type; // 设备类型
    private String deviceType; // 设备类型
    private String deviceMac; // 设备MAC地址
    private String deviceSn; // 设备SN号
    private String name; // 设备名称

    private DeviceState stateData; // 设备状态数据
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private boolean isFavourite;// 是否收藏
    /**
     * getIsOnline never reads this field; it computes its answer from stateData and stateType
     * alone.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private boolean isOnline;// 设备是否在线
    /**
     * Works as a cache of the power flag: getIsOpen overwrites it from status.power whenever a
     * status exists.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private boolean isOpen;// 设备开关状态
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private boolean isSwitch;
    /**
     * getIsOnline reports true only when this equals 1, whatever the status says.
     */
    private int stateType;
    private String ip;
    private String productModel; // 设备型号
    private String imageUrl; // web请求图片中间部分
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private boolean isDisable;
    private String version; // 设备固件版本

    private int pos;
    // 触发与变量信息
    private int trigger;
    private int isMission;
    private int isEnvironment;
    private int environmentType;
    private int hasControlCard;
    private String mainControlType;
    private int hasCard;
    private List<DeviceTriggerType> triggerData;
    private List<DeviceBindingData> bingingData;
    /**
     * setDeviceBaseConfigInfo leaves this alone, so it is filled only through the constructor or
     * the Lombok setter.
     */
    private List<DeviceCustomKeyBean.KeyData> deviceCustomKeys;

    /**
     * The parameter order does not follow the field order: isSwitch comes after isDisable, and
     * hasCard before hasControlCard, so callers must match positions exactly. The isOnline and
     * isOpen values are stored as raw fields and not copied into stateData, unlike setIsOnline and
     * setIsOpen.
     */
    public DeviceBean(Long localId, String deviceSerialNo, String controllerSerialNo, int sort, int lastSort, int roomSort, String type, String deviceType, String deviceMac, String deviceSn, String name, DeviceState stateData, boolean isFavourite, boolean isOnline, boolean isOpen, int stateType, String imageUrl, boolean isDisable, boolean isSwitch, int pos, String productModel, String houseSerialNo, String houseName, int linkType, String roomSerialNo, String roomName, String floorSerilaNo, String floorName, boolean isHomePage, String version, String ip, int trigger, int isMission, int isEnvironment, int environmentType, int hasCard, int hasControlCard, String mainControlType, List<DeviceTriggerType> triggerData, List<DeviceBindingData> bingingData, List<DeviceCustomKeyBean.KeyData> deviceCustomKeys) {
        this.localId = localId;
        this.deviceSerialNo = deviceSerialNo;
        this.controllerSerialNo = controllerSerialNo;
        this.sort = sort;
        this.lastSort = lastSort;
        this.roomSort = roomSort;
        this.type = type;
        this.deviceType = deviceType;
        this.deviceMac = deviceMac;
        this.deviceSn = deviceSn;
        this.name = name;
        this.stateData = stateData;
        this.isFavourite = isFavourite;
        this.isOnline = isOnline;
        this.isOpen = isOpen;
        this.stateType = stateType;
        this.imageUrl = imageUrl;
        this.isDisable = isDisable;
        this.isSwitch = isSwitch;
        this.pos = pos;
        this.productModel = productModel;
        this.houseSerialNo = houseSerialNo;
        this.houseName = houseName;
        this.linkType = linkType;
        this.roomSerialNo = roomSerialNo;
        this.roomName = roomName;
        this.floorSerilaNo = floorSerilaNo;
        this.floorName = floorName;
        this.isHomePage = isHomePage;
        this.version = version;
        this.ip = ip;
        this.trigger = trigger;
        this.isMission = isMission;
        this.isEnvironment = isEnvironment;
        this.environmentType = environmentType;
        this.hasCard = hasCard;
        this.hasControlCard = hasControlCard;
        this.mainControlType = mainControlType;
        this.triggerData = triggerData;
        this.bingingData = bingingData;
        this.deviceCustomKeys = deviceCustomKeys;
    }

    /**
     * Leaves stateData null. The status getters then return their defaults, and setStatus would
     * fail at stateData.setStatus.
     */
    public DeviceBean() {
    }

    /**
     * Requires a non-null stateData, which is dereferenced on the last line. The boolean flags are
     * taken from the new status first, but their 1/0 copies are written into whatever status
     * stateData held before the swap; the new status then replaces it.
     */
    public void setStatus(DeviceState.StatusDTO status) {
        setOnline(status.getOnline());
        setPower(status.getPower());
        stateData.setStatus(status);
    }

    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    /**
     * Also copies the flag into status.online as 1 or 0, but only when a status exists. Otherwise
     * just the field changes.
     */
    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
        if (getStateData() == null || getStateData().getStatus() == null) {
            return;
        }
        getStateData().getStatus().setOnline(isOnline ? 1 : 0);
    }

    public void setIsSwitch(boolean isSwitch) {
        this.isSwitch = isSwitch;
    }

    /**
     * Mirrors the flag into status.power as 1 or 0 when a status exists. That is the value
     * getIsOpen reads back later.
     */
    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
        if (getStateData() == null || getStateData().getStatus() == null) return;
        getStateData().getStatus().setPower(isOpen ? 1 : 0);
    }

    /**
     * Builds the URL from a fixed prefix, ThemeConfig.getThemeFolder(), imageUrl and a state
     * suffix. "_on.png" is chosen when the device is both open and online, or whenever
     * mainControlType is "1". For example, with imageUrl "lamp", open true, online false and
     * mainControlType "0", the URL ends "lamp_off.png".
     */
    public String getStatusImageUrl() {
        return "https://config.example/resource/"
                + ThemeConfig.getThemeFolder()
                + imageUrl + ((getIsOpen() && getIsOnline()) || "1".equals(mainControlType) ? "_on.png" : "_off.png");
    }

    /**
     * Same prefix and theme folder as getStatusImageUrl, but the suffix is fixed and the device
     * state is ignored.
     */
    public String getOnImageUrl() {
        return "https://config.example/resource/"
                + ThemeConfig.getThemeFolder()
                + imageUrl + "_on.png";
    }

    public String getOffImageUrl() {
        return "https://config.example/resource/"
                + ThemeConfig.getThemeFolder()
                + imageUrl + "_off.png";
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsDisable(boolean isDisable) {
        this.isDisable = isDisable;
    }

    public String getHouseSerialNo() {
        return houseSerialNo;
    }

    public void setHouseSerialNo(String houseSerialNo) {
        this.houseSerialNo = houseSerialNo;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRoomSerialNo() {
        return roomSerialNo;
    }

    public void setRoomSerialNo(String roomSerialNo) {
        this.roomSerialNo = roomSerialNo;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getFloorSerilaNo() {
        return floorSerilaNo;
    }

    public void setFloorSerilaNo(String floorSerilaNo) {
        this.floorSerilaNo = floorSerilaNo;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    /**
     * A null argument is ignored. Otherwise ten fields are overwritten, including type, even when
     * the incoming values are null or 0. deviceCustomKeys and the settingData rows are not copied.
     */
    public void setDeviceBaseConfigInfo(DeviceBaseConfigInfo deviceBaseConfigInfo) {
        if (deviceBaseConfigInfo == null) return;
        setType(deviceBaseConfigInfo.getType());
        setTrigger(deviceBaseConfigInfo.getTrigger());
        setIsMission(deviceBaseConfigInfo.getIsMission());
        setIsEnvironment(deviceBaseConfigInfo.getIsEnvironment());
        setEnvironmentType(deviceBaseConfigInfo.getEnvironmentType());
        setHasCard(deviceBaseConfigInfo.getHasCard());
        setHasControlCard(deviceBaseConfigInfo.getHasControlCard());
        setMainControlType(deviceBaseConfigInfo.getMainControlType());
        setTriggerData(deviceBaseConfigInfo.getTriggerData());
        setBingingData(deviceBaseConfigInfo.getBingingData());
    }

    /**
     * Pattern for the status getters below: return 0 when stateData or its status is missing,
     * otherwise return the status value unchanged.
     */
    public Integer getLight() {
        if (getStateData() == null) return 0;
        if (getStateData().getStatus() == null) return 0;
        return getStateData().getStatus().getLight();
    }

    /**
     * Pattern for the status setters below: when there is no status object to hold the value, the
     * write is dropped without any signal to the caller.
     */
    public void setLight(Integer light) {
        if (getStateData() == null) return;
        if (getStateData().getStatus() == null) return;
        getStateData().getStatus().setLight(light);
    }

    public Integer getStrokeState() {
        if (getStateData() == null) return 0;
        if (getStateData().getStatus() == null) return 0;
        return getStateData().getStatus().getStrokestate();
    }

    public void setStrokeState(Integer strokeState) {
        if (getStateData() == null) return;
        if (getStateData().getStatus() == null) return;
        getStateData().getStatus().setStrokestate(strokeState);
    }

    public Integer getStrokeStatePercentage() {
        if (getStateData() == null) return 0;
        if (getStateData().getStatus() == null) return 0;
        return getStateData().getStatus().getStrokepercentage();
    }

    public void setStrokeStatePercentage(Integer strokeStatePercentage) {
        if (getStateData() == null) return;
        if (getStateData().getStatus() == null) return;
        getStateData().getStatus().setStrokepercentage(strokeStatePercentage);
    }

    public Integer getKelvin() {
        if (getStateData() == null) return 0;
        if (getStateData().getStatus() == null) return 0;
        return getStateData().getStatus().getKelvin();
    }

    public void setKelvin(Integer kelvin) {
        if (getStateData() == null) return;
        if (getStateData().getStatus() == null) return;
        getStateData().getStatus().setKelvin(kelvin);
    }

    public Integer getMode() {
        if (getStateData() == null) return 0;
        if (getStateData().getStatus() == null) return 0;
        return getStateData().getStatus().getMode();
    }

    public void setMode(Integer mode) {
        if (getStateData() == null) return;
        if (getStateData().getStatus() == null) return;
        getStateData().getStatus().setMode(mode);
    }

    public Integer getWindSpeed() {
        if (getStateData() == null) return 0;
        if (getStateData().getStatus() == null) return 0;
        return getStateData().getStatus().getWindspeed();
    }

    public void setWindSpeed(Integer windSpeed) {
        if (getStateData() == null) return;
        if (getStateData().getStatus() == null) return;
        getStateData().getStatus().setWindspeed(windSpeed);
    }

    /**
     * The return type is int, so a null lock in the status is turned into 0 here; returning it
     * directly would throw when unboxed.
     */
    public int getLock() {
        if (getStateData() == null) return 0;
        if (getStateData().getStatus() == null) return 0;
        return getStateData().getStatus().getLock() == null ? 0 : getStateData().getStatus().getLock();
    }

    public void setLock(Integer lock) {
        if (getStateData() == null) return;
        if (getStateData().getStatus() == null) return;
        getStateData().getStatus().setLock(lock);
    }

    public Integer getExhaustSpeed() {
        if (getStateData() == null) return 0;
        if (getStateData().getStatus() == null) return 0;
        return getStateData().getStatus().getExhaustspeed();
    }

    public void setExhaustSpeed(Integer exhaustSpeed) {
        if (getStateData() == null) return;
        if (getStateData().getStatus() == null) return;
        getStateData().getStatus().setExhaustspeed(exhaustSpeed);
    }

    public Integer getWindDirection() {
        if (getStateData() == null) return 0;
        if (getStateData().getStatus() == null) return 0;
        return getStateData().getStatus().getWinddirection();
    }

    public void setWindDirection(Integer windDirection) {
        if (getStateData() == null) return;
        if (getStateData().getStatus() == null) return;
        getStateData().getStatus().setWinddirection(windDirection);
    }

    public Integer getTemperature() {
        if (getStateData() == null) return 0;
        if (getStateData().getStatus() == null) return 0;
        return getStateData().getStatus().getTemperature();
    }

    public void setTemperature(Integer temperature) {
        if (getStateData() == null) return;
        if (getStateData().getStatus() == null) return;
        getStateData().getStatus().setTemperature(temperature);
    }

    /**
     * This value has a getter only; it comes from the device status and nothing here writes it.
     */
    public Integer getAmbienttemperature() {
        if (getStateData() == null) return 0;
        if (getStateData().getStatus() == null) return 0;
        return getStateData().getStatus().getAmbienttemperature();
    }

    /**
     * Sensitivity is stored in stateData's settings part, not in its status, so this write depends
     * on settings being present.
     */
    public void setSensitivity(Integer sensitivity) {
        if (getStateData() == null) return;
        if (getStateData().getSettings() == null) return;
        getStateData().getSettings().setSensitivity(sensitivity);
    }

    /**
     * Unlike the status getters, this returns null rather than 0 when stateData or its settings
     * part is missing.
     */
    public Integer getSensitivity() {
        if (getStateData() == null) return null;
        if (getStateData().getSettings() == null) return null;
        return getStateData().getSettings().getSensitivity();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    /**
     * Only the value 1 means on. 0, -1 or any other value switches the device off through
     * setIsOpen.
     */
    public void setPower(int power) {
        if (power == 1) {
            setIsOpen(true);
        } else {
            setIsOpen(false);
        }
    }

    /**
     * Only 1 counts as online. For example, setOnline(-1) calls setIsOnline(false), which writes 0
     * into status.online. After that, getIsOnline no longer uses its -1 fallback branch and
     * returns false.
     */
    public void setOnline(int online) {
        if (online == 1) {
            setIsOnline(true);
        } else {
            setIsOnline(false);
        }
    }

    public boolean getIsFavourite() {
        return isFavourite;
    }

    /**
     * Two cases. When there is no status, or status.online is -1, the result is stateType == 1.
     * Otherwise both must hold: online == 1 and stateType == 1. For example, online 1 with
     * stateType 0 gives false, and online -1 with stateType 1 gives true.
     */
    public boolean getIsOnline() {
        if (getStateData() == null || getStateData().getStatus() == null || getStateData().getStatus().getOnline() == -1) {
            return stateType == 1;
        } else {
            return getStateData().getStatus().getOnline() == 1 && stateType == 1;
        }
    }


    /**
     * When a status exists, this reads status.power (1 means open) and saves the result in the
     * isOpen field as a side effect. Without a status it returns the field as last set.
     */
    public boolean getIsOpen() {
        if (getStateData() == null || getStateData().getStatus() == null) return isOpen;
        isOpen = getStateData().getStatus().getPower() == 1;
        return isOpen;
    }

    public boolean getIsDisable() {
        return isDisable;
    }

    public boolean getIsSwitch() {
        return isSwitch;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean getIsHomePage() {
        return isHomePage;
    }

    public void setIsHomePage(boolean homePage) {
        isHomePage = homePage;
    }

    public List<SceneBean> getHomeScenes() {
        return homeScenes;
    }

    public void setHomeScenes(List<SceneBean> homeScenes) {
        this.homeScenes = homeScenes;
    }
}
