/*
 * Holds one light's state within a scene: an id, the ct, bri, r, g and b ints and an on flag, with
 * Parcel read and write methods that must list them in the same order.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneLightModel implements Parcelable {
    public static final Parcelable.Creator<SceneLightModel> CREATOR = new Parcelable.Creator<SceneLightModel>() {
        @Override
        public SceneLightModel createFromParcel(Parcel source) {
            return new SceneLightModel(source);
        }

        @Override
        public SceneLightModel[] newArray(int size) {
            return new SceneLightModel[size];
        }
    };
    public static final int DATA_UID = 1;
    public int dataUID;
    public String id;
    public int ct;
    public int bri;
    public int r;
    public int g;
    public int b;
    public boolean isOn;

    public SceneLightModel() {

    }

    /**
     * Order is marker int, id string, five ints in the order ct, bri, r, g, b, then one byte for
     * isOn where nonzero means true.
     */
    protected SceneLightModel(Parcel in) {
        this.dataUID = in.readInt();
        this.id = in.readString();
        this.ct = in.readInt();
        this.bri = in.readInt();
        this.r = in.readInt();
        this.g = in.readInt();
        this.b = in.readInt();
        this.isOn = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constant is written, not dataUID, so the copy read back always has dataUID 1.
        dest.writeInt(DATA_UID);
        dest.writeString(this.id);
        dest.writeInt(this.ct);
        dest.writeInt(this.bri);
        dest.writeInt(this.r);
        dest.writeInt(this.g);
        dest.writeInt(this.b);
        dest.writeByte(this.isOn ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
