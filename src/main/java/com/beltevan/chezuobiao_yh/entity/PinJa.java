/*
 * Mutable holder of title, speed, service and content strings with plain accessors; not
 * Serializable.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 按订单保存的评价草稿 */
public class PinJa {
    private String title;
    /**
     * speed and service are text, so any numeric use needs parsing, and either may be null when
     * unset.
     */
    private String speed;
    private String service;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
