/*
 * Builds one menu row from an inflated layout with an icon, a title, a tip dot and a description
 * on the right. The constructor fills the icon and title from layout attributes, and the setters
 * change them, the description or the dot afterwards.
 */
package com.dralenia.wlhy.vhc.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;

/**
 * Menu row of the "me" page: icon, title, red tip dot, description on the right. Icon and title
 * come from android:src and android:text in the layout, or from the setters.
 */
public class MeTabLayout extends LinearLayout {

    private final ImageView iv_icon;
    private final TextView tv_title;
    private final View v_tip;
    private final TextView tv_description;

    public MeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.widget_me_tab, this);
        iv_icon = (ImageView) findViewById(R.id.widget_iv_icon);
        tv_title = (TextView) findViewById(R.id.widget_tv_title);
        v_tip = findViewById(R.id.widget_v_tip);
        tv_description = (TextView) findViewById(R.id.widget_tv_description);
        // Index 0 is android:src and index 1 is android:text, in this array's order; an absent
        // attribute reads as null and leaves that part empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        iv_icon.setImageDrawable(a.getDrawable(0));
        tv_title.setText(a.getText(1));
        a.recycle();
    }

    public void setText(String title) {
        tv_title.setText(title);
    }

    public void setImageDrawable(Drawable icon) {
        iv_icon.setImageDrawable(icon);
    }

    public void setDescription(String text) {
        tv_description.setText(text);
    }

    public void showTip(boolean show) {
        // Uses GONE rather than INVISIBLE, so a hidden dot takes up no space in the row.
        v_tip.setVisibility(show ? VISIBLE : GONE);
    }
}
