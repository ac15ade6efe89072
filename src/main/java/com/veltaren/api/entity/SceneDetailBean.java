/*
 * Models the full detail of one scene: the scene's own attributes, the tasks it runs and the
 * switch bindings attached to it, held as lists of beans. Each SceneTaskBean holds at most one
 * delayed-task part, one device-instruction part and one push-message part, plus a list of linkage
 * entries. A device instruction in turn holds a DeviceItemStateDataBean with an attribute name and
 * a string-to-string status map. Most accessors store and return values unchanged, but getLinkType
 * reduces the stored value to 0 or 1, and getSceneTasks creates and keeps an empty list when none
 * is set.
 */
package com.veltaren.api.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SceneDetailBean {
    /**
     * sceneSerialNo : 场景序列号
     * name : 场景名称
     * image : 场景图标
     * isFavourite : false
     * isHide : false
     * sceneType : 场景类型
     * sort : 排序
     * houseSerialNo : 成员家庭Id
     * houseName : 所属家庭
     * linkType : 联动类型，为null时取0，否则取1
     * sceneTasks : [{"sceneTaskSerialNo":"","name":"","sort":"","sceneTaskType":"任务类型","taskSerialNo":"","image":"","taskBriefing":""}]}
     * switchBindList : [{"id":"","switchSerialNo":"","switchName":"","switchActionName":"","actionType":"开关工作类型","bindActionType":"场景任务类型","bindAction":[],"bindActionName":"场景名称","bindType":"开关类型","coreId":"开关核心主键","bindSateType":"开关成员状态","bindSerialNo":"开关绑定序列号"}]
     * bingSceneSerialNo : 成员绑定场景序列号
     */

    private String sceneSerialNo;
    private String name;
    private String image;
    /**
     * Boxed Boolean, so the value may be null when never set; getFavourite and getHide hand that
     * null on, and unboxing it into a boolean throws NullPointerException.
     */
    private Boolean isFavourite;
    private Boolean isHide;
    /**
     * Boxed, unlike the int sceneType in SceneBean, so a missing value stays null rather than
     * becoming 0.
     */
    private Integer sceneType;
    private Integer sort;
    private String houseSerialNo;
    private String houseName;
    private String roomSerialNo;
    private String roomName;
    /**
     * The raw value is stored here but never returned; only whether it is null survives through
     * getLinkType.
     */
    private Integer linkType;
    /**
     * Primitive, so it reads false until set; its accessors are isDisable and setDisable, which
     * give the accessor-derived property name disable.
     */
    private boolean isDisable;
    private List<SceneTaskBean> sceneTasks;
    private List<SwitchBindBean> switchBindList;
    private String bingSceneSerialNo;

    public String getSceneSerialNo() {
        return sceneSerialNo;
    }

    public void setSceneSerialNo(String sceneSerialNo) {
        this.sceneSerialNo = sceneSerialNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Named without the is prefix, so a mapper that works through accessors sees a property called
     * favourite, while the field and the documented key are isFavourite.
     */
    public Boolean getFavourite() {
        return isFavourite;
    }

    public void setFavourite(Boolean favourite) {
        isFavourite = favourite;
    }

    public Boolean getHide() {
        return isHide;
    }

    public void setHide(Boolean hide) {
        isHide = hide;
    }

    public boolean isDisable() {
        return isDisable;
    }

    public void setDisable(boolean disable) {
        isDisable = disable;
    }

    public Integer getSceneType() {
        return sceneType;
    }

    public void setSceneType(Integer sceneType) {
        this.sceneType = sceneType;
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

    public Integer getLinkType() {
        // Any non-null stored value maps to 1: setLinkType(0) and setLinkType(5) both yield 1
        // here, and only a value that was never set or was set to null yields 0.
        return linkType==null?0:1;
    }

    public void setLinkType(Integer linkType) {
        this.linkType = linkType;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public List<SceneTaskBean> getSceneTasks() {
        // The lazily created list is stored in the field, so later calls return the same instance,
        // and elements a caller adds become part of this bean.
        if (sceneTasks == null) {
            sceneTasks = new ArrayList<>();
        }
        return sceneTasks;
    }

    public boolean hasSceneTasks() {
        // Reads the field directly and never allocates; it returns false both when the list is
        // null and when getSceneTasks has just created an empty one.
        return sceneTasks != null && !sceneTasks.isEmpty();
    }

    public void setSceneTasks(List<SceneTaskBean> sceneTasks) {
        this.sceneTasks = sceneTasks;
    }

    public List<SwitchBindBean> getSwitchBindList() {
        // There is no lazy default here, unlike getSceneTasks, so this can return null.
        return switchBindList;
    }

    public void setSwitchBindList(List<SwitchBindBean> switchBindList) {
        this.switchBindList = switchBindList;
    }

    public String getBingSceneSerialNo() {
        return bingSceneSerialNo;
    }

    public void setBingSceneSerialNo(String bingSceneSerialNo) {
        this.bingSceneSerialNo = bingSceneSerialNo;
    }

    /**
     * One step of a scene. Nothing here checks which of the delayed, device, push-message or
     * linkage parts is filled, so several may be set at once or all may be left null.
     */
    public static class SceneTaskBean {
        /**
         * sceneTaskSerialNo : 场景任务序列号
         * name : 任务名称
         * sort : 排序
         * sceneTaskType : 任务类型
         * taskSerialNo : 任务序列号
         * image : 任务图标
         * taskBriefing : 任务摘要
         */

        private String sceneTaskSerialNo;
        private String name;
        private Integer sort;
        /**
         * An Integer, while the parent scene is identified by the string sceneSerialNo; nothing in
         * this class ties the two together.
         */
        private Integer sceneId;
        private Integer sceneTaskType;
        private String taskSerialNo;
        private String image;
        /**
         * The setter keeps the list it is given and the getter returns that same list, so changes
         * a caller makes after either call are seen by this bean.
         */
        private List<String> taskBriefing;
        private SceneDelayedTask sceneDelayedTask;
        private SceneDeviceInstructBean sceneDeviceInstruct;
        private ScenePushMessage scenePushMessage;
        private List<LinkageStartStop> linkageStartStops;
        public String getSceneTaskSerialNo() {
            return sceneTaskSerialNo;
        }

        public void setSceneTaskSerialNo(String sceneTaskSerialNo) {
            this.sceneTaskSerialNo = sceneTaskSerialNo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getSceneId() {
            return sceneId;
        }

        public void setSceneId(Integer sceneId) {
            this.sceneId = sceneId;
        }

        public Integer getSort() {
            return sort;
        }

        public void setSort(Integer sort) {
            this.sort = sort;
        }

        public Integer getSceneTaskType() {
            return sceneTaskType;
        }

        public void setSceneTaskType(Integer sceneTaskType) {
            this.sceneTaskType = sceneTaskType;
        }

        public String getTaskSerialNo() {
            return taskSerialNo;
        }

        public void setTaskSerialNo(String taskSerialNo) {
            this.taskSerialNo = taskSerialNo;
        }

        public List<String> getTaskBriefing() {
            return taskBriefing;
        }

        public void setTaskBriefing(List<String> taskBriefing) {
            this.taskBriefing = taskBriefing;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public SceneDelayedTask getSceneDelayedTask() {
            return sceneDelayedTask;
        }

        public void setSceneDelayedTask(SceneDelayedTask sceneDelayedTask) {
            this.sceneDelayedTask = sceneDelayedTask;
        }

        public SceneDeviceInstructBean getSceneDeviceInstruct() {
            return sceneDeviceInstruct;
        }

        public void setSceneDeviceInstruct(SceneDeviceInstructBean sceneDeviceInstruct) {
            this.sceneDeviceInstruct = sceneDeviceInstruct;
        }

        public ScenePushMessage getScenePushMessage() {
            return scenePushMessage;
        }

        public void setScenePushMessage(ScenePushMessage scenePushMessage) {
            this.scenePushMessage = scenePushMessage;
        }

        public List<LinkageStartStop> getLinkageStartStops() {
            return linkageStartStops;
        }

        public void setLinkageStartStops(List<LinkageStartStop> linkageStartStops) {
            this.linkageStartStops = linkageStartStops;
        }


    }
    /**
     * Wraps one boxed longTime value, which stays null when absent; no unit conversion or range
     * check happens here.
     */
    public static class SceneDelayedTask {
        /**
         * longTime : 延时时长
         */
        private Integer longTime;
        public Integer getLongTime() {
            return longTime;
        }

        public void setLongTime(Integer longTime) {
            this.longTime = longTime;
        }
    }

    // 场景-设备指令
    public static class  SceneDeviceInstructBean{
        /**
         * Kept as a String, in contrast to the Integer type codes elsewhere in this class.
         */
        private String deviceType;
        private String deviceItemSerialNo;  // 设备序列号
        private DeviceItemStateDataBean deviceItemStateData;

        /**
         * Boxed, so null stands for no value; no unit or range is enforced.
         */
        private Integer triggerTime; // 触发时间

        public String getDeviceItemSerialNo() {
            return deviceItemSerialNo;
        }

        public void setDeviceItemSerialNo(String deviceItemSerialNo) {
            this.deviceItemSerialNo = deviceItemSerialNo;
        }

        public DeviceItemStateDataBean getDeviceItemStateData() {
            return deviceItemStateData;
        }

        public void setDeviceItemStateData(DeviceItemStateDataBean deviceItemStateData) {
            this.deviceItemStateData = deviceItemStateData;
        }

        public Integer getTriggerTime() {
            return triggerTime;
        }

        public void setTriggerTime(Integer triggerTime) {
            this.triggerTime = triggerTime;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

    }

    public static class DeviceItemStateDataBean  {
        private String attr; // 设备属性
        /**
         * Each status entry maps one string key to one string value; the map is stored by
         * reference and may be null.
         */
        private Map<String,String> status; // 状态


        public String getAttr() {
            return attr;
        }

        public void setAttr(String attr) {
            this.attr = attr;
        }

        public Map<String, String> getStatus() {
            return status;
        }

        public void setStatus(Map<String, String> status) {
            this.status = status;
        }

        public DeviceItemStateDataBean() {
        }

        /**
         * Stores both arguments as given; the map is not copied, so later changes by the caller
         * show through getStatus.
         */
        public DeviceItemStateDataBean(String attr, Map<String, String> status) {
            this.attr = attr;
            this.status = status;
        }
    }



    /**
     * Groups a title, message text, its own serialNo and a subMessagePeople list; each is stored
     * and returned unchanged, so any of them may be null.
     */
    public static class  ScenePushMessage{
        private String serialNo;
        private String message;
        private String title;
        private List<SubMessagePeople> subMessagePeople;

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<SubMessagePeople> getSubMessagePeople() {
            return subMessagePeople;
        }

        public void setSubMessagePeople(List<SubMessagePeople> subMessagePeople) {
            this.subMessagePeople = subMessagePeople;
        }
    }

}
