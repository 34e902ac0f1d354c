/*
 * Holds a waybill's in-transit details behind getters only. Every field type must implement
 * Serializable, including the nested AddChg, Risk and RiskType and the shared OrderAddress,
 * OrderCharge, VhcAccountInfo, OrderInfo.AgentRight and OrderInfo.GoodOwner. A field of any other
 * type would make writing the object fail with NotSerializableException. Beyond plain getters,
 * getValue turns null into "" for display, and getOrderAddress(int) splits the stop list into
 * loading and unloading stops.
 */
package com.dralenia.wlhy.vhc.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 运输中运单详情（整体放入 Bundle，所含类型都须可序列化）
 */
public class RunOrderDetail implements Serializable {
    private VhcAccountInfo account;
    private AddChg add_chg;
    private OrderInfo.AgentRight agentRight;
    private String broad;
    private String cargo_value;
    private OrderCharge charge;
    private int chg_id;
    private boolean chg_show;
    private String chg_status_name;
    private int complainId;
    private String fromcity;
    private String fromcode;
    private String goodTypeRatio_text;
    private List<String> goods;
    private String goodsDes;
    private String id;
    private String length;
    private String mileage;
    private String no;
    private String notice;
    private int ord_mode;
    private List<OrderAddress> orderAddress;
    private int prcId;
    private double realPay;
    private String remark;
    private int reportId;
    /**
     * Uses the same GoodOwner type that OrderInfo keeps as goodOwner, so it holds a shipper name
     * and a float rate.
     */
    private OrderInfo.GoodOwner repute;
    private int riskTag;
    private List<Risk> risks;
    private int shipper_id;
    private int status;
    private String tocity;
    private String tocode;
    private double unit_price;
    private String volume;
    private String weight;

    public VhcAccountInfo getAccount() {
        return account;
    }

    public AddChg getAdd_chg() {
        return add_chg;
    }

    public OrderInfo.AgentRight getAgentRight() {
        return agentRight;
    }

    public String getBroad() {
        return broad;
    }

    /**
     * 显示用：没有值时为空串，不显示 "null"
     */
    public String getValue(String value) {
        // Works on any string passed in, not on a field of this object. For example,
        // getValue(null) gives "" and getValue("5吨") gives "5吨".
        return value == null ? "" : value;
    }

    public String getCargo_value() {
        return cargo_value;
    }

    public OrderCharge getCharge() {
        return charge;
    }

    public int getChg_id() {
        return chg_id;
    }

    public boolean isChg_show() {
        return chg_show;
    }

    public String getChg_status_name() {
        return chg_status_name;
    }

    public int getComplainId() {
        return complainId;
    }

    public String getFromcity() {
        return fromcity;
    }

    public String getFromcode() {
        return fromcode;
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

    public String getNotice() {
        return notice;
    }

    public int getOrd_mode() {
        return ord_mode;
    }

    public List<OrderAddress> getOrderAddress() {
        return orderAddress;
    }

    /**
     * 按类型取地址：0 为提货（装货）地址，其他为收货（卸货）地址
     */
    public List<OrderAddress> getOrderAddress(int type) {
        // A new list is built on each call, so adding or removing items never touches
        // orderAddress. A null orderAddress gives an empty list rather than null.
        List<OrderAddress> list = new ArrayList<>();
        if (orderAddress != null) {
            for (OrderAddress address : orderAddress) {
                // Compares two booleans so that every nonzero type counts as unloading. Passing 0
                // keeps stops whose type is 0, while passing 1 or 2 keeps stops of any nonzero
                // type. For example, stops of types 0, 1, 0 and 2 give two stops for type 0 and
                // two for type 1, in their original order.
                if ((type == 0) == (address.getType() == 0)) {
                    list.add(address);
                }
            }
        }
        return list;
    }

    public int getPrcId() {
        return prcId;
    }

    public double getRealPay() {
        return realPay;
    }

    public String getRemark() {
        return remark;
    }

    public int getReportId() {
        return reportId;
    }

    public OrderInfo.GoodOwner getRepute() {
        return repute;
    }

    public int getRiskTag() {
        return riskTag;
    }

    public List<Risk> getRisks() {
        return risks;
    }

    public int getShipper_id() {
        return shipper_id;
    }

    public int getStatus() {
        return status;
    }

    public String getTocity() {
        return tocity;
    }

    public String getTocode() {
        return tocode;
    }

    public double getUnit_price() {
        return unit_price;
    }

    public String getVolume() {
        return volume;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * 待确认的地址变更
     */
    public static class AddChg implements Serializable {
        /**
         * Old and new values come in _deli and _arri pairs of plain text. This chg_id is read
         * separately from the outer chg_id, and nothing here ties the two together.
         */
        private int chg_id;
        private String oldAddr_deli;
        private String oldAddr_arri;
        private String newAddr_deli;
        private String newAddr_arri;

        public int getChg_id() {
            return chg_id;
        }

        public String getOldAddr_deli() {
            return oldAddr_deli;
        }

        public String getOldAddr_arri() {
            return oldAddr_arri;
        }

        public String getNewAddr_deli() {
            return newAddr_deli;
        }

        public String getNewAddr_arri() {
            return newAddr_arri;
        }
    }

    public static class Risk implements Serializable {
        /**
         * A risk carries only its type, and a type only a name. Reading a name goes through
         * getRisks(), getType() and getName(), and each step may return null.
         */
        private RiskType type;

        public RiskType getType() {
            return type;
        }
    }

    public static class RiskType implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
