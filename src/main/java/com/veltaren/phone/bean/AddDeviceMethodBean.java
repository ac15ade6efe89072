/*
 * Setup method for a product, carried between screens as a Parcelable together with its nested
 * list of step beans. Each class writes its fields in writeToParcel and reads them back in its
 * Parcel constructor. Each CREATOR lets the platform rebuild instances and arrays.
 */
package com.veltaren.phone.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One way of putting a product on the network (productLinkType), with the steps shown to the user.
 * Parcelled as productLinkType, then the steps.
 */
@Getter
@Setter
public class AddDeviceMethodBean implements Parcelable {
    private int productLinkType;
    private List<LinkStepsBean> linkSteps;

    protected AddDeviceMethodBean(Parcel in) {
        // Reads must follow the write order in writeToParcel exactly; swapping them would put the
        // int and the list bytes into the wrong fields.
        productLinkType = in.readInt();
        // A null list written by writeTypedList is read back as null, not as an empty list.
        linkSteps = in.createTypedArrayList(LinkStepsBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(productLinkType);
        dest.writeTypedList(linkSteps);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform looks up this static field by name to unparcel the class, so it must stay
     * public static final.
     */
    public static final Creator<AddDeviceMethodBean> CREATOR = new Creator<AddDeviceMethodBean>() {
        @Override
        public AddDeviceMethodBean createFromParcel(Parcel in) {
            return new AddDeviceMethodBean(in);
        }

        @Override
        public AddDeviceMethodBean[] newArray(int size) {
            return new AddDeviceMethodBean[size];
        }
    };

    /**
     * One setup step: a title, an explanation and an image path.
     */
    @Getter
    @Setter
    public static class LinkStepsBean implements Parcelable {
        private String title;
        private String introduce;
        private String logo;

        protected LinkStepsBean(Parcel in) {
            // Three strings in title, introduce, logo order, matching writeToParcel.
            title = in.readString();
            introduce = in.readString();
            logo = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(introduce);
            dest.writeString(logo);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LinkStepsBean> CREATOR = new Creator<LinkStepsBean>() {
            @Override
            public LinkStepsBean createFromParcel(Parcel in) {
                return new LinkStepsBean(in);
            }

            @Override
            public LinkStepsBean[] newArray(int size) {
                return new LinkStepsBean[size];
            }
        };
    }
}
