/*
 * One wallet transaction row, kept entirely as strings, including the amount in amt. Any
 * arithmetic or formatting needs parsing first. cardNo, cardUser, hostSerialNo, trAcdt and type
 * are read as given.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 电子钱包流水
 */
public class Wallet {
    private String amt;
    private String cardNo;
    private String cardUser;
    private String hostSerialNo;
    private String trAcdt;
    private String type;

    public String getAmt() {
        return amt;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardUser() {
        return cardUser;
    }

    public String getHostSerialNo() {
        return hostSerialNo;
    }

    public String getTrAcdt() {
        return trAcdt;
    }

    public String getType() {
        return type;
    }
}
