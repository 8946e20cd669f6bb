/*
 * Top picker level, supplying its list of second-level items.
 */
package com.beltevan.chezuobiao_yh.picker;

import java.util.List;

public interface LinkageFirst<Snd> extends LinkageItem {
	List<Snd> getSeconds();
}
