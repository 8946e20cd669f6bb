/*
 * Hashes a byte array with MD5 and returns the digest as text.
 */
package com.beltevan.chezuobiao_yh.bean;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5摘要（支付签名） */
public class MD5 {

    // 小写十六进制的MD5摘要
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder sb = new StringBuilder();
            for (byte b : md) {
                // Masking with 0xff turns negative bytes into 0..255, and %02x pads each to two
                // digits, so the 16-byte digest always gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
