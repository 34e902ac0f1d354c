/*
 * Upload progress dialog that cannot be cancelled by the user. The caller pushes the bar
 * percentage, the done/total count and a speed text, and must dismiss the dialog itself.
 */
package com.dralenia.wlhy.vhc.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;

/**
 * 上传进度：百分比、已传/总数和当前网速。上传完成前不能手动关闭。
 */
public class ProgressBarDialog extends Dialog {
    private final ProgressBar progress_bar;
    private final TextView progress_num;
    private final TextView progress_speed;

    public ProgressBarDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress_bar);
        // The back key and outside taps do not close it; only dismiss() from code does.
        setCancelable(false);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        progress_num = (TextView) findViewById(R.id.progress_num);
        progress_speed = (TextView) findViewById(R.id.progress_speed);
    }

    public void setProgress(int percent) {
        // The value is measured against the bar's maximum, so 100 fills the bar only when that
        // maximum is 100, the ProgressBar default.
        progress_bar.setProgress(percent);
    }

    public void setCurrentNum(String done, String total) {
        // Example: ("3", "5") shows 3/5.
        progress_num.setText(done + "/" + total);
    }

    public void showNetSpeed(String text) {
        progress_speed.setText(text);
    }
}
