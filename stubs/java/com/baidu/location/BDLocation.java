// Stand-in for the Baidu location SDK's fix: coordinates and address, filled from LocationSettings.
package com.baidu.location;

public class BDLocation {

    private final double mLatitude;
    private final double mLongitude;
    private final String mAddrStr;
    private final String mProvince;
    private final String mCity;
    private final String mDistrict;
    private final String mStreet;
    private final String mStreetNumber;

    /**
     * This stub's constructor is package-private and takes every value at once, with no setters;
     * the Baidu SDK class has a public constructor and setters.
     */
    BDLocation(double latitude, double longitude, String addrStr, String province, String city, String district,
            String street, String streetNumber) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddrStr = addrStr;
        mProvince = province;
        mCity = city;
        mDistrict = district;
        mStreet = street;
        mStreetNumber = streetNumber;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getStreetNumber() {
        return mStreetNumber;
    }
}
