/*
 * One recorded track point: a coordinate pair with its address, two time strings and a source
 * label. It has no setters, and the times stay unparsed strings.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 轨迹点
 */
public class OrderRoute {
    private String address;
    private String createTime;
    private String gpsTime;
    private double gpsX;
    private double gpsY;
    private String source;

    public String getAddress() {
        return address;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public double getGpsX() {
        return gpsX;
    }

    public double getGpsY() {
        return gpsY;
    }

    public String getSource() {
        return source;
    }
}
