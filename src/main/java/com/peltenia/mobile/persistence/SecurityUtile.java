package com.peltenia.mobile.persistence;

/**
 * The store keeps plain text: nothing is encoded when it is written, so decode returns what it
 * is given and xor returns its bytes unchanged. No encoding scheme is invented here. These are
 * the hooks the database cursor calls on every string and blob it reads.
 */
public class SecurityUtile {

    public static String decode(String str) {
        return str;
    }

    public static byte[] xor(byte[] bytes) {
        return bytes;
    }
}
