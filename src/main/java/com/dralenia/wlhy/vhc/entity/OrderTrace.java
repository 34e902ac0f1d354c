/*
 * Summarizes one waybill's trip: driver, plate, status, region names, start and end time strings,
 * and an Addrs holder with the load and unload coordinates. Everything is read-only. A caller
 * reaches a coordinate through getAddrs().getLoadAddr().getGpsX(), and any link in that chain may
 * be null, so each level needs checking.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 运单轨迹概要
 */
public class OrderTrace {
    private Addrs addrs;
    private String arriRegion;
    private String beginTime;
    private String deliRegion;
    private String driverName;
    private String endTime;
    private String mobile;
    private String no;
    private String plate;
    private String status;

    public Addrs getAddrs() {
        return addrs;
    }

    public String getArriRegion() {
        return arriRegion;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getDeliRegion() {
        return deliRegion;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNo() {
        return no;
    }

    public String getPlate() {
        return plate;
    }

    public String getStatus() {
        return status;
    }

    public static class Addrs {
        private Address loadAddr;
        private Address unloadAddr;

        public Address getLoadAddr() {
            return loadAddr;
        }

        public Address getUnloadAddr() {
            return unloadAddr;
        }

        /**
         * Holds only coordinates, with no address text. A coordinate that was never set reads as
         * 0.0.
         */
        public static class Address {
            private double gpsX;
            private double gpsY;

            public double getGpsX() {
                return gpsX;
            }

            public double getGpsY() {
                return gpsY;
            }
        }
    }
}
