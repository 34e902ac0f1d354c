/*
 * Holds one loading or unloading stop of a waybill as read-only data with no setters. It is
 * Serializable so that RunOrderDetail, which is itself Serializable, can hold a list of it.
 */
package com.dralenia.wlhy.vhc.entity;

import java.io.Serializable;

/**
 * 运单装卸货地址，type 0 为装货，其他为卸货
 */
public class OrderAddress implements Serializable {
    private String address;
    private String deli_time;
    private double gpsx;
    private double gpsy;
    private String linkman;
    private String tel;
    /**
     * Only the value 0 is tested in this package, by RunOrderDetail.getOrderAddress(int), so every
     * nonzero value is handled alike.
     */
    private int type;

    public String getAddress() {
        return address;
    }

    public String getDeli_time() {
        return deli_time;
    }

    public double getGpsx() {
        return gpsx;
    }

    public double getGpsy() {
        return gpsy;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getTel() {
        return tel;
    }

    public int getType() {
        return type;
    }
}
