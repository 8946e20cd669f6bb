package com.beltevan.chezuobiao_yh.picker;

/**
 * A county of a City, the last picker level.
 */
public class County extends Area implements LinkageThird {
}
