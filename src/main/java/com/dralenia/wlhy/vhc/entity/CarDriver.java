/*
 * Serializable driver summary with an id, a name, a status and a mobile number. MyUser.setcDriver
 * builds one from UserInfo and falls back to other UserInfo fields when the driver name or mobile
 * is empty.
 */
package com.dralenia.wlhy.vhc.entity;

import java.io.Serializable;

/**
 * 车辆的司机
 */
public class CarDriver implements Serializable {
    private int driverId;
    private String driverName;
    /**
     * Copied from UserInfo.getDriver_status(); as a primitive int it reads 0 when never set.
     */
    private int driverStatus;
    private String mobile;

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public int getDriverStatus() {
        return driverStatus;
    }

    public void setDriverStatus(int driverStatus) {
        this.driverStatus = driverStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
