package com.beltevan.chezuobiao_yh.bean;

/** 服务筛选菜单的文字 */
public class Model {

    // 服务筛选菜单
    public static final String[] LISTVIEWTXT = { "全部", "洗车", "美容", "保养", "维修", "轮胎", "改装" };
}
