/*
 * Parcelable record of a light group: name, type, id, icon, the light ids as one string, the
 * counts of lights and scenes, an on count and a recycle flag. The parcel order differs from
 * declaration order, with onCount and recycle last, and the constructor must read that same
 * sequence.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupModel implements Parcelable {

    public static final int DATA_UID = 1;

    /**
     * Holds 0 from the no-arg constructor and 1 after unparcelling, because writeToParcel writes
     * DATA_UID.
     */
    public int dataUID;
    public String name;
    public String type;
    public String id;
    public boolean recycle;

    // state

    public int onCount;

    public String icon;
    public String lightIds;

    public int numOfLights;
    public int numOfScenes;

    public GroupModel() {
    }

    protected GroupModel(Parcel in) {
        dataUID = in.readInt();
        name = in.readString();
        type = in.readString();
        id = in.readString();
        icon = in.readString();
        lightIds = in.readString();
        numOfLights = in.readInt();
        numOfScenes = in.readInt();
        onCount = in.readInt();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        recycle = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(DATA_UID);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(icon);
        dest.writeString(lightIds);
        dest.writeInt(numOfLights);
        dest.writeInt(numOfScenes);
        dest.writeInt(onCount);
        dest.writeByte((byte) (recycle ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupModel> CREATOR = new Creator<GroupModel>() {
        @Override
        public GroupModel createFromParcel(Parcel in) {
            return new GroupModel(in);
        }

        @Override
        public GroupModel[] newArray(int size) {
            return new GroupModel[size];
        }
    };
}
