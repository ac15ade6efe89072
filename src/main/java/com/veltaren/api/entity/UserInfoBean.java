/*
 * Holds the signed-in user's profile and turns the gender code into a localised label.
 */
package com.veltaren.api.entity;

import android.content.Context;

import com.veltaren.api.R;

import lombok.Getter;
import lombok.Setter;

/**
 * The signed-in user's profile; gender is "1" for male and "2" for female.
 */
@Getter
@Setter
public class UserInfoBean {
    private String userSerialNo;
    private String phone;
    private String nickName;
    private String avatar;
    private String gender;
    private String birthday;
    private String province;
    private String city;
    private String district;
    private boolean hasPassword;

    /**
     * Lombok would name this boolean's getter isHasPassword(); this method adds getHasPassword()
     * beside it.
     */
    public boolean getHasPassword() {
        return hasPassword;
    }

    public String getGenderStr(Context context) {
        // The constant goes first so that a null gender falls through to "" instead of throwing;
        // any code other than "1" or "2" also gives "".
        if ("1".equals(gender)) return context.getString(R.string.ll_man);
        if ("2".equals(gender)) return context.getString(R.string.ll_woman);
        return "";
    }
}
