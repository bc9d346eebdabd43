/*
 * Carries one schedule's id, name, description, time pattern type, time, creation time and status
 * strings, plus autoDelete and recycle flags, across a Parcel. The Parcel constructor and
 * writeToParcel must agree on the order: marker int, seven strings, then the two flag bytes with
 * autoDelete first.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduleModel implements Parcelable {
    public static final Parcelable.Creator<ScheduleModel> CREATOR = new Parcelable.Creator<ScheduleModel>() {
        @Override
        public ScheduleModel createFromParcel(Parcel source) {
            return new ScheduleModel(source);
        }

        @Override
        public ScheduleModel[] newArray(int size) {
            return new ScheduleModel[size];
        }
    };
    public static final int DATA_UID = 1;
    public int dataUID;
    public String id;
    public String name;
    public String description;
    public String timePatternType;
    public String time;
    public String createdTime;
    public String status;
    public boolean autoDelete;
    public boolean recycle;

    public ScheduleModel() {

    }

    protected ScheduleModel(Parcel in) {
        this.dataUID = in.readInt();
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.timePatternType = in.readString();
        this.time = in.readString();
        this.createdTime = in.readString();
        this.status = in.readString();
        // Swapping these two reads would silently exchange autoDelete and recycle, since both are
        // single untagged bytes.
        this.autoDelete = in.readByte() != 0;
        this.recycle = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constant, not the dataUID field, is written, so the receiver always sees 1.
        dest.writeInt(DATA_UID);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.timePatternType);
        dest.writeString(this.time);
        dest.writeString(this.createdTime);
        dest.writeString(this.status);
        dest.writeByte(this.autoDelete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.recycle ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
