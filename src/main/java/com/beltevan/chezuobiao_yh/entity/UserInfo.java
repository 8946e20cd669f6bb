package com.beltevan.chezuobiao_yh.entity;

/** 启动页持有的用户信息（不读取成员） */
public class UserInfo {
}
