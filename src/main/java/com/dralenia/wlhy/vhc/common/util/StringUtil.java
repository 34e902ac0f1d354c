/*
 * String helpers for stripping blanks, null-like checks and two-decimal amounts; isNumber and
 * isNull rest on StringUtils.
 */
package com.dralenia.wlhy.vhc.common.util;

import java.math.BigDecimal;

public class StringUtil {

    public static boolean isNumber(String s) {
        return StringUtils.isNumber(s);
    }

    /**
     * 去掉空格、制表符、换行
     */
    public static String replaceBlank(String s) {
        // \s also removes carriage returns, form feeds and vertical tabs. Null becomes "".
        return s == null ? "" : s.replaceAll("\\s", "");
    }

    /**
     * 空、空串或 "null"
     */
    public static boolean isNull(String s) {
        // "null" is matched case-sensitively, so "NULL" does not count.
        return StringUtils.isEmpty(s) || "null".equals(s);
    }

    /**
     * 金额格式化；mode 0（唯一用到的）：保留两位小数。不是数字时原样返回
     */
    public static String setFormatText(int mode, String number) {
        try {
            // mode is not read. Rounds half-up to two places: "12.345" gives "12.35" and "3" gives
            // "3.00". toPlainString keeps exponent notation out of the result.
            return new BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }
}
