// Stands in for the request library com.gallanor.laser: an int as 4 big-endian bytes.
package com.gallanor.laser.protocol.util;

public class ByteUtils {

    public static byte[] toBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
