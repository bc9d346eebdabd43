package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable with no fields: it writes nothing and reads nothing. Its only constructor is
 * protected and takes a Parcel, so code outside this package and its subclasses obtains instances
 * through CREATOR.
 */
public class EmptyModel implements Parcelable {

    protected EmptyModel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // nothing to write, it's empty :)
    }

    public static final Creator<EmptyModel> CREATOR = new Creator<EmptyModel>() {
        @Override
        public EmptyModel createFromParcel(Parcel in) {
            return new EmptyModel(in);
        }

        @Override
        public EmptyModel[] newArray(int size) {
            return new EmptyModel[size];
        }
    };
}
