/*
 * Implements the RC4 stream cipher: a 256-byte permutation and two indices form the state, key
 * setup shuffles the permutation with a key, and processBytes XORs data with the keystream. The
 * four key methods run the same schedule and differ only in where the key comes from, either an
 * 8-byte derived key or the bytes given. A key method must run before data is processed. For the
 * same state, encrypt and decrypt produce identical output.
 */
package com.gallanor.avocado.lib.crypto;

public class Rc4Cipher {

    private final byte[] sbox = new byte[256];
    /**
     * Keystream indices, kept between calls so consecutive processBytes calls continue one
     * keystream; the key methods do not reset them.
     */
    private int i, j;

    public int process(byte[] data, int dOff, byte[] out, int oOff, int dLen) {
        return processBytes(data, dOff, out, oOff, dLen);
    }

    public void setKey(String key) {
        byte[] bytes = deriveKey(key);
        int i = 0;
        for (i = 0; i < 256; i++) {
            sbox[i] = (byte) i;
        }
        int t = 0;
        for (i = 0; i < 256; i++) {
            // Addition binds tighter than &, so the whole sum is reduced mod 256: sbox 3, key byte
            // 250 and t 10 give 263 & 0xff = 7.
            t = (sbox[i] & 0xff) + (bytes[i % bytes.length] & 0xff) + t & 0xff;
            byte tmp = sbox[i];
            sbox[i] = sbox[t];
            sbox[t] = tmp;
        }
    }

    public void setKeyFromPair(byte[] k1, byte[] k2) {
        byte[] bytes = deriveKeyA(k1, k2);
        int i = 0;
        for (i = 0; i < 256; i++) {
            sbox[i] = (byte) i;
        }
        int t = 0;
        for (i = 0; i < 256; i++) {
            t = (sbox[i] & 0xff) + (bytes[i % bytes.length] & 0xff) + t & 0xff;
            byte tmp = sbox[i];
            sbox[i] = sbox[t];
            sbox[t] = tmp;
        }
    }

    public byte[] encrypt(byte[] in) {
        byte[] r = new byte[in.length];
        process(in, 0, r, 0, in.length);
        return r;
    }

    public int processBytes(byte[] data, int dOff, byte[] out, int oOff, int dLen) {
        int x = this.i;
        int y = this.j;
        byte[] box = this.sbox;

        int i;
        for (i = 0; i < dLen; i++) {
            x = x + 1 & 0xFF;
            y = (box[x] & 0xFF) + y & 0xFF;
            byte tmp = box[x];
            box[x] = box[y];
            box[y] = tmp;
            int k = box[((box[x] & 0xFF) + (box[y] & 0xFF) & 0xFF)];
            // & binds before ^, so the input byte is masked and then XORed with the keystream
            // byte; the cast keeps only the low 8 bits.
            out[oOff + i] = (byte) (k ^ data[dOff + i] & 0xFF);
        }

        this.i = x;
        this.j = y;
        return 0;
    }

    public void setKeyFromPairAlt(byte[] k1, byte[] k2) {
        byte[] bytes = deriveKeyB(k1, k2);
        int i = 0;
        for (i = 0; i < 256; i++) {
            sbox[i] = (byte) i;
        }
        int t = 0;
        for (i = 0; i < 256; i++) {
            t = (sbox[i] & 0xff) + (bytes[i % bytes.length] & 0xff) + t & 0xff;
            byte tmp = sbox[i];
            sbox[i] = sbox[t];
            sbox[t] = tmp;
        }
    }

    public byte[] deriveKey(String seed) {
        byte[] in = KeyParser.parse(seed);
        // Needs at least six parsed bytes; index 0 adds its low nibble and index 3 its high nibble
        // besides their whole values.
        return new byte[]{in[2], in[5], in[3], (byte) (in[0] & 0xf), (byte) (in[3] & 0xf0), in[0], in[1], in[4]};
    }

    public byte[] decrypt(byte[] in) {
        byte[] r = new byte[in.length];
        processBytes(in, 0, r, 0, in.length);
        return r;
    }

    /**
     * Init the sbox using the specified key.
     *
     * @param key the key to initialise the sbox.
     */
    public void scheduleKey(byte[] key) {
        int i = 0;
        for (i = 0; i < 256; i++) {
            sbox[i] = (byte) i;
        }
        int t = 0;
        for (i = 0; i < 256; i++) {
            t = (sbox[i] & 0xff) + (key[i % key.length] & 0xff) + t & 0xff;
            byte tmp = sbox[i];
            sbox[i] = sbox[t];
            sbox[t] = tmp;
        }
    }

    public byte[] deriveKeyA(byte[] k1, byte[] k2) {
        // k1 needs six bytes and k2 one; k2[0] fills two positions.
        return new byte[]{k1[0], k1[5], k2[0], k2[0], k1[1], k1[2], k1[3], k1[4]};
    }

    public byte[] deriveKeyB(byte[] k1, byte[] k2) {
        return new byte[]{k1[4], k1[3], k1[2], k1[1], k2[1], k2[1], k1[5], k1[0]};
    }

}
