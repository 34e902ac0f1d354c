/*
 * Joins the bodies of all parts of an incoming SMS, finds the first standalone run of 4 to 6
 * digits, and passes it to the single registered listener.
 */
package com.dralenia.wlhy.vhc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收到短信时取出其中的验证码（4-6 位数字）交给页面填入验证码框
 */
public class SmsReciver extends BroadcastReceiver {
    /**
     * The lookarounds reject runs that sit inside longer numbers. In 验证码 482913，5分钟内有效 the match
     * is 482913, while any run of seven or more digits yields nothing.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
    private MessageListener listener;

    public interface MessageListener {
        void onReceived(String message);
    }

    public void setOnReceivedMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, the message is not read at all.
        if (listener == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        // All parts are joined before matching, so a code split across two parts is still found.
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            body.append(sms.getMessageBody());
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            listener.onReceived(matcher.group());
        }
    }
}
