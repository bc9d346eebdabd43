/*
 * Describes a scene with its name, identifier, two flags, last-update text, version, transition
 * time and a list of SceneLightModel entries, and parcels it as one unit. The light list is
 * nested: writeTypedList stores each SceneLightModel after the scalar fields, and the Parcel
 * constructor rebuilds it with SceneLightModel.CREATOR, so the light class's read and write order
 * must match too.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SceneModel implements Parcelable {

    public static final Parcelable.Creator<SceneModel> CREATOR = new Parcelable.Creator<SceneModel>() {
        @Override
        public SceneModel createFromParcel(Parcel source) {
            return new SceneModel(source);
        }

        @Override
        public SceneModel[] newArray(int size) {
            return new SceneModel[size];
        }
    };

    /**
     * Written as the first int of each parcel; nothing in this class compares the value read back.
     */
    public static final int DATA_UID = 1;
    public int dataUID;
    public String name;
    public String identifier;
    public boolean recycle;
    public boolean locked;
    public String lastUpdated;
    public int version;
    public int transitionTime;
    public ArrayList<SceneLightModel> lightModels;

    public SceneModel() {

    }

    protected SceneModel(Parcel in) {
        this.dataUID = in.readInt();
        this.name = in.readString();
        this.identifier = in.readString();
        this.recycle = in.readByte() != 0;
        this.locked = in.readByte() != 0;
        this.lastUpdated = in.readString();
        this.version = in.readInt();
        this.transitionTime = in.readInt();
        // Must come last, as in writeToParcel; a null lightModels list is read back as null, so
        // callers cannot assume an empty list.
        this.lightModels = in.createTypedArrayList(SceneLightModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(DATA_UID);
        dest.writeString(this.name);
        dest.writeString(this.identifier);
        dest.writeByte(this.recycle ? (byte) 1 : (byte) 0);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeString(this.lastUpdated);
        dest.writeInt(this.version);
        dest.writeInt(this.transitionTime);
        dest.writeTypedList(this.lightModels);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
