package com.beltevan.chezuobiao_yh.entity;

public class Friend {
    private String name;
    private String count;

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }
}
