/*
 * Pair of strings, a phone and a prize, set and read through plain accessors with no formatting of
 * either value.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 首页滚动的兑换、中奖消息 */
public class Wenzhang {
    private String phone;
    private String prize;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }
}
