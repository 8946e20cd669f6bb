/*
 * Serializable entry shown on a picker wheel by its name.
 */
package com.beltevan.chezuobiao_yh.picker;

import java.io.Serializable;

public interface WheelItem extends Serializable {
    String getName();
}
