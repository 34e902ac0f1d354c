/*
 * Serializable holder for bank card details. Only the id, card number, holder name and ID card
 * number are set, all through the constructor, and every field can be read through a getter.
 */
package com.dralenia.wlhy.vhc.entity;

import java.io.Serializable;

/**
 * 用户输入的银行卡信息
 */
public class BankItemInfo implements Serializable {
    private String ebank_id;
    private String card_no;
    private String card_user;
    private String ecard_idcard;
    /**
     * Nothing in this class assigns these five fields, so they are null after the constructor and
     * stay null unless filled some other way.
     */
    private String bank;
    private String province;
    private String city;
    private String card_site;
    private String flag;

    /**
     * The arguments are stored as given, without checks, so a null argument stays null.
     */
    public BankItemInfo(String ebank_id, String card_no, String card_user, String ecard_idcard) {
        this.ebank_id = ebank_id;
        this.card_no = card_no;
        this.card_user = card_user;
        this.ecard_idcard = ecard_idcard;
    }

    public String getEbank_id() {
        return ebank_id;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getCard_user() {
        return card_user;
    }

    public String getEcard_idcard() {
        return ecard_idcard;
    }

    public String getBank() {
        return bank;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCard_site() {
        return card_site;
    }

    public String getFlag() {
        return flag;
    }
}
