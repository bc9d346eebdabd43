/*
 * Parcelable wrapper that moves a list of GroupModel objects through a parcel as a typed list.
 * Each element is written by GroupModel.writeToParcel and rebuilt with GroupModel.CREATOR, so the
 * reading side receives a new ArrayList.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GroupModeList implements Parcelable {

    private ArrayList<GroupModel> groupModels;

    public GroupModeList(ArrayList<GroupModel> groupModels) {
        // Keeps the caller's list reference without copying it, so later changes to that list show
        // through getGroupModels.
        this.groupModels = groupModels;
    }

    protected GroupModeList(Parcel in) {
        groupModels = in.createTypedArrayList(GroupModel.CREATOR);
    }

    public ArrayList<GroupModel> getGroupModels() {
        return groupModels;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records a null list as length -1, and createTypedArrayList turns that
        // back into null.
        dest.writeTypedList(groupModels);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupModeList> CREATOR = new Creator<GroupModeList>() {
        @Override
        public GroupModeList createFromParcel(Parcel in) {
            return new GroupModeList(in);
        }

        @Override
        public GroupModeList[] newArray(int size) {
            return new GroupModeList[size];
        }
    };

    @Override
    public String toString() {
        // Uses ArrayList.toString. GroupModel defines no toString here, so each element prints as
        // the default object string.
        return groupModels.toString();
    }
}
