/*
 * Holds the current UserInfo, a CarDriver derived from it and a first-login flag. setUserInfo does
 * not rebuild the driver, so callers must call setcDriver afterwards, as MyUserManager does.
 */
package com.dralenia.wlhy.vhc.entity;

import android.text.TextUtils;

/**
 * 当前登录用户：用户信息、由用户信息得到的司机缓存、是否首次登录
 */
public class MyUser {
    private UserInfo userInfo;
    private CarDriver cDriver;
    private boolean firstLogin;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public CarDriver getcDriver() {
        return cDriver;
    }

    /**
     * 由当前用户信息重新生成司机缓存
     */
    public void setcDriver() {
        // With no user info the cache is cleared rather than left stale.
        if (userInfo == null) {
            cDriver = null;
            return;
        }
        CarDriver driver = new CarDriver();
        driver.setDriverId(userInfo.getDriver_id());
        // An empty or null driver_name falls back to the real name, and the driver mobile falls
        // back to the account mobile by the same rule.
        driver.setDriverName(TextUtils.isEmpty(userInfo.getDriver_name()) ? userInfo.getRealName() : userInfo.getDriver_name());
        driver.setMobile(TextUtils.isEmpty(userInfo.getDriver_mobile()) ? userInfo.getMobile() : userInfo.getDriver_mobile());
        driver.setDriverStatus(userInfo.getDriver_status());
        cDriver = driver;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }
}
