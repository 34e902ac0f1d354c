/*
 * Small flags in the kv_activitys preferences that are passed between screens. Every setter writes
 * with apply, and each getter falls back to a fixed default when nothing was saved.
 */
package com.dralenia.wlhy.vhc.db.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 页面间的本地标记
 */
public class KVActivitys {
    private final SharedPreferences sp;

    public KVActivitys(Context context) {
        sp = context.getSharedPreferences("kv_activitys", Context.MODE_PRIVATE);
    }

    /** [0] 是否检查网络，[1] 是否检查 GPS，1 为检查 */
    public int[] getTOHOME() {
        // Both checks default to 1, so they stay on until saveTOHOME writes other values.
        return new int[]{sp.getInt("toHomeNet", 1), sp.getInt("toHomeGps", 1)};
    }

    public void saveTOHOME(int net, int gps) {
        sp.edit().putInt("toHomeNet", net).putInt("toHomeGps", gps).apply();
    }

    /** 从该订单进入绑卡流程，0 表示不是 */
    public int getComeFromOrder() {
        return sp.getInt("comeFromOrder", 0);
    }

    /**
     * Overwrites any earlier order id; saving 0 marks that the flow did not start from an order.
     */
    public void saveComeFromOrder(int orderId) {
        sp.edit().putInt("comeFromOrder", orderId).apply();
    }

    public void saveRefreshPushOrder() {
        sp.edit().putBoolean("refreshPushOrder", true).apply();
    }

    public void saveRefreshTranPush() {
        sp.edit().putBoolean("refreshTranPush", true).apply();
    }

    public void setRegLast(long millis) {
        sp.edit().putLong("regLast", millis).apply();
    }
}
