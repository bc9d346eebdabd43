/*
 * Parcelable status snapshot holding a version and subversion number, two flags and a theme name.
 * Unlike the data models, it writes no leading marker int, so the parcel starts directly with
 * version.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class HeartbeatModel implements Parcelable {

    public int version;
    public int subversion;
    public boolean isProUser;
    public boolean isConnected;
    /**
     * A new instance starts with an empty string, but a null written into the parcel reads back as
     * null and replaces that default.
     */
    public String theme = "";

    public HeartbeatModel() {
    }

    protected HeartbeatModel(Parcel in) {
        version = in.readInt();
        subversion = in.readInt();
        isProUser = in.readByte() != 0;
        // Each flag is one byte: 1 for true, 0 for false.
        isConnected = in.readByte() != 0;
        theme = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeInt(subversion);
        dest.writeByte((byte) (isProUser ? 1 : 0));
        dest.writeByte((byte) (isConnected ? 1 : 0));
        dest.writeString(theme);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HeartbeatModel> CREATOR = new Creator<HeartbeatModel>() {
        @Override
        public HeartbeatModel createFromParcel(Parcel in) {
            return new HeartbeatModel(in);
        }

        @Override
        public HeartbeatModel[] newArray(int size) {
            return new HeartbeatModel[size];
        }
    };

    @Override
    public String toString() {
        // isConnected prints under the label isConnectedNorriMex, so log text shows that label
        // rather than the field name.
        return "HeartbeatModel{" +
                "version=" + version +
                ", subversion=" + subversion +
                ", isProUser=" + isProUser +
                ", isConnectedNorriMex=" + isConnected +
                ", theme='" + theme + '\'' +
                '}';
    }
}
