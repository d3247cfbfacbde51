package com.gallanor.avocado.lib;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * BLE scan events; onScanning only for printers that are not yet provisioned.
 */
public interface AvocadoBluetoothScanCallback {
    void onScanStarted(boolean success);

    void onScanning(BleDevice bleDevice);

    void onScanFinished(List<BleDevice> scanResultList);
}
