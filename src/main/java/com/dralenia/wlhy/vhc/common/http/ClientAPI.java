/*
 * Sends legacy form POSTs to the rpc endpoint and keeps the session token in the private
 * SharedPreferences file client_api. Request classes build the parameter map, including
 * methodIdentifier. requestAPIServer turns it into a form, attaches the token header and reports
 * through a MyHttpRequestCallback. HttpClient's interceptor reads the same stored token through
 * getCurrentToken, so setCurrentToken affects both the loopj and the Retrofit calls.
 */
package com.dralenia.wlhy.vhc.common.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * 旧式接口：参数以表单 POST 到 <server_url>rpc，由 methodIdentifier 选择服务端方法。
 * 也保存会话 token（登录响应头 SHARETOKEN）。
 */
public class ClientAPI extends ClientAPIAbstract {
    private static final String TAG = "ClientAPI";
    private static final String PREFS = "client_api";
    private static final String KEY_TOKEN = "token";

    public static void requestAPIServer(Context ctx, Map<String, Object> params, final MyHttpRequestCallback callback) {
        RequestParams requestParams = new RequestParams();
        // Values are sent as text via String.valueOf: Integer 7 becomes "7", Double 120.5 becomes
        // "120.5" and Boolean true becomes "true". A LinkedHashMap from the request classes keeps
        // its insertion order.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // 空值不发送
            requestParams.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        // The token is read for each call, so a token saved a moment earlier is used. When
        // tokenHeaders returns null, no SHARETOKEN header is sent, and the null content type
        // leaves RequestParams to build the form body.
        AsyncHttpUtils.getClient().post(ctx, HttpClient.getServerUrl() + "rpc", tokenHeaders(ctx), requestParams, null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        callback.onSuccess(responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // statusCode is 0 when no HTTP response arrived at all; the caller gets
                        // only a fixed message, not the response text.
                        Log.e(TAG, "rpc failed: " + statusCode, throwable);
                        callback.onFailure(statusCode, "网络请求失败");
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /** 审核未通过后重新开户 */
    public static void accountUP(Context ctx, Map<String, Object> params, MyHttpRequestCallback callback) {
        // Writes into the caller's map, replacing any methodIdentifier it held, so the map must be
        // mutable.
        params.put("methodIdentifier", "vhcAccountService.accountUP");
        requestAPIServer(ctx, params, callback);
    }

    /** 带当前 token 的请求头，没有 token 时为 null */
    public static Header[] tokenHeaders(Context ctx) {
        String token = getCurrentToken(ctx);
        return TextUtils.isEmpty(token) ? null : new Header[]{new BasicHeader("SHARETOKEN", token)};
    }

    public static void setCurrentToken(Context ctx, String token) {
        // apply() writes to disk in the background, but the in-memory value is visible to
        // getCurrentToken at once.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getCurrentToken(Context ctx) {
        // Returns "" until a token is saved; callers test it with TextUtils.isEmpty.
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }

    /** 轮播图的详情页地址 */
    public static String getBannerLink(int id) {
        // For id 5 this gives getServerUrl() followed by "banner?id=5".
        return HttpClient.getServerUrl() + "banner?id=" + id;
    }
}
