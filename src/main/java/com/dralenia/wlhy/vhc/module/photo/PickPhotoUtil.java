/*
 * Static helpers that either register a photo path with the media scanner or delete a file that
 * was not used.
 */
package com.dralenia.wlhy.vhc.module.photo;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * 拍照后的图片文件处理
 */
public class PickPhotoUtil {

    /** 让刚拍的照片出现在相册里 */
    public static void galleryAddPic(Context ctx, String path) {
        // Null MIME types let the scanner infer the type itself, and there is no completion
        // callback.
        MediaScannerConnection.scanFile(ctx, new String[]{path}, null, null);
    }

    /** 删除未用的暂存文件（取消拍照时） */
    public static void deleteTempFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
