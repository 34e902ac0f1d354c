/*
 * accept defaults to false, so a request built without setAccept(true) sends accept as the text
 * "false"; requestAPIServer turns true into "true".
 */
package com.dralenia.wlhy.vhc.common.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 同意或拒绝运单的地址调整
 */
public class ModifyAddrRequest {
    private int chgId;
    private boolean accept;

    public ModifyAddrRequest(int chgId) {
        this.chgId = chgId;
    }

    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    public Map<String, Object> getMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("methodIdentifier", "orderService.modifyAddr");
        map.put("chgId", chgId);
        map.put("accept", accept);
        return map;
    }
}
