package com.beltevan.chezuobiao_yh.entity;

/** A favourite goods row of Shop/goodsCollectLists; ShopBean holds its members. */
public class Collect extends ShopBean {
}
