/*
 * Income breakdown for one waybill: the agent, the route cities, the order number, the total
 * amount and the deal time, all as strings, plus dtl, which groups PayDetailInfo lines under
 * string keys.
 */
package com.dralenia.wlhy.vhc.entity;

import java.util.List;
import java.util.Map;

/**
 * 单笔运单的收入明细
 */
public class BillingDetailsBean {
    private String agent_name;
    /**
     * The amount is text, so any arithmetic has to parse it first.
     */
    private String amount;
    private String deal_time;
    /**
     * Each key maps to its own list of lines. The map is null when absent, and a list can be
     * empty.
     */
    private Map<String,List<PayDetailInfo>> dtl;
    private String from_city;
    private String ord_no;
    private String to_city;

    public String getAgent_name() {
        return agent_name;
    }

    public String getAmount() {
        return amount;
    }

    public String getDeal_time() {
        return deal_time;
    }

    public Map<String,List<PayDetailInfo>> getDtl() {
        return dtl;
    }

    public String getFrom_city() {
        return from_city;
    }

    public String getOrd_no() {
        return ord_no;
    }

    public String getTo_city() {
        return to_city;
    }

    /**
     * One line of the breakdown, holding a type name and an amount, both stored as text.
     */
    public static class PayDetailInfo {
        private String typeName;
        private String amount;

        public String getTypeName() {
            return typeName;
        }

        public String getAmount() {
            return amount;
        }
    }
}
