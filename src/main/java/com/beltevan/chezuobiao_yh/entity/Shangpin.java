/*
 * Serializable holder for one product line of an order: id, name, logo, buycount and goods_price,
 * all kept as strings behind plain getters and setters.
 */
package com.beltevan.chezuobiao_yh.entity;

import java.io.Serializable;

/** 订单里的商品 */
public class Shangpin implements Serializable {
    private String id;
    private String name;
    private String logo;
    /**
     * Nothing here parses or checks buycount or goods_price, so null or non-numeric text passes
     * through unchanged.
     */
    private String buycount;
    private String goods_price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBuycount() {
        return buycount;
    }

    public void setBuycount(String buycount) {
        this.buycount = buycount;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }
}
