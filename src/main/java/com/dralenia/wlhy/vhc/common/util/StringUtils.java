/*
 * Basic string checks plus formatting for masked phone numbers, payout text and entered prices.
 */
package com.dralenia.wlhy.vhc.common.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * 是否全为数字（非空）
     */
    public static boolean isNumber(String s) {
        return s != null && s.matches("\\d+");
    }

    /**
     * 将 src 中 [start, end) 替换为 dec，如手机号中间四位替换为 ****
     */
    public static String replaceString(String src, String dec, int start, int end) {
        if (isEmpty(src)) {
            return "";
        }
        // A start past the last index gives "" plus an error log, e.g. start 3 on "12". end must
        // still lie within src.
        if (start > src.length() - 1) {
            L.e("截取手机号码越界了");
            return "";
        }
        // For example, "13812345678" with "****", 3 and 7 gives "138****5678".
        return src.substring(0, start) + dec + src.substring(end);
    }

    /**
     * 到手金额显示文字
     */
    public static String formatPriceAnd(double amount) {
        // String.valueOf(12.5) is "12.5", which is formatted to "12.50", giving "到手金额：12.50元".
        return "到手金额：" + StringUtil.setFormatText(0, String.valueOf(amount)) + "元";
    }

    /**
     * 报价是否在范围内：大于 0，最多 6 位整数、2 位小数
     */
    public static boolean checkPriceRange(String s) {
        // "123." and "0.5" fit the pattern; "1234567" and "1.234" do not.
        if (s == null || !s.matches("\\d{1,6}(\\.\\d{0,2})?")) {
            return false;
        }
        // "0" and "0.00" fit the pattern but are turned away here.
        return Double.parseDouble(s) > 0;
    }
}
