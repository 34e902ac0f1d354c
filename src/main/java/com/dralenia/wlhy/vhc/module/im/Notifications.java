/*
 * Static helper that removes a posted notification by id through the system NotificationManager.
 */
package com.dralenia.wlhy.vhc.module.im;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知栏消息
 */
public class Notifications {

    /** 取消一条已发出的通知 */
    public static void cancelNotifyId(Context ctx, int id) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
}
