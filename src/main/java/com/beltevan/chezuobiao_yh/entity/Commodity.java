/*
 * Read-only name and text strings: with no setters, only reflection or code inside the class can
 * assign them.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 首页列表的一行（名称、说明） */
public class Commodity {
    private String name;
    private String text;

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }
}
