package com.beltevan.chezuobiao_yh.entity;

/** 引导页的轮播信息（引导页只持有，不读取成员） */
public class BannerInfo {
}
