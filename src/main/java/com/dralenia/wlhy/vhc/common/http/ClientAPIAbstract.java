package com.dralenia.wlhy.vhc.common.http;

/**
 * ClientAPI 的回调约定
 */
public abstract class ClientAPIAbstract {

    /**
     * onStart，之后 onSuccess(响应体) 或 onFailure(状态码, 信息)，最后 onFinish
     */
    public interface MyHttpRequestCallback {
        void onStart();

        void onSuccess(String content);

        void onFailure(int errorCode, String msg);

        void onFinish();
    }
}
