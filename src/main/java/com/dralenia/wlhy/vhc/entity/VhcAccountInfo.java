/*
 * Keeps card and e-bank entries as lists of string-to-string maps, so no key names are fixed by
 * type. It is Serializable because RunOrderDetail stores it.
 */
package com.dralenia.wlhy.vhc.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 收款账户信息
 */
public class VhcAccountInfo implements Serializable {
    private List<Map<String,String>> card_info;
    private List<Map<String,String>> ebank_info;

    public List<Map<String,String>> getCard_info() {
        return card_info;
    }

    public List<Map<String,String>> getEbank_info() {
        return ebank_info;
    }
}
