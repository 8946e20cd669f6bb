/*
 * Mutable id and prize string pair with plain accessors; both are null until set and are stored
 * without checks.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 抽奖转盘的奖项 */
public class Jiang {
    private String id;
    private String prize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }
}
