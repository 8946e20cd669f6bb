/*
 * Single mutable name string with a getter and setter; NameHolder extends it without changes.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 卡券可用的店铺（名称） */
public class Caaa {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
