/*
 * Holds one device's details and moves them between processes as a Parcelable. The three public
 * constructors fill different subsets of the fields and leave the rest null or 0, with socket at
 * -1 unless it is given. writeToParcel and the Parcel constructor carry all ten fields in one
 * fixed order, and CREATOR rebuilds an instance on the receiving side for the Stubs and Proxies.
 */
package com.pritelor.source.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A TV found on the network (mDNS or added by IP) or the last used one, as passed through
 * ILePlayService. deviceType 0 is a leplay TV; socket is the native connection handle (-1: none).
 */
public class DeviceInfo implements Parcelable {
    public int deviceType;
    public String deviceId;
    public String deviceName;
    public String deviceVersion;
    public String appVersion;
    public String deviceHost;
    public int devicePort;
    public int deviceHttpPort;
    public String productBoard;
    /**
     * The default of -1 holds unless the socket constructor or a parcel sets it.
     */
    public int socket = -1;

    public DeviceInfo(int deviceType, String deviceId, String deviceName, String deviceVersion, String appVersion) {
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceVersion = deviceVersion;
        this.appVersion = appVersion;
    }

    public DeviceInfo(int deviceType, String deviceId, String deviceName, String deviceVersion, String appVersion,
            int socket) {
        this(deviceType, deviceId, deviceName, deviceVersion, appVersion);
        this.socket = socket;
    }

    /**
     * Fills the network fields; socket stays -1.
     */
    public DeviceInfo(int deviceType, String deviceId, String deviceName, String deviceVersion, String appVersion,
            String deviceHost, int devicePort, int deviceHttpPort, String productBoard) {
        this(deviceType, deviceId, deviceName, deviceVersion, appVersion);
        this.deviceHost = deviceHost;
        this.devicePort = devicePort;
        this.deviceHttpPort = deviceHttpPort;
        this.productBoard = productBoard;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value.
     */
    protected DeviceInfo(Parcel in) {
        deviceType = in.readInt();
        deviceId = in.readString();
        deviceName = in.readString();
        deviceVersion = in.readString();
        appVersion = in.readString();
        deviceHost = in.readString();
        devicePort = in.readInt();
        deviceHttpPort = in.readInt();
        productBoard = in.readString();
        socket = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceType);
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(deviceVersion);
        dest.writeString(appVersion);
        dest.writeString(deviceHost);
        dest.writeInt(devicePort);
        dest.writeInt(deviceHttpPort);
        dest.writeString(productBoard);
        dest.writeInt(socket);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this; readTyped, createTypedArrayList and DeviceCallback's onTransact
     * rebuild instances through it.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out the versions, productBoard and socket.
        return "DeviceInfo{deviceType=" + deviceType + ", deviceId='" + deviceId + "', deviceName='" + deviceName
                + "', deviceHost='" + deviceHost + "', devicePort=" + devicePort + ", deviceHttpPort=" + deviceHttpPort + "}";
    }
}
