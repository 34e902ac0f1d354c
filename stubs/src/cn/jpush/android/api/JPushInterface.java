// Stand-in for JPush's JPushInterface. There is no push service here, so no message ever arrives; the
// registration id is one made on this device at first use and kept in its preferences, as a push
// registration would stay with the installation.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush_standin";
    private static final String KEY_REG_ID = "registration_id";

    /** Usage-time statistics go to the push service, which is absent here. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REG_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REG_ID, id).apply();
        }
        return id;
    }
}
