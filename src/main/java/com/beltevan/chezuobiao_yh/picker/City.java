package com.beltevan.chezuobiao_yh.picker;

import java.util.ArrayList;
import java.util.List;

/**
 * A city of a Province; its third level is its county list.
 */
public class City extends Area implements LinkageSecond<County> {
    private List<County> list = new ArrayList<County>();

    public void setList(List<County> list) {
        this.list = list;
    }

    @Override
    public List<County> getThirds() {
        return list;
    }
}
