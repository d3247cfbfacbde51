/*
 * Relays each of the three Wi-Fi provisioning results from the connector straight to the
 * AvocadoConfigureCallback held by the ConfigureGattCallback that created this adapter.
 */
package com.gallanor.avocado.lib;

import com.gallanor.avocado.lib.wlan.WlanCallback;

class WlanConfigListenerAdapter implements WlanCallback {
    final ConfigureGattCallback configureGattCallback;

    WlanConfigListenerAdapter(ConfigureGattCallback configureGattCallback) {
        this.configureGattCallback = configureGattCallback;
    }

    @Override
    public void onAuthenticated(boolean success) {
        configureGattCallback.callback.onAuthenticated(success);
    }

    @Override
    public void onDeviceConnectWlan(boolean success, byte[] mac) {
        // The device's mac bytes are passed on as received.
        configureGattCallback.callback.onDeviceConnectWlan(success, mac);
    }

    @Override
    public void onSendInfo(boolean success) {
        configureGattCallback.callback.onSendInfo(success);
    }
}
