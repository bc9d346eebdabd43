/*
 * Parcelable snapshot of one light: on and reachable flags, brightness and colour temperature
 * ints, colour mode and rgb strings, identity and product strings, a capabilities string and
 * software update details. The parcel is a flat sequence of the marker int, two flag bytes, two
 * ints and thirteen strings. The constructor reads that sequence back in the same order.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LightModel implements Parcelable {

    public static final int DATA_UID = 1;

    /**
     * Holds 0 from the no-arg constructor and 1 after unparcelling, because writeToParcel sends
     * DATA_UID.
     */
    public int dataUID;
    public boolean isOn;
    public boolean isReachable;

    public int bri;
    public int ct;

    public String colorMode;

    /**
     * rgb is held as one string here, unlike the separate r, g and b ints of ColorModel.
     */
    public String rgb;

    public String uniqueId;
    public String type;
    public String name;
    public String modelId;
    public String manufacturer;

    public String productName;

    public String friendlyName;
    /**
     * Capabilities arrive as a single string, and this class does not parse it.
     */
    public String capabilities;

    // light info

    public String swUpdateState;
    public String swVersion;
    public String swLastInstall;

    public LightModel() {}

    protected LightModel(Parcel in) {

        // The read order is marker, flags, bri and ct, then the strings, step for step as
        // writeToParcel writes them. A field inserted in one method but not the other shifts every
        // later read.
        dataUID = in.readInt();

        isOn = in.readByte() != 0;
        isReachable = in.readByte() != 0;

        bri = in.readInt();
        ct = in.readInt();

        colorMode = in.readString();

        rgb = in.readString();

        uniqueId = in.readString();
        type = in.readString();
        name = in.readString();
        modelId = in.readString();
        manufacturer = in.readString();

        productName = in.readString();

        friendlyName = in.readString();

        capabilities = in.readString();

        swUpdateState = in.readString();
        swVersion = in.readString();
        swLastInstall = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 whatever dataUID holds.
        dest.writeInt(DATA_UID);

        dest.writeByte((byte) (isOn ? 1 : 0));
        dest.writeByte((byte) (isReachable ? 1 : 0));

        dest.writeInt(bri);
        dest.writeInt(ct);

        dest.writeString(colorMode);

        dest.writeString(rgb);

        dest.writeString(uniqueId);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(modelId);
        dest.writeString(manufacturer);

        dest.writeString(productName);

        dest.writeString(friendlyName);

        dest.writeString(capabilities);

        dest.writeString(swUpdateState);
        dest.writeString(swVersion);
        dest.writeString(swLastInstall);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LightModel> CREATOR = new Creator<LightModel>() {
        @Override
        public LightModel createFromParcel(Parcel in) {
            return new LightModel(in);
        }

        @Override
        public LightModel[] newArray(int size) {
            return new LightModel[size];
        }
    };

}
