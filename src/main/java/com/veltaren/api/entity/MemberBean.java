/*
 * Carries one house member between Android components as a Parcelable: writeToParcel writes the
 * fields, and the Parcel constructor reads them back in the same order.
 */
package com.veltaren.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

/**
 * A member of a house: the user, the remark the owner gave them (memberNickName), the role
 * (0 owner) and the user state (-1 invited but not registered). Parcelled in field order.
 */
@Getter
@Setter
public class MemberBean implements Parcelable {
    private String userSerialNo;
    private String userNickName;
    private String memberNickName;
    private String userPhone;
    private String houseSerialNo;
    private int roleType;
    private int userState;

    /**
     * Empty constructor for building an instance field by field through the setters.
     */
    public MemberBean() {
    }

    /**
     * The reads must follow writeToParcel's order exactly, because swapping two reads shifts every
     * later value into the wrong field.
     */
    protected MemberBean(Parcel in) {
        userSerialNo = in.readString();
        userNickName = in.readString();
        memberNickName = in.readString();
        userPhone = in.readString();
        houseSerialNo = in.readString();
        roleType = in.readInt();
        userState = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userSerialNo);
        dest.writeString(userNickName);
        dest.writeString(memberNickName);
        dest.writeString(userPhone);
        dest.writeString(houseSerialNo);
        dest.writeInt(roleType);
        dest.writeInt(userState);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android uses this to rebuild MemberBean objects and arrays when reading them from a Parcel.
     */
    public static final Creator<MemberBean> CREATOR = new Creator<MemberBean>() {
        @Override
        public MemberBean createFromParcel(Parcel in) {
            return new MemberBean(in);
        }

        @Override
        public MemberBean[] newArray(int size) {
            return new MemberBean[size];
        }
    };
}
