/*
 * Wraps a public list of ScheduleModel objects for parceling, writing each with writeTypedList and
 * rebuilding each through ScheduleModel.CREATOR.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ScheduleModelList implements Parcelable {
    public static final Parcelable.Creator<ScheduleModelList> CREATOR = new Parcelable.Creator<ScheduleModelList>() {
        @Override
        public ScheduleModelList createFromParcel(Parcel source) {
            return new ScheduleModelList(source);
        }

        @Override
        public ScheduleModelList[] newArray(int size) {
            return new ScheduleModelList[size];
        }
    };
    /**
     * Starts empty, but both constructors replace it: the list constructor with the caller's
     * reference, the Parcel constructor with a new list, or null when null was written.
     */
    public ArrayList<ScheduleModel> models = new ArrayList<>();

    protected ScheduleModelList(Parcel in) {
        this.models = in.createTypedArrayList(ScheduleModel.CREATOR);
    }

    public ScheduleModelList(ArrayList<ScheduleModel> models) {
        this.models = models;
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
