/*
 * Two static helpers: one checks a mainland phone number and one converts dp to pixels.
 */
package com.beltevan.chezuobiao_yh.util;

import android.content.Context;

/** 手机号检查，dp转px */
public class AppInfoUtil {

    // 11位大陆手机号
    public static boolean isPhoneNum(String phone) {
        // The number must start with 1 and have 3 to 9 as its second digit, 11 digits in total;
        // for example "13812345678" matches, while "12812345678" and a 10-digit number fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, so 15dp at density 1.5 gives
        // 22.5 + 0.5 = 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
