/*
 * Mutable holder of four strings plus an embedded User object, with accessors that store and
 * return values unchanged.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 商品评论 */
public class Pinglun {
    private String createtime;
    private String content;
    /**
     * speed and service are strings, so numeric use needs parsing, and either may be null when
     * unset.
     */
    private String speed;
    private String service;
    /**
     * user is kept by reference and is null until set, so reading its members needs a null check
     * first.
     */
    private User user;

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
