/*
 * Carries only driver_status, the same int field that UserInfo also holds.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 车辆/司机状态
 */
public class VhcStatus {
    private int driver_status;

    public int getDriver_status() {
        return driver_status;
    }
}
