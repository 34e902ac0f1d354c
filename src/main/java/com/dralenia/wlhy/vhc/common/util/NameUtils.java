/*
 * Masks a name by keeping its first character and turning each following character into one
 * asterisk, so the length is kept.
 */
package com.dralenia.wlhy.vhc.common.util;

public class NameUtils {

    /**
     * 姓名脱敏：保留第一个字，其余用 * 代替，如 张三丰 -> 张**
     */
    public static String replaceNameX(String name) {
        // The name must be non-null and non-empty. A one-character name comes back unchanged.
        StringBuilder sb = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
