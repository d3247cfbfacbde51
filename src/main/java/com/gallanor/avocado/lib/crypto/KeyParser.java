package com.gallanor.avocado.lib.crypto;

/**
 * Turns a MAC text ("aa:bb:cc:dd:ee:ff", any separators or none) into its 6 bytes; missing
 * digits count as zero.
 */
final class KeyParser {

    static byte[] parse(String seed) {
        byte[] out = new byte[6];
        String hex = seed == null ? "" : seed.replaceAll("[^0-9A-Fa-f]", "");
        for (int k = 0; k < out.length && 2 * k + 2 <= hex.length(); k++) {
            out[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
        }
        return out;
    }
}
