/*
 * Per-user values kept in the kv_users preferences, each behind fixed key names and written with
 * apply. The push registration id is the exception: it is read live from the JPush SDK, so nothing
 * here stores it.
 */
package com.dralenia.wlhy.vhc.db.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

/**
 * 用户相关的本地键值
 */
public class KVUsers {
    private final Context context;
    private final SharedPreferences sp;

    public KVUsers(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("kv_users", Context.MODE_PRIVATE);
    }

    public int getVhcId() {
        // 0 when no vehicle id was saved.
        return sp.getInt("vhcId", 0);
    }

    public void setVhcId(int vhcId) {
        sp.edit().putInt("vhcId", vhcId).apply();
    }

    /** 推送注册 id，未注册时为空 */
    public String getPushId() {
        // Queried through the context given at construction on every call, not cached in
        // preferences.
        return JPushInterface.getRegistrationID(context);
    }

    public String getMobile() {
        return sp.getString("mobile", "");
    }

    public void saveMobile(String mobile) {
        sp.edit().putString("mobile", mobile).apply();
    }

    /** 登录接口返回的（MD5）密码，供 usemd5Pwd 登录 */
    public String getPassword() {
        // Stored separately from getNotMd5Password, so saving one does not change the other.
        return sp.getString("password", "");
    }

    public void savePassword(String password) {
        sp.edit().putString("password", password).apply();
    }

    public String getNotMd5Password() {
        return sp.getString("notMd5Pwd", "");
    }

    public void saveNotMd5Pwd(String password) {
        sp.edit().putString("notMd5Pwd", password).apply();
    }

    /** 待清除的通知 id，逗号分隔 */
    public String getNoticeS() {
        return sp.getString("noticeS", "");
    }

    public void delNoticeS() {
        // Removing the key makes getNoticeS return its default again.
        sp.edit().remove("noticeS").apply();
    }

    public boolean getEBankType() {
        // Defaults to true when unset, whereas getEnableEsign defaults to false.
        return sp.getBoolean("eBankType", true);
    }

    public void saveEBankType(boolean type) {
        sp.edit().putBoolean("eBankType", type).apply();
    }

    public boolean getEnableEsign() {
        return sp.getBoolean("enableEsign", false);
    }

    public void saveEnableEsign(boolean enable) {
        sp.edit().putBoolean("enableEsign", enable).apply();
    }

    public String getCurrentAddress() {
        return sp.getString("currentAddress", "");
    }

    public void setCurrentAddress(String address) {
        sp.edit().putString("currentAddress", address).apply();
    }

    public void saveCarNo(String carNo) {
        sp.edit().putString("carNo", carNo).apply();
    }

    public void saveDriverByPhone(String driverJson) {
        sp.edit().putString("driverByPhone", driverJson).apply();
    }
}
