/*
 * Wraps a public list of SceneModel objects so it can be parceled as one object; each scene is
 * written with writeTypedList and rebuilt through SceneModel.CREATOR, which in turn rebuilds its
 * lights.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SceneModelList implements Parcelable {
    public static final Parcelable.Creator<SceneModelList> CREATOR = new Parcelable.Creator<SceneModelList>() {
        @Override
        public SceneModelList createFromParcel(Parcel source) {
            return new SceneModelList(source);
        }

        @Override
        public SceneModelList[] newArray(int size) {
            return new SceneModelList[size];
        }
    };
    public ArrayList<SceneModel> sceneModels;

    public SceneModelList(ArrayList<SceneModel> sceneModels) {
        this.sceneModels = sceneModels;
    }

    protected SceneModelList(Parcel in) {
        this.sceneModels = in.createTypedArrayList(SceneModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.sceneModels);
    }

    @Override
    public String toString() {
        // Delegates to the list; SceneModel defines no toString, so each scene prints as its class
        // name and hash code.
        return sceneModels.toString();
    }
}
