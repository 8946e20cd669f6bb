/*
 * Mutable name and code string pair with plain accessors; it is not Serializable, and both fields
 * are null until set.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 违章查询的号牌种类 */
public class Car_state {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
