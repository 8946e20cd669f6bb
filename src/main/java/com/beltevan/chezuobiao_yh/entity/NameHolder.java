package com.beltevan.chezuobiao_yh.entity;

/** An element of Cards.getShop(); Caaa holds its members. */
public class NameHolder extends Caaa {
}
