/*
 * Holds two income totals, paid and unpaid, as doubles; nothing here formats or adds them.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 收入汇总
 */
public class VhcIncome {
    private double paid;
    private double unpaid;

    public double getPaid() {
        return paid;
    }

    public double getUnpaid() {
        return unpaid;
    }
}
