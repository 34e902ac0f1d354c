// Stand-in for the Baidu location SDK's BDLocation: one fix (type, coordinates, accuracy, address).
package com.baidu.location;

public class BDLocation {
    int locType;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    String addrStr;
    String locationDescribe;
    String province;
    String city;
    String district;

    /** 61 GPS fix, 161 network fix, 167 no fix could be made. */
    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
