/*
 * Returns a new single-entry map on each call, pairing the key with the MD5 string of the value
 * instead of the value itself.
 */
package com.dralenia.wlhy.vhc.safe;

import com.dralenia.wlhy.vhc.common.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

public class HashUtils {

    /**
     * 统计事件属性：值以 MD5 摘要代替，不上报原文（如手机号）
     */
    public static Map<String, String> getMap(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, MD5Util.getMD5Str(value));
        return map;
    }
}
