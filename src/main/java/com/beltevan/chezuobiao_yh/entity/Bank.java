/*
 * Mutable, Serializable holder for five string fields, with setters that store values without
 * checks and getters that return them as stored, so each field is null until set. With no declared
 * serialVersionUID, adding or removing members changes the derived one and breaks reading older
 * serialized copies.
 */
package com.beltevan.chezuobiao_yh.entity;

import java.io.Serializable;

/** 已绑定的银行卡 */
public class Bank implements Serializable {
    private String id;
    private String uid;
    private String bank;
    private String type;
    private String genre;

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

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
