/*
 * Mutable, Serializable holder of eighteen string fields with getters and setters that store and
 * return values unchanged, so each field is null until set. No serialVersionUID is declared, so
 * Java derives one from the class shape, and any member change stops earlier serialized copies
 * from being read back.
 */
package com.beltevan.chezuobiao_yh.entity;

import java.io.Serializable;

/** 服务订单 */
public class O2o_item implements Serializable {
    private String status;
    private String add_time;
    /**
     * sn and sn_sn are separate strings, and no link between them is enforced here.
     */
    private String sn;
    /**
     * num, price, discount_price and totalprice are all text, and totalprice is stored on its own
     * rather than computed from num and price; any arithmetic needs parsing by the caller.
     */
    private String num;
    private String discount_price;
    private String totalprice;
    private String id;
    private String name;
    private String content;
    /**
     * add_time, affirm_time and end_time are unparsed strings, so ordering or comparing them needs
     * parsing first.
     */
    private String affirm_time;
    private String sn_sn;
    private String end_time;
    /**
     * serve_id, shop_id and roll_id are plain strings; this class never looks anything up by them.
     */
    private String serve_id;
    /**
     * shop_name is stored next to shop_id, and each has its own setter, so setting only one leaves
     * the other unchanged.
     */
    private String shop_name;
    private String shop_id;
    private String price;
    private String title;
    private String roll_id;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAffirm_time() {
        return affirm_time;
    }

    public void setAffirm_time(String affirm_time) {
        this.affirm_time = affirm_time;
    }

    public String getSn_sn() {
        return sn_sn;
    }

    public void setSn_sn(String sn_sn) {
        this.sn_sn = sn_sn;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getServe_id() {
        return serve_id;
    }

    public void setServe_id(String serve_id) {
        this.serve_id = serve_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRoll_id() {
        return roll_id;
    }

    public void setRoll_id(String roll_id) {
        this.roll_id = roll_id;
    }
}
