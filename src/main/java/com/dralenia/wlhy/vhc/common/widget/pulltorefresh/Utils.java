/*
 * Builds a message naming a deprecated attribute and its replacement and passes it to L.w; LOG_TAG
 * holds a tag string.
 */
package com.dralenia.wlhy.vhc.common.widget.pulltorefresh;

import com.dralenia.wlhy.vhc.common.util.L;

public class Utils {

    static final String LOG_TAG = "PullToRefresh";

    public static void warnDeprecation(String depreacted, String replacement) {
        L.w("You're using the deprecated " + depreacted + " attr, please switch over to " + replacement);
    }
}
