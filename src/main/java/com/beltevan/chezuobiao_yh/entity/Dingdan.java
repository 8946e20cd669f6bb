/*
 * Mutable holder of four strings plus an embedded Adrestos and a list of Shangpin, with accessors
 * that store and return references exactly as given.
 */
package com.beltevan.chezuobiao_yh.entity;

import java.util.List;

/** 车币商城订单 */
public class Dingdan {
    private String id;
    private String status;
    private String createtime;
    private String totalprice;
    /**
     * setAddress keeps the passed object and getAddress hands back that same object, so changes
     * made through either reference show up in this instance.
     */
    private Adrestos address;
    /**
     * The list is kept by reference and stays null until set, so iterating it without a check
     * throws NullPointerException.
     */
    private List<Shangpin> list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public Adrestos getAddress() {
        return address;
    }

    public void setAddress(Adrestos address) {
        this.address = address;
    }

    public List<Shangpin> getList() {
        return list;
    }

    public void setList(List<Shangpin> list) {
        this.list = list;
    }
}
