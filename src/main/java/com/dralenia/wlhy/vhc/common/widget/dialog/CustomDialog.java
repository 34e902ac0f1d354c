/*
 * A Dialog without a window title whose layout holds a title, a message, an optional third line
 * and three buttons. The setBtnClickListener overloads pick the mode: one uses a single center
 * button, the other shows left and right buttons. One shared click handler dismisses the dialog,
 * then calls leftListener for the left button and okListener for the right or center button. The
 * text setters only change views, so labels set once stay on later shows.
 */
package com.dralenia.wlhy.vhc.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;

/**
 * 提示框/确认框。一个按钮时只显示中间按钮，两个按钮时显示左右按钮；按钮文字在多次显示间保留。
 * 点击按钮先关闭对话框，再调用对应的监听（监听为 null 时只关闭）。
 */
public class CustomDialog extends Dialog {
    private final TextView tv_title;
    private final TextView tv_message;
    private final TextView tv_third;
    private final Button btn_left;
    private final Button btn_right;
    private final Button btn_center;
    /**
     * Set only in two-button mode; the single-button overload clears it.
     */
    private View.OnClickListener leftListener;
    /**
     * Serves both the right and the center button.
     */
    private View.OnClickListener okListener;

    public CustomDialog(Context context) {
        super(context);
        // Must run before setContentView, because the framework rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        tv_title = (TextView) findViewById(R.id.dialog_title);
        tv_message = (TextView) findViewById(R.id.dialog_message);
        tv_third = (TextView) findViewById(R.id.dialog_third);
        btn_left = (Button) findViewById(R.id.dialog_btn_left);
        btn_right = (Button) findViewById(R.id.dialog_btn_right);
        btn_center = (Button) findViewById(R.id.dialog_btn_center);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the dialog closes even when the listener is null or opens
                // another dialog.
                dismiss();
                // Any button other than the left one goes to okListener.
                View.OnClickListener l = v == btn_left ? leftListener : okListener;
                if (l != null) {
                    l.onClick(v);
                }
            }
        };
        btn_left.setOnClickListener(click);
        btn_right.setOnClickListener(click);
        btn_center.setOnClickListener(click);
    }

    public void setTMessage(String title, String message) {
        setTitle(title);
        setMessage(message);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the layout's title view, because the window title is turned off and the
        // Dialog's own title would not show.
        tv_title.setText(title);
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    /** 单按钮提示 */
    public void setBtnClickListener(View.OnClickListener single) {
        // Cleared so a listener left from an earlier two-button use cannot fire.
        leftListener = null;
        okListener = single;
        btn_left.setVisibility(View.GONE);
        btn_right.setVisibility(View.GONE);
        btn_center.setVisibility(View.VISIBLE);
    }

    /** 左右两个按钮的确认 */
    public void setBtnClickListener(View.OnClickListener left, View.OnClickListener right) {
        leftListener = left;
        okListener = right;
        btn_left.setVisibility(View.VISIBLE);
        btn_right.setVisibility(View.VISIBLE);
        btn_center.setVisibility(View.GONE);
    }

    public void setButtonLeft(String text) {
        btn_left.setText(text);
    }

    public void setButtonLeft(int resId) {
        btn_left.setText(resId);
    }

    public void setButtonRight(String text) {
        btn_right.setText(text);
    }

    public void setButtonRight(int resId) {
        btn_right.setText(resId);
    }

    public void setButtonCenter(String text) {
        btn_center.setText(text);
    }

    /** 0：可用返回键/点外部关闭；1：只能点按钮关闭 */
    public void setTouchType(int type) {
        // Only 1 blocks the back key and outside taps; any other value, not just 0, allows them.
        setCancelable(type != 1);
    }

    /** 内容文字的对齐方式 */
    public void setGravity(int gravity) {
        tv_message.setGravity(gravity);
    }

    /** 内容与标题的间距（px） */
    public void setMainTop(int value) {
        // Replaces the top padding and keeps the other three sides.
        tv_message.setPadding(tv_message.getPaddingLeft(), value, tv_message.getPaddingRight(),
                tv_message.getPaddingBottom());
    }

    public void setThird(String text) {
        tv_third.setText(text);
        // Nothing here hides it again, so it stays visible on later shows of this instance.
        tv_third.setVisibility(View.VISIBLE);
    }
}
