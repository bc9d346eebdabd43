/*
 * Wraps a list of RuleModel objects so the whole list can be sent as one Parcelable, writing each
 * element with writeTypedList and rebuilding them through RuleModel.CREATOR, so the receiver gets
 * new objects.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RuleModelList implements Parcelable {
    public static final Parcelable.Creator<RuleModelList> CREATOR = new Parcelable.Creator<RuleModelList>() {
        @Override
        public RuleModelList createFromParcel(Parcel source) {
            return new RuleModelList(source);
        }

        @Override
        public RuleModelList[] newArray(int size) {
            return new RuleModelList[size];
        }
    };
    private ArrayList<RuleModel> models;


    public RuleModelList(ArrayList<RuleModel> models) {
        this.models = models;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this object.
     */
    public ArrayList<RuleModel> getModels() {
        return models;
    }

    protected RuleModelList(Parcel in) {
        // A list written as null comes back as null rather than empty.
        this.models = in.createTypedArrayList(RuleModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.models);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
