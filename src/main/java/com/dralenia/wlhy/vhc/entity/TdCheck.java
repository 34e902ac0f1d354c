/*
 * Pairs a date string with an int type. The date stays unparsed, and type is not checked against
 * the two listed values.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 上下班打卡记录，type 1 上班 0 下班
 */
public class TdCheck {
    private String date;
    private int type;

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }
}
