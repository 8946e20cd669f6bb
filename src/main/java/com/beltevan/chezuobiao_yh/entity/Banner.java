/*
 * Plain mutable holder of four strings (img, type, page, param) whose accessors neither check nor
 * convert values, so unset fields read as null. It does not implement Serializable, so Java
 * serialization of it throws NotSerializableException.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 首页轮播图：图片和点击打开的页面 */
public class Banner {
    private String img;
    private String type;
    private String page;
    private String param;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
