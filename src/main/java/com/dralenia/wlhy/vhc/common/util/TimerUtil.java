/*
 * Passes the total duration and the tick interval, both in milliseconds, straight to
 * CountDownTimer and adds no behavior of its own.
 */
package com.dralenia.wlhy.vhc.common.util;

import android.os.CountDownTimer;

/**
 * 倒计时，子类实现 onTick / onFinish
 */
public abstract class TimerUtil extends CountDownTimer {

    public TimerUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
