/*
 * Mutable id, name and parentid strings with plain accessors that store values unchanged.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 服务分类 */
public class Rawert {
    private String id;
    private String name;
    /**
     * parentid is a plain string; no tree is built or checked here, so a parentid that points back
     * to the record's own id is accepted.
     */
    private String parentid;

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

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }
}
