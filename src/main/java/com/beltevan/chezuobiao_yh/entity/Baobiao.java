/*
 * Mutable holder for eight string fields, with setters that store values unchecked and getters
 * that return them as stored; it is not Serializable, and every field is null until set.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 违停报表套餐 */
public class Baobiao {
    private String id;
    /**
     * price, butie_price and marketprice are all text, so any sum or comparison needs parsing
     * first, and a null or non-numeric value fails at that parse rather than when it is set.
     */
    private String price;
    private String butie_price;
    private String marketprice;
    private String time;
    private String type;
    private String unit;
    /**
     * paytype, type and unit are plain strings too, so checks on them compare text and must handle
     * null.
     */
    private String paytype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getButie_price() {
        return butie_price;
    }

    public void setButie_price(String butie_price) {
        this.butie_price = butie_price;
    }

    public String getMarketprice() {
        return marketprice;
    }

    public void setMarketprice(String marketprice) {
        this.marketprice = marketprice;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }
}
