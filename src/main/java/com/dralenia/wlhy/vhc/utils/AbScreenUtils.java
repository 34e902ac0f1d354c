/*
 * Shows a short Toast from any thread by posting it to the main looper.
 */
package com.dralenia.wlhy.vhc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AbScreenUtils {

    /**
     * 显示 Toast，可在任意线程调用
     */
    public static void showToast(final Context ctx, final String msg) {
        // A fresh Handler on the main looper lets background callers reach the UI thread, which
        // the Toast needs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
