/*
 * Holds two badge counts, order and recommand, as ints; a count that was never set reads as 0.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 角标数量
 */
public class PendingTip {
    private int order;
    private int recommand;

    public int getOrder() {
        return order;
    }

    public int getRecommand() {
        return recommand;
    }
}
