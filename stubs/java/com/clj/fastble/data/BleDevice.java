/* Stands in for FastBle's com.clj.fastble.data.BleDevice (BLE library, no registry serves it):
 * one scanned peripheral: its BluetoothDevice, advertised name and raw scan record. */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BleDevice implements Parcelable {

    private final BluetoothDevice device;
    private final String name;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, String name, byte[] scanRecord) {
        this.device = device;
        this.name = name;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * This gives the name passed to the constructor, whereas FastBle's BleDevice returns its
     * BluetoothDevice's getName().
     */
    public String getName() {
        return name;
    }

    /**
     * A null device throws here, whereas FastBle returns null.
     */
    public String getMac() {
        return device.getAddress();
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    @Override
    public String toString() {
        return "BleDevice{name=" + name + ", mac=" + getMac() + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeString(name);
        dest.writeByteArray(scanRecord);
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            BluetoothDevice device = in.readParcelable(BluetoothDevice.class.getClassLoader());
            return new BleDevice(device, in.readString(), in.createByteArray());
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
