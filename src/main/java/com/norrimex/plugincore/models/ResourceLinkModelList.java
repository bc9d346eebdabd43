/*
 * Parcelable container for a list of ResourceLinkModel objects. It is written as a typed list and
 * rebuilt with ResourceLinkModel.CREATOR into a new ArrayList on the reading side.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ResourceLinkModelList implements Parcelable {

    private ArrayList<ResourceLinkModel> models;

    public ResourceLinkModelList(ArrayList<ResourceLinkModel> models) {
        // Holds the caller's list itself, so getModels returns that same instance.
        this.models = models;
    }

    protected ResourceLinkModelList(Parcel in) {
        models = in.createTypedArrayList(ResourceLinkModel.CREATOR);
    }

    public ArrayList<ResourceLinkModel> getModels() {
        return models;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as length -1 and reads back as null; otherwise each element is
        // written with ResourceLinkModel.writeToParcel.
        dest.writeTypedList(models);
    }

    public static final Creator<ResourceLinkModelList> CREATOR = new Creator<ResourceLinkModelList>() {
        @Override
        public ResourceLinkModelList createFromParcel(Parcel in) {
            return new ResourceLinkModelList(in);
        }

        @Override
        public ResourceLinkModelList[] newArray(int size) {
            return new ResourceLinkModelList[size];
        }
    };
}
