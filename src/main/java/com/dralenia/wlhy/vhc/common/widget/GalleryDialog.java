/*
 * Lets the user choose a picture for the PictureButton last passed to show. The camera option
 * writes to a fresh file through a FileProvider uri, and the album and view options open
 * PickPhotoActivity. Every launch goes through the host activity, whose onActivityResult must
 * route the outcome back to setImageView or resetText on this same dialog. Between calls, the
 * dialog keeps only the bound button and the last camera path, so show must come before those
 * callbacks.
 */
package com.dralenia.wlhy.vhc.common.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralenia.wlhy.vhc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a photo for one PictureButton. The results come back to the activity's
 * onActivityResult: 201 = camera (photo at getCurrentPhotoPath()), 202 = PickPhotoActivity
 * (2021 + "pickphoto_local_tag" = picked, 2023 = deleted); the activity then calls
 * setImageView(path).
 */
public class GalleryDialog extends Dialog implements View.OnClickListener {

    /**
     * Launching through the host sends results and permission replies to that activity, not to the
     * dialog.
     */
    private final Activity activity;
    private final ImageView iv_sample;
    private final TextView tv_tip;
    private final View btn_view;
    /**
     * Replaced on each show; before the first show, setImageView and resetText do nothing.
     */
    private PictureButton button;
    /**
     * Set only when the camera is actually launched; otherwise it keeps the previous path, or
     * null.
     */
    private String currentPhotoPath;

    public GalleryDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_gallery_dialog);
        iv_sample = (ImageView) findViewById(R.id.widget_iv_sample);
        tv_tip = (TextView) findViewById(R.id.widget_tv_tip);
        btn_view = findViewById(R.id.widget_btn_view);
        // All four buttons report to onClick, cancel included.
        btn_view.setOnClickListener(this);
        findViewById(R.id.widget_btn_camera).setOnClickListener(this);
        findViewById(R.id.widget_btn_album).setOnClickListener(this);
        findViewById(R.id.widget_btn_cancel).setOnClickListener(this);
    }

    /**
     * Binds the button that receives the picture and shows the dialog with the sample picture and
     * tip (0 = none; the tip then is the button's own). With hasPicture it also offers the
     * view/delete screen.
     */
    public void show(PictureButton button, int sampleRes, int tipRes, boolean hasPicture) {
        this.button = button;
        iv_sample.setVisibility(sampleRes != 0 ? View.VISIBLE : View.GONE);
        if (sampleRes != 0) {
            iv_sample.setImageResource(sampleRes);
        }
        tv_tip.setText(tipRes != 0 ? activity.getString(tipRes) : button.tishi);
        // Hiding the view option keeps PickPhotoActivity from opening in preview mode for an empty
        // button.
        btn_view.setVisibility(hasPicture ? View.VISIBLE : View.GONE);
        show();
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    /** Puts a newly chosen picture ("" = none) into the bound button. */
    public void setImageView(String path) {
        if (button != null) {
            button.setNewPicture(path);
        }
    }

    /** After a delete the button's label goes back to its tip text. */
    public void resetText() {
        // Without a tip, the current label is left as it is.
        if (button != null && !TextUtils.isEmpty(button.tishi)) {
            button.setText(button.tishi);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means cancel needs no branch of its own.
        dismiss();
        int id = v.getId();
        if (id == R.id.widget_btn_camera) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Without the permission, only the request is made. This call starts nothing
                // further, and the reply with code 201 goes to the activity's
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 201);
                return;
            }
            File photo = newPhotoFile(activity, "IMG_");
            // Stored before the launch because the file is named only in the uri; the activity
            // reads it back through getCurrentPhotoPath.
            currentPhotoPath = photo.getAbsolutePath();
            // The authority must match a FileProvider declared for the app with this suffix, with
            // a path entry covering the external Pictures directory.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write through the content uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, 201);
        } else if (id == R.id.widget_btn_album) {
            activity.startActivityForResult(new Intent(activity, PickPhotoActivity.class), 202);
        } else if (id == R.id.widget_btn_view) {
            Intent intent = new Intent(activity, PickPhotoActivity.class);
            // A "path" extra starts the activity in preview mode; without one, it opens the picker
            // at once.
            intent.putExtra("path", button.getValue());
            activity.startActivityForResult(intent, 202);
        }
    }

    /**
     * Shared by the camera flow and PickPhotoActivity. Files go to the app's own external Pictures
     * directory and are named prefix, current millis and ".jpg", e.g. "IMG_<millis>.jpg".
     */
    static File newPhotoFile(Context context, String prefix) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Screen of request 202. With extra "path" it previews that picture with delete (result 2023)
     * and re-pick; without it picks at once. A picked image is copied to a local file and returned
     * as result 2021 with "pickphoto_local_tag".
     */
    public static class PickPhotoActivity extends Activity implements View.OnClickListener {

        /**
         * True when started with a "path" extra. It decides the layout and whether a canceled or
         * failed pick closes the screen.
         */
        private boolean preview;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String path = getIntent().getStringExtra("path");
            preview = path != null;
            if (preview) {
                setContentView(R.layout.widget_pick_photo);
                PictureButton.showPicture((ImageView) findViewById(R.id.widget_iv_preview), path,
                        R.drawable.widget_picture_empty);
                findViewById(R.id.widget_btn_delete).setOnClickListener(this);
                findViewById(R.id.widget_btn_repick).setOnClickListener(this);
            } else if (savedInstanceState == null) {
                pick();
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.widget_btn_delete) {
                setResult(2023);
                finish();
            } else {
                // Any click other than delete comes from the re-pick button.
                pick();
            }
        }

        private void pick() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // onActivityResult does not check the request code, since this is the only request the
            // activity makes.
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancel, missing data or a missing uri skips the copy.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                // The picked content is copied into an app file so the caller gets a plain file
                // path rather than a content uri.
                File file = newPhotoFile(this, "PICK_");
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies up to 8 KB per pass until read returns -1 at the end of the stream.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    // The try block closes both streams on the way out after this return.
                    setResult(2021, new Intent().putExtra("pickphoto_local_tag", file.getAbsolutePath()));
                    finish();
                    return;
                } catch (IOException e) {
                    Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
                }
            }
            // A pick-only screen has nothing else to show, so it closes with the default canceled
            // result. Preview stays open for another try or a delete.
            if (!preview) {
                finish();
            }
        }
    }
}
