/*
 * Plain data holder for one item of the coin mall listing, with ids, names, logos, counts and
 * prices all stored as strings. Every getter returns its field as set and every setter stores its
 * argument unchanged. Values keep whatever format they arrived in, and no field is validated or
 * converted. Unlike Shangpin it does not implement Serializable.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 车币商城的商品 */
public class ShopBean {
    private String id;
    /**
     * iscollect is a flag kept as text; no accessor here turns it into a boolean.
     */
    private String iscollect;
    private String logo;
    /**
     * logolarge is a separate string from logo, and nothing links or derives one from the other.
     */
    private String logolarge;
    private String name;
    private String num;
    private String unit;
    private String price;
    private String salescount;
    private String sizeurl;
    private String comment;
    /**
     * marketprice and price are independent strings; no method compares them or computes a
     * discount from them.
     */
    private String marketprice;
    /**
     * Like the other flags, is_roll is raw text with no fixed set of allowed values enforced here.
     */
    private String is_roll;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIscollect() {
        return iscollect;
    }

    public void setIscollect(String iscollect) {
        this.iscollect = iscollect;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogolarge() {
        return logolarge;
    }

    public void setLogolarge(String logolarge) {
        this.logolarge = logolarge;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSalescount() {
        return salescount;
    }

    public void setSalescount(String salescount) {
        this.salescount = salescount;
    }

    public String getSizeurl() {
        return sizeurl;
    }

    public void setSizeurl(String sizeurl) {
        this.sizeurl = sizeurl;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getMarketprice() {
        return marketprice;
    }

    public void setMarketprice(String marketprice) {
        this.marketprice = marketprice;
    }

    public String getIs_roll() {
        return is_roll;
    }

    public void setIs_roll(String is_roll) {
        this.is_roll = is_roll;
    }
}
