/*
 * Mutable holder of id, name, logo and son strings with plain accessors; not Serializable.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 商城的小分类 */
public class Pres {
    private String id;
    private String name;
    private String logo;
    /**
     * son is a single String rather than a list, so whatever it holds reaches callers unparsed.
     */
    private String son;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSon() {
        return son;
    }

    public void setSon(String son) {
        this.son = son;
    }
}
