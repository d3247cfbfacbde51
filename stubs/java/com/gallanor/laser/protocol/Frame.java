// Stands in for the request library com.gallanor.laser: the same frame format as
// com.gallanor.laser.frame.Frame, under the field names the packet side uses.
package com.gallanor.laser.protocol;

public class Frame extends com.gallanor.laser.frame.Frame {

    public Frame(byte[] frame, boolean unusedA, boolean unusedB) {
        super(frame, unusedA, unusedB);
    }

    public static class Builder extends com.gallanor.laser.frame.Frame.Builder {
        public Builder setMessageType(byte type) { command(type); return this; }
        public Builder setId(int id) { deviceId(id); return this; }
        public Builder setDirection(byte direction) { deviceType(direction); return this; }
        public Builder setVersion(byte version) { version(version); return this; }
        public Builder setFlags(int flags) { vendorId(flags); return this; }
        public Builder setStatus(int status) { status(status); return this; }
        public Builder setSequence(int sequence) { sequence(sequence); return this; }
        public Builder setTotalPackets(int total) { packetCount(total); return this; }
        public Builder setPacketIndex(int index) { packetIndex(index); return this; }
        public Builder setMultiPacket(boolean multiPacket) { multiPacket(multiPacket); return this; }
        public Builder setEncryption(boolean encrypted) { encrypted(encrypted); return this; }
        public Builder setPayload(byte[] payload) { payload(payload); return this; }
    }
}
