/*
 * Parcelable scene record with an int id, a transition time in seconds, the owning group's id as a
 * string and a name. In the parcel these follow the DATA_UID marker.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NorriMexSceneModel implements Parcelable {

    public static final int DATA_UID = 1;

    public int dataUID;

    /**
     * The scene id is an int while groupId is a string, so matching a scene to GroupModel.id
     * compares against that string.
     */
    public int id;
    public int transitionTimeSeconds;
    public String groupId;
    public String name;

    public NorriMexSceneModel() {
    }

    protected NorriMexSceneModel(Parcel in) {
        // The read order is marker, id, transitionTimeSeconds, groupId, name, the same order
        // writeToParcel uses.
        dataUID = in.readInt();
        id = in.readInt();
        transitionTimeSeconds = in.readInt();
        groupId = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(DATA_UID);
        dest.writeInt(id);
        dest.writeInt(transitionTimeSeconds);
        dest.writeString(groupId);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NorriMexSceneModel> CREATOR = new Creator<NorriMexSceneModel>() {
        @Override
        public NorriMexSceneModel createFromParcel(Parcel in) {
            return new NorriMexSceneModel(in);
        }

        @Override
        public NorriMexSceneModel[] newArray(int size) {
            return new NorriMexSceneModel[size];
        }
    };
}
