/*
 * Pairs a label string with one OrderAddress for a list entry. Both fields are plain mutable
 * holders with no checks, so either stays null until it is set.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 联系人列表项：地点名称 + 地址
 */
public class OrderAddressDialog {
    private String typeName;
    private OrderAddress orderAddress;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public OrderAddress getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(OrderAddress orderAddress) {
        this.orderAddress = orderAddress;
    }
}
