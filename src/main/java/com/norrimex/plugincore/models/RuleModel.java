/*
 * Carries one rule's identifier, name, owner, timestamps, status, condition and action text, a
 * recycle flag and three counts across a Parcel. All fields are public and set directly; the
 * Parcel constructor and writeToParcel must keep the same field order, with recycle stored as one
 * byte, 1 for true and 0 for false.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RuleModel implements Parcelable {
    public static final Parcelable.Creator<RuleModel> CREATOR = new Parcelable.Creator<RuleModel>() {
        @Override
        public RuleModel createFromParcel(Parcel source) {
            return new RuleModel(source);
        }

        @Override
        public RuleModel[] newArray(int size) {
            return new RuleModel[size];
        }
    };
    public static final int DATA_UID = 1;
    public int dataUID;
    public String identifier;
    public String name;
    public String owner;
    public String created;
    public String lastTriggered;
    public String status;
    public String conditions;
    public String actions;
    public boolean recycle;
    public int conditionsCount;
    public int actionsCount;
    public int triggeredCount;

    public RuleModel() {

    }

    /**
     * Reads the marker int first, then eight strings, the flag byte and three ints; any nonzero
     * byte reads as true.
     */
    protected RuleModel(Parcel in) {
        this.dataUID = in.readInt();
        this.identifier = in.readString();
        this.name = in.readString();
        this.owner = in.readString();
        this.created = in.readString();
        this.lastTriggered = in.readString();
        this.status = in.readString();
        this.conditions = in.readString();
        this.actions = in.readString();
        this.recycle = in.readByte() != 0;
        this.conditionsCount = in.readInt();
        this.actionsCount = in.readInt();
        this.triggeredCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the constant rather than the dataUID field, so the receiver's dataUID is 1
        // regardless of this object's value.
        dest.writeInt(DATA_UID);
        dest.writeString(this.identifier);
        dest.writeString(this.name);
        dest.writeString(this.owner);
        dest.writeString(this.created);
        dest.writeString(this.lastTriggered);
        dest.writeString(this.status);
        dest.writeString(this.conditions);
        dest.writeString(this.actions);
        dest.writeByte(this.recycle ? (byte) 1 : (byte) 0);
        dest.writeInt(this.conditionsCount);
        dest.writeInt(this.actionsCount);
        dest.writeInt(this.triggeredCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
