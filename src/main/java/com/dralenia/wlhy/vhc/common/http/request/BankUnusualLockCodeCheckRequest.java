/*
 * Form map for ClientAPI. vhcId is a String here, unlike the int in AddVhcLocRequest, but
 * requestAPIServer sends both as text, so the server receives the same form value.
 */
package com.dralenia.wlhy.vhc.common.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 校验银行卡异常锁单的四位解锁码，data 为 true/false
 */
public class BankUnusualLockCodeCheckRequest {
    private String code;
    private String vhcId;

    public BankUnusualLockCodeCheckRequest(String code, String vhcId) {
        this.code = code;
        this.vhcId = vhcId;
    }

    public Map<String, Object> getMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("methodIdentifier", "bankUnusualService.checkLockCode");
        map.put("code", code);
        map.put("vhcId", vhcId);
        return map;
    }
}
