/*
 * Reads fixed byte offsets from a raw packet header, which must hold at least 18 bytes.
 */
package com.gallanor.avocado.lib.header;

public class PacketHeader {

    private byte[] data;

    public PacketHeader(byte[] data) {
        this.data = data;
    }

    public byte[] getMac() {
        return new byte[]{data[12], data[13], data[14], data[15], data[16], data[17]};
    }

    public byte[] getPayloadLength() {
        return new byte[]{data[9], data[10]};
    }

    public byte[] getChecksum() {
        return new byte[]{data[5], data[6]};
    }

    public boolean isEncrypted() {
        // Bit 1 (mask 0x02) of byte 7 marks an encrypted payload.
        return (data[7] & 0x02) != 0;
    }

}
