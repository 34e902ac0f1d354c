package com.dralenia.wlhy.vhc.common.http;

import com.loopj.android.http.AsyncHttpClient;

/**
 * ClientAPI 和上传共用的 loopj 客户端
 */
public class AsyncHttpUtils {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static AsyncHttpClient getClient() {
        return client;
    }
}
