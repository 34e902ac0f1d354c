/*
 * Holds waybill details for the quote or grab screen and turns a few of its numbers into display
 * text. Every price string goes through formatPrice. The bid or fixed-price wording comes from
 * isBid, which reads transname, so getGoodUpPrice and getOrderBottomText switch labels together.
 * Only amount and quite_status have setters, so these are the two values that can change after the
 * object is built. AgentRight and GoodOwner are also stored by RunOrderDetail, which is
 * Serializable, so they must stay Serializable.
 */
package com.dralenia.wlhy.vhc.entity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 报价/抢单页的运单详情
 */
public class OrderInfo {
    private Account account;
    private double action_Amount;
    private String action_plate;
    private AgentRight agentRight;
    private double amount;
    private String broad;
    private String cancelTime;
    private String cancelTimeRange;
    private String cargo_value;
    private OrderCharge charge;
    private String error;
    private GoodOwner goodOwner;
    private String goodTypeRatio_text;
    private List<String> goods;
    private String goodsDes;
    private double gpsx;
    private double gpsy;
    private String id;
    private String length;
    private String mileage;
    private String no;
    private int o_lockflag;
    private int ordMode;
    private List<OrderAddress> orderAddress;
    private String q_Id;
    private int q_lockflag;
    private int quite_status;
    private String remark;
    private int shipperId;
    private String transname;
    private String unfit;
    private String volume;
    private String weight;

    /**
     * Formats to two decimals with at least one integer digit and no grouping, then appends 元. For
     * example, 1234.5 becomes "1234.50元" and 0 becomes "0.00元". The decimal mark follows the
     * default locale's format symbols.
     */
    private static String formatPrice(double price) {
        return new DecimalFormat("#0.00").format(price) + "元";
    }

    /**
     * 竞价运单（BID_VHC）报价，其他为一口价
     */
    private boolean isBid() {
        // The null check must come first because toUpperCase on null would throw. Upper-casing
        // makes the match case-insensitive, so "bid_vhc" also counts as a bid. Any other value,
        // null included, means fixed price.
        return transname != null && "BID_VHC".equals(transname.toUpperCase());
    }

    /**
     * 撤销时限文字：报价前提示报价后多久内不能撤销，报价后提示何时可以撤销
     */
    public String getCancelTimeText(boolean beforeQuote, String time) {
        // A null or empty time yields "" so the caller can append the result without checking.
        // With "30分钟", beforeQuote true gives "报价后30分钟内不能撤销报价". With false it gives "，30分钟后可撤销",
        // which begins with a comma.
        if (time == null || time.length() == 0) {
            return "";
        }
        return beforeQuote ? "报价后" + time + "内不能撤销报价" : "，" + time + "后可撤销";
    }

    /**
     * 确认对话框中的价格文字
     */
    public String getGoodUpPrice(double price, boolean agentPayRule) {
        // The price comes from the argument, not the stored amount. For example, a BID_VHC order
        // at 800 gives "您的报价：800.00元".
        String text = (isBid() ? "您的报价：" : "一口价：") + formatPrice(price);
        // The flag is passed in rather than read from agentRight, so the caller decides which rule
        // applies.
        if (agentPayRule) {
            text += "，运费由代理商收取";
        }
        return text;
    }

    public String getOrderBottomText(double price) {
        // Follows the same isBid rule as getGoodUpPrice, but the bid prefix is 我的报价 and no agent
        // note is added. For example, a fixed-price order at 500 gives "一口价：500.00元".
        return (isBid() ? "我的报价：" : "一口价：") + formatPrice(price);
    }

    /**
     * 成交价
     */
    public String getFormatActionAmount() {
        // An unset action_Amount is 0.0 and prints as "0.00元"; unlike getMyAmount, there is no
        // placeholder text.
        return formatPrice(action_Amount);
    }

    /**
     * 成交车辆
     */
    public String getMissCarInfo() {
        // Returns the same value as getAction_plate, as is and possibly null.
        return action_plate;
    }

    /**
     * 我的报价
     */
    public String getMyAmount() {
        // Zero or a negative amount shows 未报价. For example, 0 gives "未报价" and 650 gives "650.00元".
        // setAmount changes what this returns.
        return amount > 0 ? formatPrice(amount) : "未报价";
    }

    public Account getAccount() {
        return account;
    }

    public double getAction_Amount() {
        return action_Amount;
    }

    public String getAction_plate() {
        return action_plate;
    }

    public AgentRight getAgentRight() {
        return agentRight;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getBroad() {
        return broad;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public String getCancelTimeRange() {
        return cancelTimeRange;
    }

    public String getCargo_value() {
        return cargo_value;
    }

    public OrderCharge getCharge() {
        return charge;
    }

    public String getError() {
        return error;
    }

    public GoodOwner getGoodOwner() {
        return goodOwner;
    }

    public String getGoodTypeRatio_text() {
        return goodTypeRatio_text;
    }

    public List<String> getGoods() {
        return goods;
    }

    public String getGoodsDes() {
        return goodsDes;
    }

    public double getGpsx() {
        return gpsx;
    }

    public double getGpsy() {
        return gpsy;
    }

    public String getId() {
        return id;
    }

    public String getLength() {
        return length;
    }

    public String getMileage() {
        return mileage;
    }

    public String getNo() {
        return no;
    }

    public int getO_lockflag() {
        return o_lockflag;
    }

    public int getOrdMode() {
        return ordMode;
    }

    public List<OrderAddress> getOrderAddress() {
        return orderAddress;
    }

    public String getQ_Id() {
        return q_Id;
    }

    public int getQ_lockflag() {
        return q_lockflag;
    }

    public int getQuite_status() {
        return quite_status;
    }

    public void setQuite_status(int quite_status) {
        this.quite_status = quite_status;
    }

    public String getRemark() {
        return remark;
    }

    public int getShipperId() {
        return shipperId;
    }

    public String getTransname() {
        return transname;
    }

    public String getUnfit() {
        return unfit;
    }

    public String getVolume() {
        return volume;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * 收款账户
     */
    public static class Account {
        private String card_no;
        private String walletId;

        public String getCard_no() {
            return card_no;
        }

        public String getWalletId() {
            return walletId;
        }
    }

    /**
     * 代理商权限：orderRule 接单，payRule 收款
     */
    public static class AgentRight implements Serializable {
        /**
         * AgentRight is shared with RunOrderDetail. The two booleans are read separately, and
         * payRule is the kind of flag getGoodUpPrice takes as agentPayRule.
         */
        private int agentId;
        private String agentName;
        private boolean orderRule;
        private boolean payRule;

        public int getAgentId() {
            return agentId;
        }

        public String getAgentName() {
            return agentName;
        }

        public boolean isOrderRule() {
            return orderRule;
        }

        public boolean isPayRule() {
            return payRule;
        }
    }

    /**
     * 货主及其评分
     */
    public static class GoodOwner implements Serializable {
        /**
         * RunOrderDetail stores this same type under the name repute. The rate is a float and is
         * read as received.
         */
        private String shipperName;
        private float rate;

        public String getShipperName() {
            return shipperName;
        }

        public float getRate() {
            return rate;
        }
    }
}
