package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper around a single string. In this code it carries a shortcut identifier as its
 * message.
 */
public class GenericModel implements Parcelable {

    public String message;

    public GenericModel(String message) {
        this.message = message;
    }

    protected GenericModel(Parcel in) {
        // A null message written with writeString reads back as null.
        message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
    }

    public static final Creator<GenericModel> CREATOR = new Creator<GenericModel>() {
        @Override
        public GenericModel createFromParcel(Parcel in) {
            return new GenericModel(in);
        }

        @Override
        public GenericModel[] newArray(int size) {
            return new GenericModel[size];
        }
    };

    @Override
    public String toString() {
        // Gives, for example, GenericModel{message='abc'}; a null message prints as 'null'.
        return "GenericModel{" +
                "message='" + message + '\'' +
                '}';
    }
}
