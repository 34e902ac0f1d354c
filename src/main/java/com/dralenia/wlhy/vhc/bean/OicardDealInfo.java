/*
 * Read-only record of one oil-card transaction. It has no setters, so its fields can only be
 * filled by reflection, for example a Gson parse whose JSON keys match the snake_case names. The
 * amount is kept as text.
 */
package com.dralenia.wlhy.vhc.bean;

/**
 * 油卡交易记录
 */
public class OicardDealInfo {
    private String charge;
    private String no;
    private String status_name;
    private String trade_time;
    private String trader;
    private String type;

    public String getCharge() {
        return charge;
    }

    public String getNo() {
        return no;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getTrade_time() {
        return trade_time;
    }

    public String getTrader() {
        return trader;
    }

    public String getType() {
        return type;
    }
}
