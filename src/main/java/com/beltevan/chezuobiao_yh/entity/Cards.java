/*
 * Mutable, Serializable holder of sixteen fields, fifteen strings and one int, with accessors that
 * store and return values unchanged and no checks. No serialVersionUID is declared, so the derived
 * one changes whenever members change, and older serialized copies then fail to deserialize.
 */
package com.beltevan.chezuobiao_yh.entity;

import java.io.Serializable;

/** 卡券、现金红包 */
public class Cards implements Serializable {
    private String id;
    private String roll_id;
    private String source;
    private String uid;
    /**
     * money is text, so totals or comparisons need parsing first; a null or non-numeric value
     * fails at that point rather than here.
     */
    private String money;
    private String status;
    /**
     * status and status_type are two separate strings, and no link between them is enforced here.
     */
    private String status_type;
    /**
     * valid is the only primitive field: a fresh instance reads 0, so a missing value cannot be
     * told apart from an explicit 0.
     */
    private int valid;
    private String type;
    private String receive_time;
    /**
     * receive_time and valid_time stay as text, so any date comparison needs the caller to parse
     * them.
     */
    private String valid_time;
    private String info;
    /**
     * shop is declared as a single String, so whatever it carries reaches callers as raw text.
     */
    private String shop;
    private String name;
    private String sn;
    private String s_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoll_id() {
        return roll_id;
    }

    public void setRoll_id(String roll_id) {
        this.roll_id = roll_id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_type() {
        return status_type;
    }

    public void setStatus_type(String status_type) {
        this.status_type = status_type;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReceive_time() {
        return receive_time;
    }

    public void setReceive_time(String receive_time) {
        this.receive_time = receive_time;
    }

    public String getValid_time() {
        return valid_time;
    }

    public void setValid_time(String valid_time) {
        this.valid_time = valid_time;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getS_id() {
        return s_id;
    }

    public void setS_id(String s_id) {
        this.s_id = s_id;
    }
}
