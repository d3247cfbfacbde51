// Stands in for the request library com.gallanor.laser: header values of one outgoing message
// and the check value of its bytes.
package com.gallanor.laser.packet;

import java.util.zip.CRC32;

public class PackageBuilder {
    /** Defaults are those of a JSON request; a file chunk sets its own. */
    private byte messageType = 1;
    private byte direction = 1;
    private byte version = 1;
    private boolean encryption = true;
    private boolean multiPacket;
    /** The job a chunk belongs to; goes out as the frame id. */
    private int chunkIndex;
    private byte[] buff;

    public void setBuff(byte[] buff) { this.buff = buff; }
    public byte[] getBuff() { return buff; }
    public void setMessageType(byte messageType) { this.messageType = messageType; }
    public int getMessageType() { return messageType; }
    public void setDirection(byte direction) { this.direction = direction; }
    public byte getDirection() { return direction; }
    public void setVersion(byte version) { this.version = version; }
    public byte getVersion() { return version; }
    /** bit 0: one of several packets */
    public int getFlags() { return multiPacket ? 1 : 0; }
    public boolean getEncryption() { return encryption; }
    public void setMultiPacket(boolean multiPacket) { this.multiPacket = multiPacket; }
    public void setChunkIndex(int chunkIndex) { this.chunkIndex = chunkIndex; }
    public int getId() { return chunkIndex; }

    /** CRC-32 of the buffer. */
    public int getChecksum() {
        CRC32 crc = new CRC32();
        crc.update(buff);
        return (int) crc.getValue();
    }
}
