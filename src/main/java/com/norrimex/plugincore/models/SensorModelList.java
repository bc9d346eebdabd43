/*
 * Wraps a list of SensorModel objects so it can be parceled as one object, with writeTypedList on
 * the way out and SensorModel.CREATOR rebuilding each element on the way in.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SensorModelList implements Parcelable {
    public static final Parcelable.Creator<SensorModelList> CREATOR = new Parcelable.Creator<SensorModelList>() {
        @Override
        public SensorModelList createFromParcel(Parcel source) {
            return new SensorModelList(source);
        }

        @Override
        public SensorModelList[] newArray(int size) {
            return new SensorModelList[size];
        }
    };
    private ArrayList<SensorModel> models;

    public SensorModelList(ArrayList<SensorModel> models) {
        this.models = models;
    }

    /**
     * Returns the stored list, not a copy, so edits through it change this object.
     */
    public ArrayList<SensorModel> getModels() {
        return models;
    }

    protected SensorModelList(Parcel in) {
        this.models = in.createTypedArrayList(SensorModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.models);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Includes each sensor's full field listing through SensorModel's toString; a null list
        // prints as null.
        return "SensorModelList{" +
                "models=" + models +
                '}';
    }
}
