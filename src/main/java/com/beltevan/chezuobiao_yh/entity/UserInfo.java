package com.beltevan.chezuobiao_yh.entity;

public class UserInfo {
}
