package com.beltevan.chezuobiao_yh.encryption;

import com.beltevan.chezuobiao_yh.bean.MD5;

import java.nio.charset.StandardCharsets;

/** 支付密码的MD5 */
public class MD5Encryption {

    /** Lower-case 32-character hex MD5 of the UTF-8 bytes of text. */
    public static String toMD5(String text) {
        return MD5.getMessageDigest(text.getBytes(StandardCharsets.UTF_8));
    }
}
