// Stand-in for the Baidu OCR SDK's OCR entry point. There is no recognition service here: the token
// call issues a session token for any non-empty key pair (there is no account to check it against),
// and each recognition answers on the main thread with an OCRError saying why it could not read the
// photo (no token, no photo, or no recogniser), so the caller falls back to manual entry; only a bank
// card photo reads as the number in the system property ocr.bankcard when that is set.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

import java.io.File;
import java.util.UUID;

public class OCR {
    private static final OCR INSTANCE = new OCR();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile AccessToken token;

    public static OCR getInstance() {
        return INSTANCE;
    }

    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, Context context,
                                        final String ak, final String sk) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
                    listener.onError(new OCRError("缺少API Key或Secret Key"));
                    return;
                }
                token = new AccessToken(UUID.randomUUID().toString());
                listener.onResult(token);
            }
        });
    }

    /** System property ocr.bankcard: the number a recognition of a bank card photo gives (unset: none). */
    public void recognizeBankCard(BankCardParams params, final OnResultListener<BankCardResult> listener) {
        final String number = System.getProperty("ocr.bankcard");
        File image = params.getImageFile();
        if (number == null || token == null || image == null || !image.isFile() || image.length() == 0) {
            fail(image, listener);
            return;
        }
        handler.post(() -> listener.onResult(new BankCardResult(number)));
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        fail(params.getImageFile(), listener);
    }

    private void fail(File image, final OnResultListener<?> listener) {
        final String reason;
        if (token == null) {
            reason = "未获取access token";
        } else if (image == null || !image.isFile() || image.length() == 0) {
            reason = "图片文件不存在";
        } else {
            reason = "文字识别服务不可用，请手动填写";
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new OCRError(reason));
            }
        });
    }
}
