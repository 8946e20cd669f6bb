/*
 * Plain holder for one system message: id, content, createtime and type, all strings passed
 * through unchanged, with type kept as raw text rather than an enum.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 系统消息 */
public class Systems {
    private String id;
    private String content;
    private String createtime;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
