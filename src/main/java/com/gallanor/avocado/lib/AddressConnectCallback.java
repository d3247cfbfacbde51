/*
 * Wraps a caller's ConnectWlanDeviceCallback for connects made by host and port. Both events are
 * forwarded unchanged, and a successful connect also stores the given mac in
 * PrinterClient.secretKey, replacing any earlier value.
 */
package com.gallanor.avocado.lib;

import com.gallanor.avocado.lib.wlan.PrinterClient;

class AddressConnectCallback implements ConnectWlanDeviceCallback{
    final AvocadoManager manager;
    final ConnectWlanDeviceCallback callback;
    final String mac;

    AddressConnectCallback(AvocadoManager manager, final ConnectWlanDeviceCallback callback, String mac) {
        this.manager = manager;
        this.callback = callback;
        this.mac = mac;
    }

    @Override
    public void onChannelActive(boolean success) {
        // Channel activation is forwarded as is and never touches secretKey.
        callback.onChannelActive(success);
    }

    @Override
    public void onConnect(boolean success) {
        // The caller's onConnect runs before PrinterClient.secretKey is updated.
        callback.onConnect(success);
        if (success) {
            PrinterClient.secretKey = mac;
        }
    }
}
