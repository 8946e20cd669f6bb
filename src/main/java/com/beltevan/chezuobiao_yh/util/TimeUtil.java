/*
 * Formats epoch times with fixed patterns in the device time zone, converting second-based server
 * values to milliseconds first, and parses a date string back to milliseconds.
 */
package com.beltevan.chezuobiao_yh.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。服务器时间戳为秒，本地时间为毫秒。
 */
public class TimeUtil {

    /**
     * A new SimpleDateFormat is made on every call because the class is not thread-safe.
     * Locale.CHINA fixes the digits and the 月/日 text.
     */
    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    // 服务器时间戳(秒) -> 年-月-日 时:分
    public static String getTime(long seconds) {
        // Seconds are multiplied by 1000 in long arithmetic, so 90 becomes 90000 ms without
        // overflow.
        return format(seconds * 1000, "yyyy-MM-dd HH:mm");
    }

    // 服务器时间戳(秒) -> 年-月-日
    public static String getTime1(long seconds) {
        return format(seconds * 1000, "yyyy-MM-dd");
    }

    // 年-月-日；生日以秒传入，停车时间以毫秒传入，小于1e11的值按秒处理
    public static String getTime2(long time) {
        // The absolute value below 1e11 decides the unit: 1.5e9 is treated as seconds and
        // multiplied to 1.5e12, while 1.5e12 is already milliseconds and kept as it is.
        return format(Math.abs(time) < 100000000000L ? time * 1000 : time, "yyyy-MM-dd");
    }

    // 毫秒 -> 月日 时:分
    public static String getTime3(long millis) {
        return format(millis, "MM月dd日 HH:mm");
    }

    // 毫秒 -> 年份
    public static String getTime4(long millis) {
        return format(millis, "yyyy");
    }

    // 服务器时间戳(秒) -> 时:分
    public static String getHourAndMin(long seconds) {
        return format(seconds * 1000, "HH:mm");
    }

    // 按pattern解析的日期(毫秒)，无法解析时为0
    public static long stringToLong(String date, String pattern) {
        try {
            // Text that does not fit the pattern throws ParseException and is returned as 0.
            // Callers must treat 0 as "not parsed".
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
