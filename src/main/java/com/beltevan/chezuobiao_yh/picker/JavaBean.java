package com.beltevan.chezuobiao_yh.picker;

import java.io.Serializable;

/**
 * Base of the picker's data beans.
 */
public abstract class JavaBean implements Serializable {
}
