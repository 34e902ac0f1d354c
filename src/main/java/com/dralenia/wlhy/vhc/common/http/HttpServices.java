/*
 * Bridges a Retrofit Observable to a CommCallBack. onStart runs at once on the caller's thread,
 * the request runs on the io scheduler, and onNext and onCompleted arrive on the main thread,
 * which is also where the error toast is shown. On failure the error is logged and a toast shown
 * here, then reported only as onCompleted, so callers such as ScreenCallBack can close their
 * loading state but never see the exception.
 */
package com.dralenia.wlhy.vhc.common.http;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 执行 ApiService 的请求：IO 线程发出，主线程回调。失败时自己提示并记录，然后照常 onCompleted。
 */
public class HttpServices {
    private static final String TAG = "HttpServices";

    public static <T> void execute(final Context context, final CommCallBack<T> callback, Observable<T> call) {
        callback.onStart();
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                        callback.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "request failed", e);
                        Toast.makeText(context, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        // RxJava calls onError instead of onCompleted, so this is the only
                        // completion signal a caller gets after a failure.
                        callback.onCompleted();
                    }

                    @Override
                    public void onNext(T t) {
                        callback.onNext(t);
                    }
                });
    }
}
