// Stands in for the request library com.gallanor.laser: the one frame format of the printer link.
// Big-endian, self-delimiting; the length counts the whole frame:
//   0 u32 length | 4 u8 version | 5 u8 command | 6 u8 deviceType (direction)
//   7 u8 bits (0x01 encrypted, 0x02 multi-packet) | 8 u16 vendorId (flags) | 10 u16 productId
//   12 u32 deviceId (id) | 16 u32 sequence | 20 u32 packetCount | 24 u32 packetIndex
//   28 u8 status | 29 payload
package com.gallanor.laser.frame;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class Frame {
    public static final int HEADER_LENGTH = 29;
    public static final int MAX_LENGTH = 1 << 20;

    private final byte[] payload;

    /** The two flags are taken in the callers' form; this format has no optional parts. */
    public Frame(byte[] frame, boolean unusedA, boolean unusedB) {
        int length = ByteBuffer.wrap(frame).getInt(0);
        payload = Arrays.copyOfRange(frame, HEADER_LENGTH, length);
    }

    public byte[] getPayload() {
        return payload;
    }

    public static class Builder {
        private byte version;
        private byte command;
        private byte deviceType;
        private boolean encrypted;
        private boolean multiPacket;
        private int vendorId;
        private int productId;
        private int deviceId;
        private int sequence;
        private int packetCount;
        private int packetIndex;
        private int status;
        private byte[] payload = new byte[0];

        public Builder version(byte version) { this.version = version; return this; }
        public Builder command(byte command) { this.command = command; return this; }
        public Builder deviceType(byte deviceType) { this.deviceType = deviceType; return this; }
        public Builder encrypted(boolean encrypted) { this.encrypted = encrypted; return this; }
        public Builder multiPacket(boolean multiPacket) { this.multiPacket = multiPacket; return this; }
        public Builder vendorId(int vendorId) { this.vendorId = vendorId; return this; }
        public Builder productId(int productId) { this.productId = productId; return this; }
        public Builder deviceId(int deviceId) { this.deviceId = deviceId; return this; }
        public Builder sequence(int sequence) { this.sequence = sequence; return this; }
        public Builder packetCount(int packetCount) { this.packetCount = packetCount; return this; }
        public Builder packetIndex(int packetIndex) { this.packetIndex = packetIndex; return this; }
        public Builder status(int status) { this.status = status; return this; }
        public Builder payload(byte[] payload) { this.payload = payload; return this; }

        public byte[] build() {
            ByteBuffer out = ByteBuffer.allocate(HEADER_LENGTH + payload.length);
            out.putInt(HEADER_LENGTH + payload.length).put(version).put(command).put(deviceType)
                    .put((byte) ((encrypted ? 1 : 0) | (multiPacket ? 2 : 0)))
                    .putShort((short) vendorId).putShort((short) productId).putInt(deviceId)
                    .putInt(sequence).putInt(packetCount).putInt(packetIndex).put((byte) status)
                    .put(payload);
            return out.array();
        }
    }
}
