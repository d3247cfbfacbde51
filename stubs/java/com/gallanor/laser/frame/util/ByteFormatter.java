// Stands in for the request library com.gallanor.laser: hex text of bytes, for logs.
package com.gallanor.laser.frame.util;

public class ByteFormatter {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String format(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        char[] out = new char[bytes.length * 3];
        for (int i = 0; i < bytes.length; i++) {
            out[3 * i] = HEX[(bytes[i] >> 4) & 0xF];
            out[3 * i + 1] = HEX[bytes[i] & 0xF];
            out[3 * i + 2] = ' ';
        }
        return new String(out).trim();
    }
}
