/*
 * STAND-IN for TEAV, the third-party "TEA new variant" text cipher that no package registry serves.
 * Written for this project from the XTEA algorithm: 64-bit blocks, 32 cycles, a fixed 128-bit key held
 * in the class. The text's UTF-8 bytes are padded to whole blocks (PKCS#5 style) and the cipher text is
 * one line of lower-case hex, so that it can be written with FileWriter and read back with readLine().
 */
package com.dalvivik.ws.export;

import java.nio.charset.StandardCharsets;

public class TEAV {

    private static final int DELTA = 0x9E3779B9;
    private static final int CYCLES = 32;
    private static final int[] KEY = { 0x6A09E667, 0xBB67AE85, 0x3C6EF372, 0xA54FF53A };

    public static String encryptText(String text) {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        int pad = 8 - plain.length % 8;
        byte[] data = new byte[plain.length + pad];
        System.arraycopy(plain, 0, data, 0, plain.length);
        for (int i = plain.length; i < data.length; i++) {
            data[i] = (byte) pad;
        }
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (int off = 0; off < data.length; off += 8) {
            int v0 = readInt(data, off), v1 = readInt(data, off + 4), sum = 0;
            for (int i = 0; i < CYCLES; i++) {
                v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + KEY[sum & 3]);
                sum += DELTA;
                v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + KEY[(sum >>> 11) & 3]);
            }
            hex.append(String.format("%08x%08x", v0, v1));
        }
        return hex.toString();
    }

    public static String decryptText(String cipherText) {
        byte[] data = new byte[cipherText.length() / 2];
        for (int off = 0; off + 8 <= data.length; off += 8) {
            int v0 = (int) Long.parseLong(cipherText.substring(off * 2, off * 2 + 8), 16);
            int v1 = (int) Long.parseLong(cipherText.substring(off * 2 + 8, off * 2 + 16), 16);
            int sum = DELTA * CYCLES;
            for (int i = 0; i < CYCLES; i++) {
                v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + KEY[(sum >>> 11) & 3]);
                sum -= DELTA;
                v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + KEY[sum & 3]);
            }
            writeInt(data, off, v0);
            writeInt(data, off + 4, v1);
        }
        int pad = data[data.length - 1];
        return new String(data, 0, data.length - pad, StandardCharsets.UTF_8);
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
