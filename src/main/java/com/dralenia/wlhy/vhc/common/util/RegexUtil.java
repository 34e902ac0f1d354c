/*
 * Tests a whole string against a regex. Null input gives false, and the pattern is compiled again
 * on every call.
 */
package com.dralenia.wlhy.vhc.common.util;

import java.util.regex.Pattern;

public class RegexUtil {

    /**
     * 整串是否匹配正则
     */
    public static boolean Validate(String regex, String input) {
        return input != null && Pattern.matches(regex, input);
    }
}
