/*
 * Holder for one row of a withdrawal history: id, money, add_time and status, all strings passed
 * through unchanged. money is never parsed, so no arithmetic or range check happens here.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 提现明细的一行 */
public class Txminxi {
    private String id;
    private String money;
    private String add_time;
    private String status;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
