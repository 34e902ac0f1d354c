/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 hex characters;
 * toHex works for any byte array.
 */
package com.dralenia.wlhy.vhc.common.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * MD5，32 位小写十六进制
     */
    public static String getMD5Str(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Fixing the charset to UTF-8 keeps the hash the same whatever the device's default
            // charset is.
            return toHex(md.digest(s.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // & 0xff maps the signed byte to 0..255, so -1 becomes 255 and prints as "ff". %02x
            // pads small values, e.g. 10 prints as "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
