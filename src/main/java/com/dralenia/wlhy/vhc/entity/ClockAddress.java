/*
 * Check-in address with an int id and the region and street as separate strings, with no setters.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 运单签到地址
 */
public class ClockAddress {
    private int id;
    private String region;
    private String street;

    public int getId() {
        return id;
    }

    public String getRegion() {
        return region;
    }

    public String getStreet() {
        return street;
    }
}
