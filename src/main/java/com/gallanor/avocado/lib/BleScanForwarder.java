/*
 * Filters BLE scan results for the caller. Start and finish events are relayed as they are. Each
 * live result is parsed into a PacketHeader and forwarded only when it is not encrypted and its
 * header bytes match the expected constants.
 */
package com.gallanor.avocado.lib;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.gallanor.avocado.lib.header.PacketHeader;
import com.orhanobut.logger.Logger;

import java.util.List;

class BleScanForwarder extends BleScanCallback {
    final AvocadoManager manager;
    final AvocadoBluetoothScanCallback callback;

    BleScanForwarder(AvocadoManager manager, final AvocadoBluetoothScanCallback callback) {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onLeScan(BleDevice bleDevice) {
        // Per-device results are not relayed here; the caller only hears of matches through
        // onScanning.
        super.onLeScan(bleDevice);
    }

    @Override
    public void onScanFinished(List<BleDevice> scanResultList) {
        // The finished list is passed on without the header check done in onScanning.
        callback.onScanFinished(scanResultList);
    }

    @Override
    public void onScanStarted(boolean success) {
        callback.onScanStarted(success);
    }

    @Override
    public void onScanning(BleDevice bleDevice) {
        PacketHeader header = new PacketHeader(bleDevice.getScanRecord());
        // Encrypted headers are logged and dropped without reaching the caller.
        if (header.isEncrypted()) {
            Logger.e("已配网设备，忽略 bleDevice = " + bleDevice.getName() + " MAC = " + bleDevice.getMac());
        } else {
            byte[] headerBytes = header.getPayloadLength();
            byte[] firstLengthBytes = header.getChecksum();
            // Both checks must pass: the checksum bytes must equal SCAN_HEADER_BYTES, and the
            // payload-length bytes must equal either AVOCADO_BYTES or PRODUCT_BYTES_A.
            if ((manager.bytesEqual(firstLengthBytes, AvocadoManager.SCAN_HEADER_BYTES)) && (manager.bytesEqual(headerBytes, AvocadoManager.AVOCADO_BYTES) || manager.bytesEqual(headerBytes, AvocadoManager.PRODUCT_BYTES_A))) {
                Logger.w("搜索到设备 " + bleDevice.getMac());
                callback.onScanning(bleDevice);
            } else {
                Logger.i("搜索到其他设备 " + bleDevice.getName() + " MAC = " + bleDevice.getMac());
            }
        }
    }
}
