/*
 * Samples this app's received-byte count from TrafficStats once a second and turns the difference
 * into a KB/s text. The text is sent to a handler that is held weakly, so the timer cancels itself
 * once the handler has been collected.
 */
package com.dralenia.wlhy.vhc.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 每秒计算本应用的下载网速，以 what = 100、obj = 网速文字发给 handler
 */
public class NetWorkSpeedUtils {

    /**
     * This is the app's uid, so TrafficStats counts this app's traffic rather than the whole
     * device's.
     */
    private final int uid;
    private final WeakReference<Handler> handlerRef;
    /**
     * Byte count and elapsed-realtime clock from the previous sample; startShowNetSpeed seeds
     * both, and every timer tick replaces them.
     */
    private long lastBytes;
    private long lastTime;

    public NetWorkSpeedUtils(Context ctx, Handler handler) {
        this.uid = ctx.getApplicationInfo().uid;
        this.handlerRef = new WeakReference<>(handler);
    }

    public void startShowNetSpeed() {
        lastBytes = getRxBytes();
        lastTime = SystemClock.elapsedRealtime();
        // This is a daemon timer, so it does not keep the process alive; every call to
        // startShowNetSpeed starts one more.
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Handler handler = handlerRef.get();
                // 页面已回收时停止
                if (handler == null) {
                    timer.cancel();
                    return;
                }
                long bytes = getRxBytes();
                long now = SystemClock.elapsedRealtime();
                // The result is bytes per second in KiB: for example, 2,048,000 bytes over 1000 ms
                // gives 2048000 * 1000 / 1000 / 1024 = 2000. A clock that has not advanced gives 0
                // instead of dividing by zero.
                long speed = now > lastTime ? (bytes - lastBytes) * 1000 / (now - lastTime) / 1024 : 0;
                lastBytes = bytes;
                lastTime = now;
                Message msg = handler.obtainMessage(100, speed + " kb/s");
                handler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    private long getRxBytes() {
        long bytes = TrafficStats.getUidRxBytes(uid);
        // Devices without per-uid counters report UNSUPPORTED; mapping it to 0 keeps every sample
        // at 0, so the speed stays 0.
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }
}
