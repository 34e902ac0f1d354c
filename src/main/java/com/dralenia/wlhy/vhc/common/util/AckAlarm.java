/*
 * Schedules a repeating broadcast to this app through AlarmManager, so a receiver for the given
 * action is woken at a fixed period even while the device sleeps.
 */
package com.dralenia.wlhy.vhc.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AckAlarm {

    /**
     * 定时发送广播：首次在 delayMillis 毫秒后，之后每 intervalSeconds 秒一次。
     * 同一 requestCode 的闹钟被替换，重复调用不会叠加。
     */
    public static void startAckBroadcast(Context context, int intervalSeconds, String action,
                                         long delayMillis, int requestCode) {
        Intent intent = new Intent(action);
        // 指定本应用包名，清单中注册的接收者才能收到
        intent.setPackage(context.getPackageName());
        // The alarm is matched by requestCode plus the intent's action and package. FLAG_IMMUTABLE
        // keeps the intent from being filled in when it is sent.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Time since boot is not shifted by wall-clock changes. The 1000L makes the product long,
        // e.g. 30 seconds gives 30000 ms.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delayMillis, intervalSeconds * 1000L, pi);
    }
}
