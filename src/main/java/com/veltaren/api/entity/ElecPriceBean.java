/*
 * Holds a house's price setup: a calculation type, a flat price and an ordered list of stage
 * entries, each with a start time, an end time and its own price. The list is created on first
 * add. As long as entries are added and removed only through the methods here, each section number
 * equals its index plus one.
 */
package com.veltaren.api.entity;

import java.util.ArrayList;
import java.util.List;

public class ElecPriceBean {

    public String houseSerialNo;
    public int calculateType;
    public float price;
    public List<StageConfigurationBean> stageConfigurations;

    /**
     * 添加本地新增阶梯
     */
    public void addNewStage(){
        if (stageConfigurations ==null){
            stageConfigurations =new ArrayList<>();
        }
        // Example: with two entries present, the new one gets section 3.
        StageConfigurationBean stageConfigurationBean = new StageConfigurationBean(stageConfigurations.size() + 1);
        stageConfigurations.add(stageConfigurationBean);
    }

    public void addNewStage(int num){
        for (int i = 0; i < num; i++) {
            addNewStage();
        }

    }

    public void removeStagePosition(int position) {
        // A position at or past the end is ignored without an error.
        if(stageConfigurations !=null&& stageConfigurations.size()>position){
            stageConfigurations.remove(position);
            // Example: removing index 1 from sections 1, 2, 3 leaves 1, 3, and this loop turns the
            // 3 into 2.
            for (int i = position; i < stageConfigurations.size(); i++) {
                stageConfigurations.get(i).section--;

            }
        }
    }

    public static class StageConfigurationBean {

        public int section;
        public int startHour;
        public int startMinute;
        public int endtHour;
        public int endMinute;
        public float price;

        public StageConfigurationBean(int section) {
            this.section = section;
        }


        public String getTimeStr(){

            StringBuffer timeTempSB = new StringBuffer();
            // A range of 00:00 to 00:00 counts as unset and renders as an empty string.
            if ( startHour == 0 && startMinute== 0&& endtHour == 0 &&endMinute ==0){
                return "";
            }

            // Each value below 10 gets a leading zero, so 9:5 to 18:30 renders as 09:05~18:30.
            if (startHour < 10) {
                timeTempSB.append("0");
                timeTempSB.append(startHour);
            } else {
                timeTempSB.append(startHour);
            }
            timeTempSB.append(":");

            if (startMinute < 10) {
                timeTempSB.append("0");
                timeTempSB.append(startMinute);
            } else {
                timeTempSB.append(startMinute);
            }
            timeTempSB.append("~");

            if (endtHour < 10) {
                timeTempSB.append("0");
                timeTempSB.append(endtHour);
            } else {
                timeTempSB.append(endtHour);
            }
            timeTempSB.append(":");
            if (endMinute < 10) {
                timeTempSB.append("0");
                timeTempSB.append(endMinute);
            } else {
                timeTempSB.append(endMinute);
            }
            return timeTempSB.toString();
        }
    }
}
