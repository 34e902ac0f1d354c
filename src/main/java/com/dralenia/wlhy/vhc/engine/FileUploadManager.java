/*
 * The four public entry points differ only in their tag and extra form fields, and all of them
 * feed one private upload routine. That routine builds loopj RequestParams, posts them with the
 * token headers and turns the reply into the caller's callback. The two picture-button methods
 * wrap their simple callback with withoutProgress, so only the pound and transport uploads receive
 * start and progress events.
 */
package com.dralenia.wlhy.vhc.engine;

import android.content.Context;
import android.util.Log;

import com.dralenia.wlhy.vhc.common.http.AsyncHttpUtils;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.widget.PictureButton;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.SysFile;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * 文件上传：以 multipart POST 到 <server_url>upload（文件字段 file，另带表单参数），
 * 响应 data 为 SysFile {id, guid}。每次上传以一次 onSuccess 或 onFailure 结束，回调带回调用方给的 tag。
 */
public class FileUploadManager {
    private static final String TAG = "FileUploadManager";

    public interface FileUploadCallBack {
        void onSuccess(Object tag, SysFile file);

        void onFailure(Object tag, String msg);
    }

    public interface FileUploadProgressCB {
        void onStart();

        /** 0 到 100 */
        void onProgress(int percent);

        void onSuccess(Object tag, SysFile file);

        void onFailure(Object tag, String msg);
    }

    /** 证件照片，tag 为 btn */
    public static void uploadCertPicture(Context ctx, PictureButton btn, String localPath, FileUploadCallBack callBack) {
        // Sends no extra form fields, only the file.
        upload(ctx, btn, localPath, new HashMap<String, Object>(), withoutProgress(callBack));
    }

    /** 身份证照片，tag 为 btn */
    public static void uploadIdCardPicture(Context ctx, PictureButton btn, String localPath, FileUploadCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        // Adds type=idcard as a form field next to the file.
        params.put("type", "idcard");
        upload(ctx, btn, localPath, params, withoutProgress(callBack));
    }

    /** 磅单照片，tag 为 index */
    public static void uploadPoundPicture(Context ctx, int index, String localPath, HashMap<String, Object> params, FileUploadProgressCB callBack) {
        upload(ctx, index, localPath, params, callBack);
    }

    /** 运输照片，tag 为 index */
    public static void uploadTransportPicture(Context ctx, int index, String localPath, Map<String, Object> params, FileUploadProgressCB callBack) {
        upload(ctx, index, localPath, params, callBack);
    }

    /**
     * Adapts a simple callback to the progress interface by ignoring start and progress events.
     */
    private static FileUploadProgressCB withoutProgress(final FileUploadCallBack callBack) {
        return new FileUploadProgressCB() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onSuccess(Object tag, SysFile file) {
                callBack.onSuccess(tag, file);
            }

            @Override
            public void onFailure(Object tag, String msg) {
                callBack.onFailure(tag, msg);
            }
        };
    }

    private static void upload(Context ctx, final Object tag, String localPath, Map<String, Object> params,
                               final FileUploadProgressCB callBack) {
        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Values become strings through String.valueOf, so an Integer 3 is sent as "3". Null
            // values are passed on as null.
            requestParams.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        try {
            // loopj checks here that the file exists. A missing file reports failure
            // synchronously, before any onStart, and no request is sent.
            requestParams.put("file", new File(localPath));
        } catch (FileNotFoundException e) {
            callBack.onFailure(tag, "文件不存在");
            return;
        }
        AsyncHttpUtils.getClient().post(ctx, HttpClient.getServerUrl() + "upload", ClientAPI.tokenHeaders(ctx),
                requestParams, null, new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        callBack.onStart();
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        // The guard skips reports without a positive total, which would divide by
                        // zero. The product is a long, so large files do not overflow. Example:
                        // 512000 of 2048000 bytes reports 25.
                        if (totalSize > 0) {
                            callBack.onProgress((int) (bytesWritten * 100 / totalSize));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        BaseResponse response;
                        try {
                            response = new BaseResponse(responseString);
                        } catch (RuntimeException e) {
                            Log.e(TAG, "bad upload response", e);
                            callBack.onFailure(tag, "上传失败");
                            return;
                        }
                        // Success needs both the success flag and a parsed SysFile. Otherwise the
                        // server's msg is reported, or a generic text when msg is null.
                        SysFile file = response.success ? response.getObj(SysFile.class) : null;
                        if (file != null) {
                            callBack.onSuccess(tag, file);
                        } else {
                            callBack.onFailure(tag, response.msg == null ? "上传失败" : response.msg);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.e(TAG, "upload failed: " + statusCode, throwable);
                        // The HTTP status is appended to the message, so a 500 reply gives
                        // 上传失败(500).
                        callBack.onFailure(tag, "上传失败(" + statusCode + ")");
                    }
                });
    }
}
