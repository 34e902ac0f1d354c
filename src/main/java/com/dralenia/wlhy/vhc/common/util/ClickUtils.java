/*
 * Debounces taps with one process-wide timestamp, so a quick tap on any control counts as a repeat
 * of the last accepted one.
 */
package com.dralenia.wlhy.vhc.common.util;

import android.os.SystemClock;

public class ClickUtils {

    // 两次点击的最短间隔
    private static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starting one interval in the past lets the first call pass even while elapsedRealtime is
     * still under 500.
     */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    /**
     * 防止重复点击：距上一次有效点击不足 500 毫秒时返回 true
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        // Rejected taps leave the timestamp alone, so the window counts from the last accepted
        // tap.
        lastClickTime = now;
        return false;
    }
}
