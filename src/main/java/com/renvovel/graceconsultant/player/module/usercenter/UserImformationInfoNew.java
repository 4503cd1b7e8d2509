/*
 * Holds a user's profile as one UserImformationInfoItem per profile field plus one AdvantageInfo,
 * and lets it cross Android Parcel boundaries. The constructor reads the twelve fields in exactly
 * the order writeToParcel writes them. Adding, removing or reordering a field must therefore
 * change both methods in the same way. CREATOR is how Parcel rebuilds instances, and the getters
 * and setters expose each field directly with no checks.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

public class UserImformationInfoNew implements Parcelable {

    private UserImformationInfoItem avatar;
    private UserImformationInfoItem nickname;
    private UserImformationInfoItem combination_name;
    private UserImformationInfoItem realname;
    private UserImformationInfoItem sex;
    private UserImformationInfoItem birthday;
    /**
     * The only field whose type is not UserImformationInfoItem; it sits seventh in the parcel
     * order, between birthday and intro.
     */
    private AdvantageInfo advantage;
    private UserImformationInfoItem intro;
    private UserImformationInfoItem level;
    private UserImformationInfoItem type;
    private UserImformationInfoItem mobile;
    private UserImformationInfoItem reset_pwd;

    /**
     * Reads by position, not by name, so a mismatch with writeToParcel would shift every later
     * field into the wrong slot. A field written as null comes back as null. Protected, so code
     * outside the package and subclasses gets instances through CREATOR or another constructor.
     */
    protected UserImformationInfoNew(Parcel in) {
        avatar = in.readParcelable(UserImformationInfoItem.class.getClassLoader());
        nickname = in.readParcelable(UserImformationInfoItem.class.getClassLoader());
        combination_name = in.readParcelable(UserImformationInfoItem.class.getClassLoader());
        realname = in.readParcelable(UserImformationInfoItem.class.getClassLoader());
        sex = in.readParcelable(UserImformationInfoItem.class.getClassLoader());
        birthday = in.readParcelable(UserImformationInfoItem.class.getClassLoader());
        // Uses AdvantageInfo's class loader because readParcelable needs a loader that can find
        // the stored class and its CREATOR.
        advantage = in.readParcelable(AdvantageInfo.class.getClassLoader());
        intro = in.readParcelable(UserImformationInfoItem.class.getClassLoader());
        level = in.readParcelable(UserImformationInfoItem.class.getClassLoader());
        type = in.readParcelable(UserImformationInfoItem.class.getClassLoader());
        mobile = in.readParcelable(UserImformationInfoItem.class.getClassLoader());
        reset_pwd = in.readParcelable(UserImformationInfoItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores each item's class name before its data, which is what lets the
        // constructor's readParcelable calls rebuild the right type in the same sequence.
        dest.writeParcelable(avatar, flags);
        dest.writeParcelable(nickname, flags);
        dest.writeParcelable(combination_name, flags);
        dest.writeParcelable(realname, flags);
        dest.writeParcelable(sex, flags);
        dest.writeParcelable(birthday, flags);
        dest.writeParcelable(advantage, flags);
        dest.writeParcelable(intro, flags);
        dest.writeParcelable(level, flags);
        dest.writeParcelable(type, flags);
        dest.writeParcelable(mobile, flags);
        dest.writeParcelable(reset_pwd, flags);
    }

    @Override
    public int describeContents() {
        // Returns 0, so this object itself reports no special contents such as file descriptors.
        return 0;
    }

    /**
     * Parcel finds this public static field by its exact name CREATOR; renaming it breaks
     * unparceling.
     */
    public static final Creator<UserImformationInfoNew> CREATOR = new Creator<UserImformationInfoNew>() {
        @Override
        public UserImformationInfoNew createFromParcel(Parcel in) {
            return new UserImformationInfoNew(in);
        }

        @Override
        public UserImformationInfoNew[] newArray(int size) {
            // Gives an array of the requested length with every slot null, for Parcel to fill.
            return new UserImformationInfoNew[size];
        }
    };

    /**
     * Getters return the stored reference, so changes made to a returned item show up in this
     * object.
     */
    public AdvantageInfo getAdvantage() {
        return advantage;
    }

    public void setAdvantage(AdvantageInfo advantage) {
        this.advantage = advantage;
    }

    public UserImformationInfoItem getAvatar() {
        return avatar;
    }

    public void setAvatar(UserImformationInfoItem avatar) {
        this.avatar = avatar;
    }

    public UserImformationInfoItem getBirthday() {
        return birthday;
    }

    public void setBirthday(UserImformationInfoItem birthday) {
        this.birthday = birthday;
    }

    public UserImformationInfoItem getCombination_name() {
        return combination_name;
    }

    public void setCombination_name(UserImformationInfoItem combination_name) {
        this.combination_name = combination_name;
    }

    public UserImformationInfoItem getIntro() {
        return intro;
    }

    public void setIntro(UserImformationInfoItem intro) {
        this.intro = intro;
    }

    public UserImformationInfoItem getLevel() {
        return level;
    }

    public void setLevel(UserImformationInfoItem level) {
        this.level = level;
    }

    public UserImformationInfoItem getMobile() {
        return mobile;
    }

    public void setMobile(UserImformationInfoItem mobile) {
        this.mobile = mobile;
    }

    public UserImformationInfoItem getNickname() {
        return nickname;
    }

    public void setNickname(UserImformationInfoItem nickname) {
        this.nickname = nickname;
    }

    public UserImformationInfoItem getRealname() {
        return realname;
    }

    public void setRealname(UserImformationInfoItem realname) {
        this.realname = realname;
    }

    public UserImformationInfoItem getSex() {
        return sex;
    }

    public void setSex(UserImformationInfoItem sex) {
        this.sex = sex;
    }

    public UserImformationInfoItem getType() {
        return type;
    }

    public void setType(UserImformationInfoItem type) {
        this.type = type;
    }

    public UserImformationInfoItem getReset_pwd() {
        return reset_pwd;
    }

    public void setReset_pwd(UserImformationInfoItem reset_pwd) {
        this.reset_pwd = reset_pwd;
    }
}
