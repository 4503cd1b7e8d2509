/*
 * Wraps one profile value so it can travel in an Intent as a Parcelable; the parcel holds that
 * single string.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the profile, JSON {"value": ...}.
 */
public class UserImformationInfoItem implements Parcelable {

    /**
     * Rebuilds an item through the private constructor, which reads the string that writeToParcel
     * wrote.
     */
    public static final Creator<UserImformationInfoItem> CREATOR = new Creator<UserImformationInfoItem>() {
        @Override
        public UserImformationInfoItem createFromParcel(Parcel source) {
            return new UserImformationInfoItem(source);
        }

        @Override
        public UserImformationInfoItem[] newArray(int size) {
            return new UserImformationInfoItem[size];
        }
    };
    private String value;

    private UserImformationInfoItem(Parcel in) {
        this.value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    public String getValue() {
        return value;
    }
}
