/*
 * Callback for three results, each reported with a success flag.
 */
package com.gallanor.avocado.lib.wlan;

public interface WlanCallback {
    void onDeviceConnectWlan(boolean success, byte[] data);

    void onAuthenticated(boolean success);

    void onSendInfo(boolean success);
}
