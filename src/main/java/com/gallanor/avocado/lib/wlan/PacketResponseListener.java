package com.gallanor.avocado.lib.wlan;

/**
 * Gets each whole frame read from the printer.
 */
public interface PacketResponseListener {
    void onPacketReceived(byte[] frame);
}
