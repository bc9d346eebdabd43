/*
 * Parcelable container that sends a list of LightModel objects as a typed list and rebuilds it
 * with LightModel.CREATOR. The reading side receives a new ArrayList.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LightModelList implements Parcelable{

    private ArrayList<LightModel> lightModels;

    public LightModelList(ArrayList<LightModel> modelList){
        // Keeps the caller's list reference, so getModels returns that same list.
        this.lightModels = modelList;
    }

    protected LightModelList(Parcel in) {

        lightModels = in.createTypedArrayList(LightModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Each element is preceded by a presence marker, so null entries come back as null. A null
        // list is written as -1 and reads back as null.
        dest.writeTypedList(lightModels);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LightModelList> CREATOR = new Creator<LightModelList>() {
        @Override
        public LightModelList createFromParcel(Parcel in) {
            return new LightModelList(in);
        }

        @Override
        public LightModelList[] newArray(int size) {
            return new LightModelList[size];
        }
    };

    public ArrayList<LightModel> getModels() {
        return lightModels;
    }
}
