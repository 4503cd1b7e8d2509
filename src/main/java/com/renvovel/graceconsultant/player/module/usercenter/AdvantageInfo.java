package com.renvovel.graceconsultant.player.module.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The advantage item of the profile, JSON {"value": [{"tag_id", "pid", "name"}, ...]}: the
 * consultant's current specialty tags, as GoodTypeActivity takes them in its "mytype" extra.
 */
public class AdvantageInfo implements Parcelable {

    public static final Creator<AdvantageInfo> CREATOR = new Creator<AdvantageInfo>() {
        @Override
        public AdvantageInfo createFromParcel(Parcel source) {
            return new AdvantageInfo(source);
        }

        @Override
        public AdvantageInfo[] newArray(int size) {
            return new AdvantageInfo[size];
        }
    };
    private List<TypeTagInfo> value;

    private AdvantageInfo(Parcel in) {
        this.value = in.createTypedArrayList(TypeTagInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<TypeTagInfo> getValue() {
        return value;
    }
}
