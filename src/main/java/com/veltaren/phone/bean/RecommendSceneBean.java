/*
 * Scene holder that can travel through a Parcel, with hand-written read and write in the same
 * field order, and through Java serialization.
 */
package com.veltaren.phone.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A recommended scene from SceneRecommendData.json: name, icon, background and the device actions
 * it suggests. It is put into an Intent as a Parcelable and read back with getSerializable, so it
 * is both. Parcelled as name, sceneIcon, sceneBg, then the devices.
 */
@Getter
@Setter
public class RecommendSceneBean implements Parcelable, Serializable {
    private String name;
    private String sceneIcon;
    private String sceneBg;
    private List<RecommendSceneDeviceBean> devices;

    /**
     * Lets instances be made from fields without a Parcel.
     */
    public RecommendSceneBean() {
    }

    protected RecommendSceneBean(Parcel in) {
        name = in.readString();
        sceneIcon = in.readString();
        sceneBg = in.readString();
        // Relies on RecommendSceneDeviceBean's CREATOR; a null list written by writeTypedList
        // comes back as null.
        devices = in.createTypedArrayList(RecommendSceneDeviceBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(sceneIcon);
        dest.writeString(sceneBg);
        // Must stay the last write, as the Parcel constructor reads the list after the three
        // strings.
        dest.writeTypedList(devices);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendSceneBean> CREATOR = new Creator<RecommendSceneBean>() {
        @Override
        public RecommendSceneBean createFromParcel(Parcel in) {
            return new RecommendSceneBean(in);
        }

        @Override
        public RecommendSceneBean[] newArray(int size) {
            return new RecommendSceneBean[size];
        }
    };
}
