/*
 * Mutable holder for one location fix; AddVhcLocRequest copies all eight fields into its report
 * map, where ClientAPI turns each into form text.
 */
package com.dralenia.wlhy.vhc.baidu.lbs;

/**
 * 一次定位结果
 */
public class LocationInfo {
    /**
     * Kept as text and sent unchanged under the key locTime.
     */
    private String locationTime;
    /**
     * Sent as gpsy, while longitude goes out first as gpsx.
     */
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    /**
     * Sent under the key area.
     */
    private String district;
    /**
     * A float; String.valueOf in ClientAPI turns, for example, 35.0f into "35.0".
     */
    private float radius;
    /**
     * Sent under the key address.
     */
    private String addrStr;

    public String getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }
}
