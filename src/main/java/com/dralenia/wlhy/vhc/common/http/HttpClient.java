/*
 * Builds Retrofit services for the server root. All of them share one OkHttpClient, whose
 * interceptor adds the stored session token, and one Gson, whose Map handling turns every JSON
 * object into a JsonMap. Each getXService call builds a new Retrofit from getServerUrl() plus a
 * sub-path, so a changed property or resource affects only services created after the change.
 * Responses typed as Map therefore hold Double, String, Boolean, null, List and JsonMap values
 * rather than typed objects.
 */
package com.dralenia.wlhy.vhc.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.Wl01AppContext;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 服务。后台地址取系统属性 vhc.server.url，没有则取资源 server_url；每个请求带 SHARETOKEN 头。
 */
public class HttpClient {

    /**
     * 无类型解析出的 JSON 对象：值仍是 Gson 的默认类型（Double、String、Boolean、嵌套 Map/List），
     * toString() 给出 JSON 文本（登录页把 body.get("vhc").toString() 当 JSON 解析）。
     */
    static class JsonMap extends LinkedHashMap<String, Object> {
        /**
         * Serializes through GSON, so numbers come out as doubles: parsing {"id":3} and calling
         * toString gives {"id":3.0}.
         */
        @Override
        public String toString() {
            return GSON.toJson(this);
        }
    }

    private static final TypeAdapterFactory JSON_MAPS = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            // For types that are not a Map the factory returns null, so Gson falls through to its
            // other factories; Map subclasses, JsonMap included, are handled here.
            if (!Map.class.isAssignableFrom(type.getRawType())) {
                return null;
            }
            // The delegate is the adapter Gson would use without this factory, so write goes
            // through normal map serialization without looping back into this factory.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @SuppressWarnings("unchecked")
                @Override
                public T read(JsonReader in) throws IOException {
                    // The declared key and value types are not consulted: the input is read as a
                    // JsonElement tree and handed to toJava, and its result is cast to T.
                    return (T) toJava(gson.getAdapter(JsonElement.class).read(in));
                }
            };
        }
    };

    private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(JSON_MAPS).create();

    /**
     * Converts the tree recursively: objects become JsonMap in key order, arrays become ArrayList,
     * and JSON null becomes a Java null, including at the top level.
     */
    private static Object toJava(JsonElement e) {
        if (e.isJsonObject()) {
            JsonMap map = new JsonMap();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        if (e.isJsonNull()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        // Each number becomes a Double: 2 and 2.5 give 2.0 and 2.5, "2" stays the String "2", and
        // true becomes Boolean.TRUE.
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? (Object) p.getAsDouble() : p.getAsString();
    }

    private static final OkHttpClient OK_HTTP = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // header() replaces any existing SHARETOKEN rather than adding another, so a
                    // request never carries two.
                    Request.Builder builder = chain.request().newBuilder();
                    // The token is read from preferences on every request, which needs
                    // Wl01AppContext.onCreate to have run; an empty value sends the request
                    // without the header.
                    String token = ClientAPI.getCurrentToken(Wl01AppContext.getContext());
                    if (!TextUtils.isEmpty(token)) {
                        builder.header("SHARETOKEN", token);
                    }
                    return chain.proceed(builder.build());
                }
            }).build();

    /** 后台根地址，以 / 结尾 */
    public static String getServerUrl() {
        // The system property wins over the resource, so setting vhc.server.url before services
        // are created points them at another server.
        String url = System.getProperty("vhc.server.url");
        if (TextUtils.isEmpty(url)) {
            Context context = Wl01AppContext.getContext();
            url = context.getString(R.string.server_url);
        }
        // Retrofit rejects a base URL that does not end in "/", and create appends sub-paths, so
        // "base" becomes "base/" and getService then uses "base/api/".
        return url.endsWith("/") ? url : url + "/";
    }

    private static <S> S create(String path, Class<S> service) {
        // No cache is kept: every call builds a fresh Retrofit and proxy, sharing only OK_HTTP and
        // GSON.
        return new Retrofit.Builder()
                .baseUrl(getServerUrl() + path)
                .client(OK_HTTP)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }

    /** 业务接口 */
    public static <S> S getService(Class<S> service) {
        return create("api/", service);
    }

    /** 一键登录取号 */
    public static <S> S getShanyanService(Class<S> service) {
        return create("shanyan/", service);
    }

    /** 文件下载 */
    public static <S> S getDownloadService(Class<S> service) {
        return create("download/", service);
    }
}
