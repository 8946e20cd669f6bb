/*
 * Package-private base of each linked picker level, adding an id.
 */
package com.beltevan.chezuobiao_yh.picker;

interface LinkageItem extends WheelItem {
	public Object getId();
}
