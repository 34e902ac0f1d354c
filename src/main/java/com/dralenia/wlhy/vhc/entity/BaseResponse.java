/*
 * Parses a server reply into flat fields and turns data into text, which getObj or getObjList
 * later decode into whatever type the caller asks for. The String constructor parses JSON into an
 * untyped map and passes it to the Map constructor, which reads success, msg, code and data.
 * Parsing and decoding share one Gson instance, whose Double serializer writes whole numbers
 * without a fraction when nested data is turned back into JSON text.
 */
package com.dralenia.wlhy.vhc.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 服务器返回的统一格式：{success, msg, code, data}。
 * data 为对象/数组时保存为 JSON 文本，为字符串时保存字符串本身，数字/布尔保存其文本。
 */
public class BaseResponse {
    // 无类型解析时数字都是 Double，整数值写回为整数，避免 "12.0" 落到 String 类型的 id 上
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
                @Override
                public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                    // The cast to Number stops the conditional from promoting the long back to
                    // double, so 12.0 is written as 12 and 12.5 stays 12.5.
                    return new JsonPrimitive(isWhole(src) ? (Number) src.longValue() : src);
                }
            }).create();

    /**
     * The fields are public and writable; only data and code also have getters.
     */
    public boolean success;
    public String msg;
    public String data;
    public int code;

    public BaseResponse(Map<String, Object> body) {
        if (body == null) {
            return;
        }
        // Only a Boolean true counts, so a missing key or the string "true" leaves success false.
        success = Boolean.TRUE.equals(body.get("success"));
        msg = body.get("msg") == null ? null : body.get("msg").toString();
        Object c = body.get("code");
        if (c instanceof Number) {
            code = ((Number) c).intValue();
        } else if (c != null) {
            try {
                // Text is parsed as a double and then truncated, so "200" gives 200 and "3.9"
                // gives 3, while unparseable text gives 0.
                code = (int) Double.parseDouble(c.toString());
            } catch (NumberFormatException e) {
                code = 0;
            }
        }
        Object d = body.get("data");
        if (d == null) {
            data = null;
        } else if (d instanceof String) {
            data = (String) d;
        } else if (d instanceof Double) {
            // A whole double loses its fraction, so 5.0 becomes "5", while 5.5 stays "5.5".
            data = isWhole((Double) d) ? String.valueOf(((Double) d).longValue()) : d.toString();
        } else if (d instanceof Number || d instanceof Boolean) {
            data = d.toString();
        } else {
            // Maps and lists are written back to JSON text, ready for getObj or getObjList.
            data = GSON.toJson(d);
        }
    }

    public BaseResponse(String json) {
        // When parsing yields null, the Map constructor returns early and every field keeps its
        // default: success false, code 0, msg and data null.
        this(GSON.<Map<String, Object>>fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType()));
    }

    private static boolean isWhole(Double d) {
        // Below 1e15 every whole double is exact and fits a long; NaN fails d == rint(d), and
        // infinities are excluded explicitly.
        return !d.isInfinite() && d == Math.rint(d) && Math.abs(d) < 1e15;
    }

    public String getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    /**
     * 旧接口（ClientAPI）用 flag 表示处理结果，与 success 同义。
     */
    public boolean getFlag() {
        return success;
    }

    public <T> T getObj(Class<T> c) {
        if (data == null) {
            return null;
        }
        // Returns null instead of throwing when the reply had no data.
        return GSON.fromJson(data, c);
    }

    public <T> List<T> getObjList(Class<T> c) {
        if (data == null) {
            return null;
        }
        // Builds the ArrayList type for c at runtime, because the erased T cannot be named in a
        // TypeToken.
        return GSON.fromJson(data, TypeToken.getParameterized(java.util.ArrayList.class, c).getType());
    }
}
