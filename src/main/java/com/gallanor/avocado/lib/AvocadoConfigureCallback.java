package com.gallanor.avocado.lib;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/**
 * Steps of giving a printer the Wi-Fi network over BLE.
 */
public interface AvocadoConfigureCallback {
    void onStartFailed(String message);

    void onStartConnect();

    void onConnected(boolean success, BleDevice bleDevice, BleException exception);

    void onAuthenticated(boolean success);

    void onSendInfo(boolean success);

    void onDeviceConnectWlan(boolean success, byte[] data);
}
