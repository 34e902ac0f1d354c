/*
 * Linear search of a driver list for the first entry whose mobile equals the given phone.
 */
package com.dralenia.wlhy.vhc.engine;

import android.text.TextUtils;

import com.dralenia.wlhy.vhc.entity.CarDriver;

import java.util.List;

/**
 * 司机列表查找
 */
public class CarDriverManager {

    /** 手机号相同的司机，没有则为 null */
    public static CarDriver getDriverByPhone(List<CarDriver> drivers, String phone) {
        if (drivers == null) {
            return null;
        }
        for (CarDriver driver : drivers) {
            // TextUtils.equals treats two nulls as equal, so a null phone matches a driver without
            // a mobile.
            if (TextUtils.equals(phone, driver.getMobile())) {
                return driver;
            }
        }
        return null;
    }
}
