// Stands in for the request library com.gallanor.laser: the fixed header values the app side
// puts in frames of its own (the heartbeat).
package com.gallanor.laser.config;

public class FrameConfig {
    public int getVersion() { return 1; }
    /** The phone's side of the link, as a direction. */
    public byte getDeviceType() { return 1; }
    public int getVendorId() { return 0; }
    /** pid F001 */
    public int getProductId() { return 0xF001; }
    public int getDeviceId() { return 0; }
}
