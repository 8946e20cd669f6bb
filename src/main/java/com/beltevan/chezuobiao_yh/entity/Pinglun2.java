/*
 * Mutable holder of eight string fields with plain accessors, each null until set; unlike Pinglun
 * it carries head and name directly as strings instead of an embedded User object.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 店铺评论 */
public class Pinglun2 {
    /**
     * add_time is text, so ordering by time needs parsing; speed and service are strings too and
     * need parsing before any numeric use.
     */
    private String add_time;
    private String content;
    private String speed;
    private String service;
    private String head;
    private String name;
    /**
     * scontent is a second text field kept apart from content; nothing here ties one to the other.
     */
    private String scontent;
    /**
     * sn is stored exactly as given, without any format check.
     */
    private String sn;

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScontent() {
        return scontent;
    }

    public void setScontent(String scontent) {
        this.scontent = scontent;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
