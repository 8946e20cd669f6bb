/*
 * Middle picker level, supplying its list of third-level items.
 */
package com.beltevan.chezuobiao_yh.picker;

import java.util.List;

public interface LinkageSecond<Trd> extends LinkageItem {
	List<Trd> getThirds();
}
