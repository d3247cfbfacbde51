package com.gallanor.avocado.lib;

/**
 * onConnect reports the TCP connect, onChannelActive the channel going up (true) or down (false).
 */
public interface ConnectWlanDeviceCallback {
    void onConnect(boolean success);

    void onChannelActive(boolean success);
}
