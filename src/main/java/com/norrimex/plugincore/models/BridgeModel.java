/*
 * Parcelable record of a bridge's network configuration, model details and software information,
 * sent as a flat sequence of ints, strings and bytes. The Parcel constructor and writeToParcel
 * must handle fields in exactly the same order. That order differs from declaration order: the two
 * booleans and proxyPort come after every string. CREATOR is what Android uses to rebuild
 * instances.
 */
package com.norrimex.plugincore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BridgeModel implements Parcelable {

    /**
     * writeToParcel writes this constant as the first int of every parcel in place of the
     * instance's dataUID.
     */
    public static final int DATA_UID = 1;

    /**
     * Holds 0 on an instance built with the no-arg constructor and 1 after unparcelling, because
     * the writer sends DATA_UID.
     */
    public int dataUID;

    // bridge config

    public String name;
    public String bridgeId;
    public String time;
    public String zigbee;
    public String mac;
    public String ip;
    public String netmask;
    public String gateway;
    public String proxyAddress;
    public String timezone;
    public String localTime;
    public boolean dhcp;
    public boolean portalServices;
    public int proxyPort;

    // bridge mac and basic parts

    public String modelId;
    public String dataStoreVersion;

    // bridge info

    public String swVersion;
    public String swUpdateState;
    public String apiVersion;
    public String portalConnection;

    public BridgeModel() {}

    /**
     * Reads in the order writeToParcel writes. A field added at a different position in one of the
     * two methods makes every later field read from the wrong offset.
     */
    protected BridgeModel(Parcel in) {
        dataUID = in.readInt();

        // bridge config

        name = in.readString();
        bridgeId = in.readString();
        time = in.readString();
        zigbee = in.readString();
        mac = in.readString();
        ip = in.readString();
        netmask = in.readString();
        gateway = in.readString();
        proxyAddress = in.readString();
        timezone = in.readString();
        localTime = in.readString();

        // bridge mac and basic parts

        modelId = in.readString();
        dataStoreVersion = in.readString();

        // bridge info

        swVersion = in.readString();
        swUpdateState = in.readString();
        apiVersion = in.readString();
        portalConnection = in.readString();

        // bridge config

        dhcp = in.readByte() != 0;
        portalServices = in.readByte() != 0;
        proxyPort = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(DATA_UID);

        // bridge config

        dest.writeString(name);
        dest.writeString(bridgeId);
        dest.writeString(time);
        dest.writeString(zigbee);
        dest.writeString(mac);
        dest.writeString(ip);
        dest.writeString(netmask);
        dest.writeString(gateway);
        dest.writeString(proxyAddress);
        dest.writeString(timezone);
        dest.writeString(localTime);

        // bridge mac and basic parts

        dest.writeString(modelId);
        dest.writeString(dataStoreVersion);

        // bridge info

        dest.writeString(swVersion);
        dest.writeString(swUpdateState);
        dest.writeString(apiVersion);
        dest.writeString(portalConnection);

        // bridge config

        dest.writeByte((byte) (dhcp ? 1 : 0));
        dest.writeByte((byte) (portalServices ? 1 : 0));
        dest.writeInt(proxyPort);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android's Parcelable lookup uses this static field to rebuild single BridgeModel instances
     * and arrays of them.
     */
    public static final Creator<BridgeModel> CREATOR = new Creator<BridgeModel>() {
        @Override
        public BridgeModel createFromParcel(Parcel in) {
            return new BridgeModel(in);
        }

        @Override
        public BridgeModel[] newArray(int size) {
            return new BridgeModel[size];
        }
    };
}
