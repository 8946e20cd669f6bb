/*
 * Mutable holder of seven strings with plain accessors that store values unchecked, so each is
 * null until set.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 店铺的服务项目 */
public class Product {
    private String id;
    /**
     * old_price and price are separate texts; nothing derives one from the other or checks their
     * order, and any arithmetic needs parsing first, where a null or non-numeric value fails.
     */
    private String old_price;
    private String price;
    /**
     * shop_id and classify_id are plain string ids; this class never resolves them.
     */
    private String shop_id;
    private String name;
    private String content;
    private String classify_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOld_price() {
        return old_price;
    }

    public void setOld_price(String old_price) {
        this.old_price = old_price;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClassify_id() {
        return classify_id;
    }

    public void setClassify_id(String classify_id) {
        this.classify_id = classify_id;
    }
}
