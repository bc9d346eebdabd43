/*
 * Holds counts of lights, groups, rules, resource links, scenes, sensors and schedules plus a
 * bridge name and IP, and moves them across a Parcel. writeToParcel and the Parcel constructor
 * must handle the same ten values in the same order, and CREATOR calls that constructor when a
 * parcel is read back. Setters return this so values can be chained, as in new
 * ResourcesModel().setLightCount(3).setGroupCount(2).
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ResourcesModel implements Parcelable {

    /**
     * Rebuilds objects through the Parcel constructor when a parcel is read; newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<ResourcesModel> CREATOR = new Parcelable.Creator<ResourcesModel>() {
        @Override
        public ResourcesModel createFromParcel(Parcel source) {
            return new ResourcesModel(source);
        }

        @Override
        public ResourcesModel[] newArray(int size) {
            return new ResourcesModel[size];
        }
    };

    /**
     * Written as the first int of every parcel of this class; the reader stores it into dataUID.
     */
    public static final int DATA_UID = 1;
    /**
     * Set only by the Parcel constructor; writeToParcel writes DATA_UID instead, so a copy read
     * back always has 1 here even if the sender changed this field.
     */
    public int dataUID;
    private int lightCount;
    private int groupCount;
    private int rulesCount;
    private int resourceLinkCount;
    private int sceneCount;
    private int sensorCount;
    private int scheduleCount;
    private String bridgeName;
    private String bridgeIP;

    public ResourcesModel() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: one marker int, seven count ints, then name
     * and IP; adding a field means adding it at the same position in both methods, or every later
     * value shifts.
     */
    protected ResourcesModel(Parcel in) {
        this.dataUID = in.readInt();
        this.lightCount = in.readInt();
        this.groupCount = in.readInt();
        this.rulesCount = in.readInt();
        this.resourceLinkCount = in.readInt();
        this.sceneCount = in.readInt();
        this.sensorCount = in.readInt();
        this.scheduleCount = in.readInt();
        this.bridgeName = in.readString();
        this.bridgeIP = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(DATA_UID);
        dest.writeInt(this.lightCount);
        dest.writeInt(this.groupCount);
        dest.writeInt(this.rulesCount);
        dest.writeInt(this.resourceLinkCount);
        dest.writeInt(this.sceneCount);
        dest.writeInt(this.sensorCount);
        dest.writeInt(this.scheduleCount);
        // Either string may be null; writeString records null and readString returns it as null.
        dest.writeString(this.bridgeName);
        dest.writeString(this.bridgeIP);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLightCount() {
        return lightCount;
    }

    public ResourcesModel setLightCount(int lightCount) {
        this.lightCount = lightCount;
        return this;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public ResourcesModel setGroupCount(int groupCount) {
        this.groupCount = groupCount;
        return this;
    }

    public int getRulesCount() {
        return rulesCount;
    }

    public ResourcesModel setRulesCount(int rulesCount) {
        this.rulesCount = rulesCount;
        return this;
    }

    public int getResourceLinkCount() {
        return resourceLinkCount;
    }

    public ResourcesModel setResourceLinkCount(int resourceLinkCount) {
        this.resourceLinkCount = resourceLinkCount;
        return this;
    }

    public int getSceneCount() {
        return sceneCount;
    }

    public ResourcesModel setSceneCount(int sceneCount) {
        this.sceneCount = sceneCount;
        return this;
    }

    public int getSensorCount() {
        return sensorCount;
    }

    public ResourcesModel setSensorCount(int sensorCount) {
        this.sensorCount = sensorCount;
        return this;
    }

    public int getScheduleCount() {
        return scheduleCount;
    }

    public ResourcesModel setScheduleCount(int scheduleCount) {
        this.scheduleCount = scheduleCount;
        return this;
    }

    public String getBridgeName() {
        return bridgeName;
    }

    public ResourcesModel setBridgeName(String bridgeName) {
        this.bridgeName = bridgeName;
        return this;
    }

    public String getBridgeIP() {
        return bridgeIP;
    }

    public ResourcesModel setBridgeIP(String bridgeIP) {
        this.bridgeIP = bridgeIP;
        return this;
    }
}
