/*
 * Single mutable name string with a getter and setter; null until set.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 一条搜索记录 */
public class Cold {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
