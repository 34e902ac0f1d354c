/*
 * Turns every received broadcast into a service start, without checking its action. Any exception
 * from the start is logged and swallowed.
 */
package com.dralenia.wlhy.vhc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralenia.wlhy.vhc.common.util.L;
import com.dralenia.wlhy.vhc.resident.ResidentService;

/**
 * 接收 AckAlarm 的定时广播 com.dralenia.wlhy.vhc.receiver.ACK：每次拉起常驻定位服务，由它上报一次位置
 */
public class AckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.startService(new Intent(context, ResidentService.class));
        } catch (Exception e) {
            e.printStackTrace();
            L.d("服务启动异常");
        }
    }
}
