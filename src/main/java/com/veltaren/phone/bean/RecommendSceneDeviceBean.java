/*
 * Parcelable holder for a recommended scene: a key, a display name, an image string, a base type,
 * the number of chosen devices, and an operation object. The operation's status map holds string
 * settings, as in the sample in the class comment. The outer writeToParcel writes its own fields
 * and then hands the operation to the nested OpeartionDTO, which writes its map.
 */
package com.veltaren.phone.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class RecommendSceneDeviceBean implements Parcelable {
    /**
     * name : 回家
     * baseType : homing
     * opeartion : {"status":{"WindowHomingModeReverse":"false","HomingModeSCurveType":"1","SetHomingMode":"true","HomingModeDistance":"500"}}
     * key : 1_homing
     */

    private String key;
    private String name;
    private String image;
    private String baseType;
    private OpeartionDTO opeartion;
    /**
     * Parceled along with the other fields, between baseType and opeartion.
     */
    private int selectedDeviceCount;//选择设备的个数

    /**
     * Read order must match writeToParcel: four strings, then the device count, then the
     * operation. OpeartionDTO's class loader is passed so the nested type can be found; a null
     * operation written by writeParcelable reads back as null.
     */
    public RecommendSceneDeviceBean(Parcel in) {
        key = in.readString();
        name = in.readString();
        image = in.readString();
        baseType = in.readString();
        selectedDeviceCount = in.readInt();
        opeartion = in.readParcelable(OpeartionDTO.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(baseType);
        dest.writeInt(selectedDeviceCount);
        dest.writeParcelable(opeartion, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendSceneDeviceBean> CREATOR = new Creator<RecommendSceneDeviceBean>() {
        @Override
        public RecommendSceneDeviceBean createFromParcel(Parcel in) {
            return new RecommendSceneDeviceBean(in);
        }

        @Override
        public RecommendSceneDeviceBean[] newArray(int size) {
            return new RecommendSceneDeviceBean[size];
        }
    };

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public String getBaseType() {
        return baseType;
    }

    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }

    public OpeartionDTO getOpeartion() {
        return opeartion;
    }

    public void setOpeartion(OpeartionDTO opeartion) {
        this.opeartion = opeartion;
    }

    public int getSelectedDeviceCount() {
        return selectedDeviceCount;
    }

    public void setSelectedDeviceCount(int selectedDeviceCount) {
        this.selectedDeviceCount = selectedDeviceCount;
    }

    /**
     * Wraps one map of setting names to values. Values stay strings; for example,
     * HomingModeDistance is "500", not a number.
     */
    public static class OpeartionDTO implements Parcelable {
        /**
         * status : {"WindowHomingModeReverse":"false","HomingModeSCurveType":"1","SetHomingMode":"true","HomingModeDistance":"500"}
         */

        private HashMap<String, String> status;


        public OpeartionDTO(Parcel in) {
            // A fresh HashMap is created before readMap fills it, so status is never null after
            // unparceling, even if no entries were written.
            status = new HashMap<>();
            in.readMap(status, getClass().getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeMap(status);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Called through readParcelable in the outer constructor to rebuild the operation.
         */
        public static final Creator<OpeartionDTO> CREATOR = new Creator<OpeartionDTO>() {
            @Override
            public OpeartionDTO createFromParcel(Parcel in) {
                return new OpeartionDTO(in);
            }

            @Override
            public OpeartionDTO[] newArray(int size) {
                return new OpeartionDTO[size];
            }
        };

        public HashMap<String, String> getStatus() {
            return status;
        }

        public void setStatus(HashMap<String, String> status) {
            this.status = status;
        }


    }
}
