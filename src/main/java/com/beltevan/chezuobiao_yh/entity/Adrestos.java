/*
 * Mutable, Serializable holder for six string fields (id, uid, name, phone, detail, selected) with
 * plain getters and setters; Dingdan embeds one as its address. No serialVersionUID is declared,
 * so Java derives one from the class shape, and adding or removing members stops earlier
 * serialized copies from being read back.
 */
package com.beltevan.chezuobiao_yh.entity;

import java.io.Serializable;

/** 收货地址 */
public class Adrestos implements Serializable {
    private String id;
    private String uid;
    private String name;
    private String phone;
    private String detail;
    /**
     * selected is text rather than a boolean, so tests on it must compare strings and must allow
     * null when it was never set.
     */
    private String selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
