// Stand-in for the freight location SDK's OnResultListener: the answer of a start/stop upload.
package com.hdgq.locationlib.listener;

public interface OnResultListener {
    void onSuccess();

    void onFailure(String errorCode, String errorMsg);
}
