/*
 * Holds one process-wide AsyncHttpClient, shared by ClientAPI.requestAPIServer and the upload
 * code, whose request factory is overridden so that each request gets its own HTTP context.
 */
package com.dralenia.wlhy.vhc.common.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * ClientAPI 和上传共用的 loopj 客户端
 */
public class AsyncHttpUtils {
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        // A BasicHttpContext built on the shared one reads attributes from the shared context but
        // keeps its own writes, such as the connection in use, local to this request.
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // 每个请求用自己的上下文：共用的上下文里放的是最后一个请求的连接，几张图片同时上传时会读到别人已释放的连接
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    public static AsyncHttpClient getClient() {
        return client;
    }
}
