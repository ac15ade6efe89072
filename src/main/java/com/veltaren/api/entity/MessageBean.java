/*
 * Wraps one page of messages as a list of flat message records.
 */
package com.veltaren.api.entity;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One page of messages.
 */
@Getter
@Setter
public class MessageBean {
    private List<ListDTO> list;

    /**
     * One message. time is "yyyy/MM/dd HH:mm:ss"; subCategory tells its kind (e.g. 3101 is a house
     * transfer, whose source is the transfer serial number).
     */
    @Getter
    @Setter
    public static class ListDTO {
        private String title;
        private String subTitle;
        private String content;
        /**
         * Held as text, so comparing times first needs parsing with the documented pattern.
         */
        private String time;
        private int subCategory;
        private String image;
        private String icon;
        /**
         * A reference whose meaning depends on subCategory.
         */
        private String source;
    }
}
