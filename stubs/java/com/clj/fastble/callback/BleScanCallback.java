/* Stands in for FastBle's com.clj.fastble.callback.BleScanCallback (BLE library, no registry
 * serves it): the scan events BleManager.scan reports on the main thread. */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    /** Each matching device, the first time it is seen in this scan. */
    public abstract void onScanning(BleDevice bleDevice);

    /** Every matching device seen in this scan, once the scan ends. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);

    /** Every matching advertisement, repeats included. */
    public void onLeScan(BleDevice bleDevice) {
    }
}
