package com.beltevan.chezuobiao_yh.entity;

public class Commodity {
    private String name;
    private String text;

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }
}
