/*
 * Adds showDialog overloads that set the title, message, button mode and labels, then show the
 * dialog in one call.
 */
package com.dralenia.wlhy.vhc.common.widget.dialog;

import android.content.Context;
import android.view.View;

import com.dralenia.wlhy.vhc.R;

/**
 * 填好内容即显示的提示框。
 */
public class CustomDialog1 extends CustomDialog {

    public CustomDialog1(Context context) {
        super(context);
    }

    public void showDialog(String title, String msg, View.OnClickListener ok) {
        setTMessage(title, msg);
        setBtnClickListener(ok);
        show();
    }

    public void showDialog(String title, String msg, View.OnClickListener left, View.OnClickListener right) {
        // Uses the cancel and well string resources as the left and right labels.
        showDialog(title, msg, getContext().getString(R.string.cancel), getContext().getString(R.string.well),
                left, right);
    }

    public void showDialog(String title, String msg, String leftText, String rightText,
                           View.OnClickListener left, View.OnClickListener right) {
        setTMessage(title, msg);
        // Both labels are written on every call, so labels from an earlier show do not carry over.
        setButtonLeft(leftText);
        setButtonRight(rightText);
        setBtnClickListener(left, right);
        show();
    }
}
