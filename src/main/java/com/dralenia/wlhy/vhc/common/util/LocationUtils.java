/*
 * Decides whether a Baidu location result can be used: its type must be one of four success codes
 * and both coordinates must be set.
 */
package com.dralenia.wlhy.vhc.common.util;

import com.baidu.location.BDLocation;

public class LocationUtils {

    /**
     * 定位成功（61 GPS、65 缓存、66 离线、161 网络）且经纬度有效
     */
    public static boolean locationIsValid(BDLocation location) {
        int type = location.getLocType();
        if (type != 61 && type != 65 && type != 66 && type != 161) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        // 4.9E-324 为百度定位的无效值
        return lat != 0 && lng != 0 && lat != Double.MIN_VALUE && lng != Double.MIN_VALUE;
    }
}
