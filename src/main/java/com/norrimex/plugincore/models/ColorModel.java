/*
 * Parcelable colour value made of red, green, blue and brightness ints plus an identifier string.
 * It starts with the same DATA_UID marker int that the other data models write.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ColorModel implements Parcelable {

    public static final int DATA_UID = 1;

    public int dataUID;
    /**
     * Package-private, so only code in this package sets it directly, but it is still parcelled.
     */
    String identifier;
    public int r;
    public int g;
    public int b;

    public int bri;

    public ColorModel() {
    }

    protected ColorModel(Parcel in) {
        dataUID = in.readInt();
        identifier = in.readString();
        // bri is read before r, g and b, matching writeToParcel rather than the declaration order.
        bri = in.readInt();
        r = in.readInt();
        g = in.readInt();
        b = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(DATA_UID);
        dest.writeString(identifier);
        dest.writeInt(bri);
        dest.writeInt(r);
        dest.writeInt(g);
        dest.writeInt(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ColorModel> CREATOR = new Creator<ColorModel>() {
        @Override
        public ColorModel createFromParcel(Parcel in) {
            return new ColorModel(in);
        }

        @Override
        public ColorModel[] newArray(int size) {
            return new ColorModel[size];
        }
    };
}
