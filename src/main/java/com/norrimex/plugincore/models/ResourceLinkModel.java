/*
 * Parcelable record of a resource link: name, identifier, description, type, class id, owner, the
 * links as one string, a link count and a recycle flag. The constructor reads exactly the sequence
 * writeToParcel writes, with the recycle byte and linkCount after all the strings.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ResourceLinkModel implements Parcelable {

    public static final int DATA_UID = 1;

    /**
     * Holds 0 from the no-arg constructor and 1 after unparcelling, because writeToParcel writes
     * DATA_UID.
     */
    public int dataUID;

    public String name;
    public String identifier;
    public String description;

    public String type;
    public String classId;
    public String owner;

    /**
     * linkCount and links are stored separately, and nothing here keeps the count in step with the
     * links string.
     */
    public int linkCount;
    public String links;

    public boolean recycle;

    public ResourceLinkModel() {
    }

    protected ResourceLinkModel(Parcel in) {
        dataUID = in.readInt();

        name = in.readString();
        identifier = in.readString();
        description = in.readString();

        type = in.readString();
        classId = in.readString();
        owner = in.readString();
        links = in.readString();
        recycle = in.readByte() != 0;

        // Read last, after the recycle byte, to match writeToParcel. Moving it in only one of the
        // two methods misaligns the read.
        linkCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(DATA_UID);

        dest.writeString(name);
        dest.writeString(identifier);
        dest.writeString(description);

        dest.writeString(type);
        dest.writeString(classId);
        dest.writeString(owner);
        dest.writeString(links);
        dest.writeByte((byte) (recycle ? 1 : 0)); //if recycle == true, byte == 1

        dest.writeInt(linkCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResourceLinkModel> CREATOR = new Creator<ResourceLinkModel>() {
        @Override
        public ResourceLinkModel createFromParcel(Parcel in) {
            return new ResourceLinkModel(in);
        }

        @Override
        public ResourceLinkModel[] newArray(int size) {
            return new ResourceLinkModel[size];
        }
    };
}
