/*
 * Wraps a caller's ConnectWlanDeviceCallback for connects started from a resolved NSD service,
 * with mac taken from its "mac" attribute. Events pass through unchanged, and a successful connect
 * also stores mac in PrinterClient.secretKey.
 */
package com.gallanor.avocado.lib;

import com.gallanor.avocado.lib.wlan.PrinterClient;

class ServiceConnectCallback implements ConnectWlanDeviceCallback {
    final AvocadoManager manager;
    final ConnectWlanDeviceCallback callback;
    final String mac;

    ServiceConnectCallback(AvocadoManager manager, final ConnectWlanDeviceCallback callback, String mac) {
        this.manager = manager;
        this.callback = callback;
        this.mac = mac;
    }
    
    @Override
    public void onChannelActive(boolean success) {
        // Forwarded as is; only onConnect touches secretKey.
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
