package com.beltevan.chezuobiao_yh.entity;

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
