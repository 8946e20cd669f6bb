/*
 * Turns a throwable's full stack trace into one String by printing it into a StringWriter; a null
 * throwable throws a NullPointerException.
 */
package com.beltevan.chezuobiao_yh.picker;

import java.io.PrintWriter;
import java.io.StringWriter;

/** 异常的堆栈文字 */
public class LogUtils {

    public static String toStackTraceString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
