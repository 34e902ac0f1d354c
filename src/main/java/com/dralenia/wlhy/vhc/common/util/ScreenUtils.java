/*
 * Gives the screen width in pixels by delegating to DisplayUtils.
 */
package com.dralenia.wlhy.vhc.common.util;

import android.content.Context;

public class ScreenUtils {

    /**
     * 屏幕宽度（像素），同 DisplayUtils.getWidthPx
     */
    public static int getScreenWidth(Context ctx) {
        return DisplayUtils.getWidthPx(ctx);
    }
}
