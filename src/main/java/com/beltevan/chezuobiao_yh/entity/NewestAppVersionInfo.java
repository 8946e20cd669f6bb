/*
 * Single mutable downloadurl string, stored as given with no URL parsing or validation here.
 */
package com.beltevan.chezuobiao_yh.entity;

/** 最新版本的下载地址 */
public class NewestAppVersionInfo {
    private String downloadurl;

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }
}
