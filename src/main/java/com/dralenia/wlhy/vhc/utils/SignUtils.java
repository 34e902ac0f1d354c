/*
 * Signs request parameters by joining each key and its value in key order, taking an HMAC-SHA256
 * over that with appKey, and hex-encoding the result.
 */
package com.dralenia.wlhy.vhc.utils;

import com.dralenia.wlhy.vhc.common.util.MD5Util;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {

    /**
     * 签名：参数按键名排序拼成 key1value1key2value2…，以 appKey 做 HmacSHA256，十六进制输出
     */
    public static String getSign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the keys in natural String order, so {b=2, a=1} gives "a1b2". A null key
        // throws, and a null value appends the text "null".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            sb.append(entry.getKey()).append(entry.getValue());
        }
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(utf8), "HmacSHA256"));
            return MD5Util.toHex(mac.doFinal(sb.toString().getBytes(utf8)));
        } catch (Exception e) {
            // Checked crypto exceptions are rethrown as unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
