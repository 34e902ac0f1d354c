/*
 * Read-only tree for a bulk waybill. It holds a Bulk id, a list of goods and a one-way time, plus
 * an Order with load and unload addresses, mileage and a shipper, and the single weight and unit
 * price as strings. A nested object or the goods list is null when absent, so each level needs a
 * null check before code reads into it, for example getOrder().getShipper().getName(). Nothing
 * here has a setter, so values are fixed once the object is built.
 */
package com.dralenia.wlhy.vhc.entity;

import java.util.List;

/**
 * 扫码获取的大宗运单
 */
public class OmsOrder {
    private Bulk bulk;
    private List<Goods> goods;
    /**
     * A double, while most other numbers in this tree are strings; the class does not fix its
     * unit.
     */
    private double oneWayTime;
    private Order order;
    private String singleWeight;
    private String unitPrice;

    public Bulk getBulk() {
        return bulk;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public double getOneWayTime() {
        return oneWayTime;
    }

    public Order getOrder() {
        return order;
    }

    public String getSingleWeight() {
        return singleWeight;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public static class Order {
        private Address loadAddr;
        private String mileage;
        private Shipper shipper;
        private Address unloadAddr;

        public Address getLoadAddr() {
            return loadAddr;
        }

        public String getMileage() {
            return mileage;
        }

        public Shipper getShipper() {
            return shipper;
        }

        public Address getUnloadAddr() {
            return unloadAddr;
        }
    }

    public static class Goods {
        private String goods_name;
        private String unitWorth;
        private String weight;
        /**
         * weightValid is a String kept beside weight; nothing here compares or converts the two.
         */
        private String weightValid;

        public String getGoods_name() {
            return goods_name;
        }

        public String getUnitWorth() {
            return unitWorth;
        }

        public String getWeight() {
            return weight;
        }

        public String getWeightValid() {
            return weightValid;
        }
    }

    /**
     * The same class serves both loadAddr and unloadAddr, so a change to its fields affects both.
     */
    public static class Address {
        private String address;
        /**
         * The coordinates are plain doubles, so 0 cannot be told apart from a missing coordinate.
         */
        private double gpsX;
        private double gpsY;
        private String region;

        public String getAddress() {
            return address;
        }

        public double getGpsX() {
            return gpsX;
        }

        public double getGpsY() {
            return gpsY;
        }

        public String getRegion() {
            return region;
        }
    }

    /**
     * Carries only an int id, which reads 0 when absent.
     */
    public static class Bulk {
        private int id;

        public int getId() {
            return id;
        }
    }

    public static class Shipper {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
