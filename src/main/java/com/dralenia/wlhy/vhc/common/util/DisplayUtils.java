/*
 * Returns the screen's pixel width and height from the display metrics of the given context's
 * resources; ScreenUtils delegates here for the width.
 */
package com.dralenia.wlhy.vhc.common.util;

import android.content.Context;

public class DisplayUtils {

    /**
     * 屏幕宽度（像素）
     */
    public static int getWidthPx(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（像素）
     */
    public static int getHeightPx(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }
}
