/*
 * Turns a share code back into its two comma-joined ids. Returns null for input that is not valid
 * Base64 or not that shape.
 */
package com.dralenia.wlhy.vhc.common.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class ShareUtil {

    /**
     * 解密分享口令：口令为 "订单id,车主id" 的 UTF-8 字节的标准 Base64。
     * 无法解密或内容不是两段时返回 null
     */
    public static String decodeOrder(String code) {
        try {
            String ret = new String(Base64.decode(code, Base64.DEFAULT), Charset.forName("UTF-8"));
            // Each part may hold letters, digits, underscore or hyphen. "a1,b2" passes; "a,b,c"
            // and "a," give null.
            return ret.matches("[\\w-]+,[\\w-]+") ? ret : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
