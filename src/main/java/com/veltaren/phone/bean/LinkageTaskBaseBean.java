/*
 * Parcelable holder for one linkage task entry. It has the same seven fields, types and parcel
 * layout as LinkageConditionBaseBean but is a separate type. The only constructor reads from a
 * Parcel, and CREATOR calls it, so instances come from unparceling.
 */
package com.veltaren.phone.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkageTaskBaseBean implements Parcelable {
    private int conditionType;
    private int areaType;
    private String areaCoding;
    private String areaName;
    private String briefing;
    /**
     * An int, parceled with writeInt, even though it is named like a URL.
     */
    private int imageUrl;
    private int sort;

    /**
     * Field order must match writeToParcel: conditionType, areaType, areaCoding, areaName,
     * briefing, imageUrl, sort. Adding a field means adding it at the same position in both
     * methods.
     */
    public LinkageTaskBaseBean(Parcel in) {
        conditionType = in.readInt();
        areaType = in.readInt();
        areaCoding = in.readString();
        areaName = in.readString();
        briefing = in.readString();
        imageUrl = in.readInt();
        sort = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(conditionType);
        dest.writeInt(areaType);
        dest.writeString(areaCoding);
        dest.writeString(areaName);
        dest.writeString(briefing);
        dest.writeInt(imageUrl);
        dest.writeInt(sort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel readers to rebuild instances; newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<LinkageTaskBaseBean> CREATOR = new Creator<LinkageTaskBaseBean>() {
        @Override
        public LinkageTaskBaseBean createFromParcel(Parcel in) {
            return new LinkageTaskBaseBean(in);
        }

        @Override
        public LinkageTaskBaseBean[] newArray(int size) {
            return new LinkageTaskBaseBean[size];
        }
    };

    //<editor-fold desc="Description">
    public int getConditionType() {
        return conditionType;
    }

    public void setConditionType(int conditionType) {
        this.conditionType = conditionType;
    }

    public int getAreaType() {
        return areaType;
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }

    public String getAreaCoding() {
        return areaCoding;
    }

    public void setAreaCoding(String areaCoding) {
        this.areaCoding = areaCoding;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getBriefing() {
        return briefing;
    }

    public void setBriefing(String briefing) {
        this.briefing = briefing;
    }

    public int getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(int imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
    //</editor-fold>
}
