package com.beltevan.chezuobiao_yh.entity;

public class NewestAppVersionInfo {
    private String downloadurl;

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }
}
