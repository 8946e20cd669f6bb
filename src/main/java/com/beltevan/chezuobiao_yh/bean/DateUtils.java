/*
 * Offers one static conversion; a null input throws NullPointerException at toCharArray.
 */
package com.beltevan.chezuobiao_yh.bean;

/** 文字处理：半角转全角 */
public class DateUtils {

    // 半角转全角
    public static String ToSBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > 32 && c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }
}
