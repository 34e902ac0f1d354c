/*
 * Thin wrapper over android.util.Log with one fixed tag; w and e write in every build.
 */
package com.dralenia.wlhy.vhc.common.util;

import android.util.Log;

import com.dralenia.wlhy.vhc.BuildConfig;

/**
 * 日志，调试日志受 BuildConfig.LOG_DEBUG 控制
 */
public class L {

    /**
     * All three levels share this tag, so a single logcat filter shows them together.
     */
    private static final String TAG = "wlhy_vhc";

    public static void d(String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
