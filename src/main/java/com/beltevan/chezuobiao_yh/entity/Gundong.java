/*
 * Mutable phone and prize_id string pair with plain accessors; phone is stored exactly as given,
 * and nothing here masks or formats it.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 抽奖页滚动的中奖记录 */
public class Gundong {
    private String phone;
    private String prize_id;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPrize_id() {
        return prize_id;
    }

    public void setPrize_id(String prize_id) {
        this.prize_id = prize_id;
    }
}
