/*
 * Passes the emptiness check on a string straight through to StringUtils.isEmpty.
 */
package com.dralenia.wlhy.vhc.timeselector.Utils;

import com.dralenia.wlhy.vhc.common.util.StringUtils;

public class TextUtil {

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }
}
