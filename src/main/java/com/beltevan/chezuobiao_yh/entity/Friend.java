/*
 * Read-only name and count strings; without setters only reflection or code in the class can
 * assign them, and count needs parsing before any numeric use.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 列表的一行（名称、数量） */
public class Friend {
    private String name;
    private String count;

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }
}
