/*
 * Reads the state of connectivity and location providers, and opens the matching system settings
 * screens. Both openers go through openSettings, which adapts the launch to the kind of Context it
 * gets.
 */
package com.dralenia.wlhy.vhc.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * 网络连接状态：0 无网络，1 WIFI，2 移动网络
     */
    public static int checkNetworkConnection(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both end up as 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than WIFI, Ethernet for example, is reported as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * GPS 或网络定位是否打开
     */
    public static boolean isOPenGps(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // Returns true when either provider is on, so network-only location already counts as
        // open.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * 打开系统定位设置
     */
    public static void openGPS(Context ctx) {
        openSettings(ctx, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * 打开系统网络设置
     */
    public static void openWifi(Context ctx) {
        openSettings(ctx, Settings.ACTION_WIRELESS_SETTINGS);
    }

    private static void openSettings(Context ctx, String action) {
        Intent intent = new Intent(action);
        // Starting an activity from a non-Activity context, such as an Application or a Service,
        // requires FLAG_ACTIVITY_NEW_TASK. Without it, startActivity throws.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
