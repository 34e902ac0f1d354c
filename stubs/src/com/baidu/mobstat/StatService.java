// Stand-in for Baidu Mobile Statistics' StatService: there is no statistics server, so an event is
// only written to the log.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attributes) {
        Log.d(TAG, eventId + " " + label + " x" + acc + " " + attributes);
    }
}
