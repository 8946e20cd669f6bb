/*
 * Mutable holder of thirteen fields, twelve strings and one double, with accessors that store and
 * return values unchanged; not Serializable.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 搜索到的周边服务 */
public class Seacho2o {
    private String id;
    private String address;
    private String title;
    private String status;
    private String speed;
    private String logo;
    private String shop;
    /**
     * distance is the only numeric field: a primitive double that starts at 0.0, so an unset
     * distance reads as zero and sorts first in ascending order.
     */
    private double distance;
    /**
     * price and old_price are text, so comparing them needs parsing, and a null or non-numeric
     * value fails at that step.
     */
    private String price;
    private String old_price;
    /**
     * salescount and collect_num are strings, so sorting them as text puts "10" before "9"; parse
     * them first.
     */
    private String salescount;
    private String collect_num;
    /**
     * shop_id sits beside shop, and each is set on its own, with no check that they agree.
     */
    private String shop_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOld_price() {
        return old_price;
    }

    public void setOld_price(String old_price) {
        this.old_price = old_price;
    }

    public String getSalescount() {
        return salescount;
    }

    public void setSalescount(String salescount) {
        this.salescount = salescount;
    }

    public String getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(String collect_num) {
        this.collect_num = collect_num;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }
}
