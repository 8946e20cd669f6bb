/*
 * Mutable holder of six strings (id, money, add_time, remark, is_inc, type) with accessors that
 * store and return values unchanged.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 现金明细的一行 */
public class Root {
    private String id;
    private String money;
    private String add_time;
    private String remark;
    /**
     * is_inc is a string rather than a boolean, so tests on it compare text and must allow null;
     * money is text too and needs parsing before arithmetic.
     */
    private String is_inc;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIs_inc() {
        return is_inc;
    }

    public void setIs_inc(String is_inc) {
        this.is_inc = is_inc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
