/*
 * Mutable pair of address and contact strings whose accessors store and return values unchanged;
 * both start as null.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 卡券详情里的店铺地址和电话 */
public class CardInfo {
    private String address;
    private String contact;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
