/*
 * Mutable holder of ten string fields with plain getters and setters that store and return values
 * unchanged; it is not Serializable, and every field is null until set.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 首页文章 */
public class Cicle {
    /**
     * banner_pic and pic are two separate image strings; nothing here falls back from one to the
     * other when either is null.
     */
    private String banner_pic;
    private String id;
    private String cid;
    /**
     * create_time is text, so ordering by it needs parsing unless the strings happen to sort in
     * time order.
     */
    private String create_time;
    private String des;
    private String pic;
    /**
     * read_num and comment_num are strings, so incrementing or sorting them needs parsing first;
     * compared as text, "10" sorts before "9".
     */
    private String read_num;
    private String comment_num;
    private String title;
    private String create_by_txt;

    public String getBanner_pic() {
        return banner_pic;
    }

    public void setBanner_pic(String banner_pic) {
        this.banner_pic = banner_pic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getRead_num() {
        return read_num;
    }

    public void setRead_num(String read_num) {
        this.read_num = read_num;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreate_by_txt() {
        return create_by_txt;
    }

    public void setCreate_by_txt(String create_by_txt) {
        this.create_by_txt = create_by_txt;
    }
}
