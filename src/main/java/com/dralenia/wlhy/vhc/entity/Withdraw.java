/*
 * Holds one withdrawal record as seven text fields, each read through a getter. The class declares
 * no setters and no constructor, so nothing in it assigns the fields, and each getter returns null
 * until they are set from outside this class.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 提现记录
 */
public class Withdraw {
    /**
     * The amount is kept as text, so no parsing or rounding happens here.
     */
    private String amount;
    private String cardNo;
    private String cardUser;
    private String createTime;
    private String ecardNo;
    private String no;
    private String status;

    public String getAmount() {
        return amount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardUser() {
        return cardUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEcardNo() {
        return ecardNo;
    }

    public String getNo() {
        return no;
    }

    public String getStatus() {
        return status;
    }
}
