/*
 * Wraps a PopupWindow holding one TextView across the top of the activity's decor view. showCommon
 * builds and shows it, a tap on the text or hide() dismisses it, and destroy() dismisses it and
 * drops the reference.
 */
package com.dralenia.wlhy.vhc.common.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Tip strip at the top of an activity's window, shown after the location was reported. A tap
 * closes it.
 */
public class TipPopupWindow {

    private final Activity activity;
    /**
     * Null until the first showCommon call and again after destroy.
     */
    private PopupWindow popupWindow;

    public TipPopupWindow(Activity activity) {
        this.activity = activity;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void showCommon() {
        // Skips a finishing activity, since its window may no longer accept a popup.
        if (activity.isFinishing()) {
            return;
        }
        TextView tv = new TextView(activity);
        tv.setText("您的位置已上报");
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(0xCC333333);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 24, 0, 24);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Full width, and as tall as the text plus its padding.
        popupWindow = new PopupWindow(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    public void hide() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void destroy() {
        hide();
        // From here isShowing() returns false until showCommon runs again.
        popupWindow = null;
    }
}
