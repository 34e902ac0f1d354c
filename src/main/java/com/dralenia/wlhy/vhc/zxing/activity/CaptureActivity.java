/*
 * Scans a QR code from a single photo. initData launches the camera app to write a new file under
 * the app's Pictures directory through a FileProvider URI, and onActivityResult decodes that file
 * with zxing. On success the decoded text is set as the result extra; the photo is then deleted
 * and the screen finishes. A cancelled capture finishes without a result, and an unreadable code
 * does the same after a toast.
 */
package com.dralenia.wlhy.vhc.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.constant.Constant;
import com.dralenia.wlhy.vhc.module.photo.PickPhotoUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：用相机拍一张二维码照片，用 zxing 识别，文字以 qr_scan_result 返回（RESULT_OK）
 */
public class CaptureActivity extends BaseActivity {
    /**
     * Request code for the camera intent, checked when the result comes back.
     */
    private static final int REQUEST_CAPTURE = 1;
    /**
     * Absolute path of the photo file; it is set before the camera starts and read when the camera
     * returns.
     */
    private String photoPath;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.title_bar);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("扫一扫");
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The timestamp in the name gives each scan its own file.
        File photo = new File(dir, "QR_" + System.currentTimeMillis() + ".jpg");
        photoPath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider", or getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
        // Lets the camera app write to the file through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the base class.
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // With EXTRA_OUTPUT set, the camera stores the picture in the file, so the file itself
            // is decoded.
            String text = decode(photoPath);
            if (text != null) {
                setResult(RESULT_OK, new Intent().putExtra(Constant.Qrcode.INTENT_EXTRA_KEY_QR_SCAN, text));
            } else {
                showToastShort("未识别到二维码");
            }
        }
        // This runs on every outcome, including a cancel, so no photo is left behind.
        PickPhotoUtil.deleteTempFile(photoPath);
        iActManage.finishActivity(this);
    }

    /** 识别照片里的二维码，识别不出时为 null */
    private String decode(String path) {
        // 大照片先缩到长边约 1600 像素
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size is the long side divided by 1600, at least 1: 4000x3000 gives 2 and
        // about 2000x1500 pixels, while anything up to 3199 stays at 1. The decoder rounds the
        // value down to a power of two.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1600);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file decodes to null.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bitmap is recycled once its pixels are copied, because zxing works from the int
        // array.
        bitmap.recycle();
        // HybridBinarizer thresholds luminance locally, which copes with uneven lighting in
        // photos.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER spends more time searching the image for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel icon closes the screen without setting a result.
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
