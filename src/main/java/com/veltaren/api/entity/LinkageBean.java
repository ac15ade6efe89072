/*
 * Models a linkage as a header with two lists: the conditions that decide when it fires and the
 * tasks it runs. Both nested classes put the fields of every kind into one flat record and pick
 * the kind with a type code. The disabled flag has hand-written accessors beside the ones Lombok
 * generates.
 */
package com.veltaren.api.entity;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * A linkage (automation): its conditions, how they combine (decideType), the tasks it runs and
 * whether it is disabled.
 */
@Getter
@Setter
public class LinkageBean {
    private String linkageSerialNo;
    private String name;
    private String houseSerialNo;
    private int decideType;
    private boolean isDisable;
    private List<LinkageCondition> linkageConditions;
    private List<LinkageTask> linkageTasks;

    /**
     * For a boolean field named isDisable, Lombok generates isDisable() and setDisable(); this
     * pair adds the isIsDisable/setIsDisable names, which keep the full field name.
     */
    public boolean isIsDisable() {
        return isDisable;
    }

    public void setIsDisable(boolean isDisable) {
        this.isDisable = isDisable;
    }

    /**
     * One condition. conditionType: 1 timing, 2 temperature, 3 humidity, 4 weather, 5 air quality,
     * 6 sunrise/sunset, 7 location, 8 device state, 9 human body, 10 human presence. areaType 1 is
     * indoor. logicType: 1 less than, 2 equal to, 3 greater than. timeLong is in milliseconds and
     * scopeLong in metres.
     */
    @Getter
    @Setter
    public static class LinkageCondition {
        private String conditionSerialNo;
        private int conditionType;
        private int areaType;
        private String areaCoding;
        private String areaName;
        private String deviceSerialNo;
        private String stateName;
        private String stateValue;
        /**
         * These whole-number bounds are read together with logicType, so fractional thresholds
         * cannot be stored.
         */
        private int beginValue;
        private int endValue;
        private int logicType;
        private String briefing;
        private String imageUrl;
        /**
         * Ordering key within the conditions list.
         */
        private int sort;
        private double longitude;
        private double latitude;
        private int scopeLong;
        private int ariGradeType;
        private int sunPositionType;
        private int timeLong;
        private List<WeatherValueBean> weatherKeyValue;
        /**
         * The clock time is held as separate fields, for example hour 7 and minute 30 for 07:30.
         */
        private int hour;
        private int minute;
        private int timingType;
        /**
         * One flag per weekday, and each is false until set.
         */
        private boolean monday;
        private boolean tuesday;
        private boolean wednesday;
        private boolean thursday;
        private boolean friday;
        private boolean saturday;
        private boolean sunday;
        private boolean reverse;
    }

    /**
     * One task. taskType: 1 device state, 2 delay (longTime in milliseconds), 3 push message,
     * 4 linkage start/stop, 5 one-key scenes.
     */
    @Getter
    @Setter
    public static class LinkageTask {
        private String taskSerialNo;
        private int taskType;
        private int sort;
        private String briefing;
        private String imageUrl;
        private String deviceSerialNo;
        private String deviceType;
        private int triggerTime;
        private DeviceStateDataDTO deviceStateData;
        /**
         * Delay length, so a 5-second delay task carries 5000.
         */
        private int longTime;
        private String title;
        private String message;
        /**
         * Recipients of a push message task.
         */
        private List<SubMessagePeople> subMessagePeople;
        private List<LinkageStartStop> linkageStartStop;
        /**
         * The scenes that a one-key scenes task runs, referenced by serial number only.
         */
        private List<Scene> sceneList;

        /**
         * The status values a device task sets, by attribute name.
         */
        @Getter
        @Setter
        public static class DeviceStateDataDTO {
            /**
             * Both keys and values are strings, so numeric settings such as a temperature travel
             * as text.
             */
            private Map<String, String> status;

            /**
             * Leaves status null until it is set.
             */
            public DeviceStateDataDTO() {
            }

            /**
             * Stores the given map reference itself, so later changes to that map show through
             * this object.
             */
            public DeviceStateDataDTO(Map<String, String> status) {
                this.status = status;
            }
        }

        /**
         * A scene a one-key scene task runs.
         */
        @Getter
        @Setter
        public static class Scene {
            private String sceneSerialNo;
        }
    }
}
