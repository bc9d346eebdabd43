/*
 * Carries one sensor's descriptive strings, three flags, status and parent fields across a Parcel,
 * and gives a toString that lists every field for logs. The Parcel constructor and writeToParcel
 * must keep one order: marker int, seven strings, the recycle, isOn and isReachable bytes, then
 * four more strings. Strings and ints carry no tags, so a field added at different positions in
 * the two methods shifts every later value.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorModel implements Parcelable {


    public static final Parcelable.Creator<SensorModel> CREATOR = new Parcelable.Creator<SensorModel>() {
        @Override
        public SensorModel createFromParcel(Parcel source) {
            return new SensorModel(source);
        }

        @Override
        public SensorModel[] newArray(int size) {
            return new SensorModel[size];
        }
    };
    public static final int DATA_UID = 1;
    public int dataUID;
    public String identifier;
    public String name;
    public String type;
    public String modelId;
    public String manuName;
    public String swVerison;
    public String uniqueId;
    public boolean recycle;
    public boolean isOn;
    public boolean isReachable;
    public String status;
    public String lastUpdated;
    /**
     * Both parent fields are plain strings set by callers; nothing here checks that parentId and
     * parenName agree.
     */
    public String parentId;
    public String parenName;

    public SensorModel() {

    }

    protected SensorModel(Parcel in) {
        this.dataUID = in.readInt();
        this.identifier = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        this.modelId = in.readString();
        this.manuName = in.readString();
        this.swVerison = in.readString();
        this.uniqueId = in.readString();
        // The three flags are read in write order, each byte nonzero meaning true.
        this.recycle = in.readByte() != 0;
        this.isOn = in.readByte() != 0;
        this.isReachable = in.readByte() != 0;
        this.status = in.readString();
        this.lastUpdated = in.readString();
        this.parentId = in.readString();
        this.parenName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the constant, so dataUID on the receiving side is 1 even if this object's field
        // differs.
        dest.writeInt(DATA_UID);
        dest.writeString(this.identifier);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.modelId);
        dest.writeString(this.manuName);
        dest.writeString(this.swVerison);
        dest.writeString(this.uniqueId);
        dest.writeByte(this.recycle ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isReachable ? (byte) 1 : (byte) 0);
        dest.writeString(this.status);
        dest.writeString(this.lastUpdated);
        dest.writeString(this.parentId);
        dest.writeString(this.parenName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints dataUID as stored in this object, which for a copy read from a Parcel is 1; null
        // strings appear as null inside the quotes.
        return "SensorModel{" +
                "dataUID=" + dataUID +
                ", identifier='" + identifier + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", modelId='" + modelId + '\'' +
                ", manuName='" + manuName + '\'' +
                ", swVerison='" + swVerison + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", recycle=" + recycle +
                ", isOn=" + isOn +
                ", isReachable=" + isReachable +
                ", status='" + status + '\'' +
                ", lastUpdated='" + lastUpdated + '\'' +
                ", parentId='" + parentId + '\'' +
                ", parenName='" + parenName + '\'' +
                '}';
    }
}
