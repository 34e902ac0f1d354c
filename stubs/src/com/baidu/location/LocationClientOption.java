// Stand-in for the Baidu location SDK's LocationClientOption: the request settings a LocationClient uses.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    boolean needAddress;
    boolean needLocationDescribe;
    boolean openGps;
    int scanSpan;

    /** The stand-in always takes the best fix the platform holds. */
    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }

    /** Coordinates are reported as the platform gives them; no datum conversion is made. */
    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Fixes are reported only on start and every scan span, never on GPS changes in between. */
    public void setLocationNotify(boolean locationNotify) {
    }

    /** Interval in ms between fixes; below 1000 the client reports one fix per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
