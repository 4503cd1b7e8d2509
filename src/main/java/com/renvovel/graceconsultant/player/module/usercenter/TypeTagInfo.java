/*
 * Holds one tag as four strings (tag_id, pid, name and select) and can be passed between Android
 * components as a Parcelable. writeToParcel flattens the four strings, and the private Parcel
 * constructor, reached through CREATOR, rebuilds them in the same order. The public constructors
 * set only some fields and leave the rest null until setters or a parcel fill them.
 */
package com.renvovel.graceconsultant.player.module.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

public class TypeTagInfo implements Parcelable {
    /*
    {
    "tag_id": "1",
    "pid": "0",
    "name": "家庭层面",
    "select": "en"
  }*/
    public static final Creator<TypeTagInfo> CREATOR = new Creator<TypeTagInfo>() {
        @Override
        public TypeTagInfo createFromParcel(Parcel source) {
            // CREATOR is the static field the Android Parcelable framework looks up to rebuild
            // instances, and it delegates to the private Parcel constructor.
            return new TypeTagInfo(source);
        }

        @Override
        public TypeTagInfo[] newArray(int size) {
            // Math.max turns a negative size into an empty array instead of throwing
            // NegativeArraySizeException.
            return new TypeTagInfo[Math.max(size, 0)];
        }
    };
    private String tag_id;
    private String pid;
    private String name;
    private String select;

    /**
     * Writes tag_id, pid, name and select.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tag_id);
        dest.writeString(this.pid);
        dest.writeString(this.name);
        dest.writeString(this.select);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Reads must follow the write order exactly: tag_id, pid, name, select. Reordering either
     * side swaps the values.
     */
    private TypeTagInfo(Parcel in) {
        this.tag_id = in.readString();
        this.pid = in.readString();
        this.name = in.readString();
        this.select = in.readString();
    }

    public TypeTagInfo() {

    }

    /**
     * Leaves pid and select null.
     */
    public TypeTagInfo(String tag_id, String name) {
        this.tag_id = tag_id;
        this.name = name;
    }

    /**
     * Leaves select null until setSelect or a parcel read fills it.
     */
    public TypeTagInfo(String tag_id, String pid, String name) {
        this.tag_id = tag_id;
        this.pid = pid;
        this.name = name;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    @Override
    public String toString() {
        return "TypeTagInfo{" +
                "tag_id='" + tag_id + '\'' +
                ", pid='" + pid + '\'' +
                ", name='" + name + '\'' +
                ", select='" + select + '\'' +
                '}';
    }
}
