/*
 * Bottom picker level, adding nothing beyond id and name.
 */
package com.beltevan.chezuobiao_yh.picker;

public interface LinkageThird extends LinkageItem {
	
}
