/*
 * Mutable holder of address, content, time, price and score strings with plain accessors; not
 * Serializable.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 一条违章记录 */
public class Rents {
    private String address;
    private String content;
    private String time;
    /**
     * price and score are text, so totals need parsing first, and a null or non-numeric value
     * fails there.
     */
    private String price;
    private String score;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
