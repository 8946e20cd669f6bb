/*
 * Compile-time debug switch and log tag for the picker package.
 */
package com.beltevan.chezuobiao_yh.picker;

public class AppConfig {
	public final static boolean DEBUG_ENABLE = false;// 是否允许debug，如果是release，改成false
	public final static String DEBUG_TAG = "pickerdebug";// debug时的标志，过滤此tag就行
}
