package com.dralenia.wlhy.vhc.common.http;

/**
 * HttpServices.execute 的回调：onStart 在请求前，onNext 带回结果，onCompleted 在结束时（失败也调用）
 */
public interface CommCallBack<T> {
    void onStart();

    void onCompleted();

    void onNext(T t);
}
