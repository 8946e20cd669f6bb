/*
 * Mutable id and name string pair with plain accessors that store and return values unchanged.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 首页文章的分类标签 */
public class Leixing {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
