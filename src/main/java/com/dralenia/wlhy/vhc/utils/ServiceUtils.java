/*
 * Reports whether a service with the given fully qualified class name appears in ActivityManager's
 * running-service list.
 */
package com.dralenia.wlhy.vhc.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtils {

    /**
     * 服务（完整类名）是否在运行
     */
    public static boolean isServiceRunning(Context ctx, String serviceClassName) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every entry; on newer Android versions the list may hold only
        // the caller's own services.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClassName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
