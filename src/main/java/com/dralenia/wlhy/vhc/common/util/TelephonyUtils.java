/*
 * Opens the dialer with the number filled in. ACTION_DIAL places no call, so no call permission is
 * needed.
 */
package com.dralenia.wlhy.vhc.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TelephonyUtils {

    /**
     * 打开系统拨号界面
     */
    public static void CallSysDial(Context ctx, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        ctx.startActivity(intent);
    }
}
