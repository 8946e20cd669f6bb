/*
 * Two-string holder pairing an id with a son value, each read and written through a plain accessor
 * with no checks.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 店铺的服务分类 */
public class ShopFen {
    private String id;
    private String son;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSon() {
        return son;
    }

    public void setSon(String son) {
        this.son = son;
    }
}
