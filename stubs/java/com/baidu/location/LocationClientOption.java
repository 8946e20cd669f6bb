// Stand-in for the Baidu location SDK's options: keeps what is set; the stand-in client reports the same fix anyway.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    private boolean mOpenGps;
    private String mCoorType;
    private boolean mIsNeedAddress;
    private LocationMode mLocationMode;
    private String mAddrType;
    private String mProdName;
    private boolean mDisableCache;
    private int mPriority;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }

    public void setProdName(String prodName) {
        mProdName = prodName;
    }

    public void disableCache(boolean disable) {
        mDisableCache = disable;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }
}
