/*
 * Wraps one shared Gson instance for JSON conversion. The two parse methods turn empty input and
 * malformed JSON into null instead of throwing.
 */
package com.dralenia.wlhy.vhc.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GsonUtils {

    /**
     * Gson keeps no per-call state, so this single instance serves every caller and thread.
     */
    private static final Gson gson = new Gson();

    /**
     * JSON 转对象，空串或无法解析时返回 null
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * JSON 数组转 List，空串或无法解析时返回 null
     */
    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The element type is built at run time as List of cls. Given only the erased
            // List.class, Gson would fill the list with maps instead of cls objects.
            return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    /**
     * Gives the same output as toJson.
     */
    public static String createGsonString(Object o) {
        return toJson(o);
    }
}
