/*
 * Inflates a tab with an icon, a label and a message badge. setMyText sets a resource icon and the
 * label. Once setMyIcon has stored two icon paths, every change of the selected state makes Glide
 * load the normal or selected one, which replaces the resource icon.
 */
package com.dralenia.wlhy.vhc.common.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralenia.wlhy.vhc.R;

/**
 * Main tab indicator: icon, label and a message badge. Theme icons given by path replace the
 * icon and follow the tab's selected state.
 */
public class TabIndicator extends FrameLayout {

    private final ImageView iv_icon;
    private final TextView tv_text;
    private final TextView tv_msgnum;
    /**
     * Null until setMyIcon; while null, showIcon does nothing and the resource icon stays.
     */
    private String normalIconPath;
    private String selectedIconPath;

    public TabIndicator(Context context) {
        super(context);
        inflate(context, R.layout.widget_tab_indicator, this);
        iv_icon = (ImageView) findViewById(R.id.widget_iv_tab_icon);
        tv_text = (TextView) findViewById(R.id.widget_tv_tab_text);
        tv_msgnum = (TextView) findViewById(R.id.widget_tv_msgnum);
    }

    public void setMyText(int iconRes, int textRes) {
        iv_icon.setImageResource(iconRes);
        tv_text.setText(textRes);
    }

    public void setMyIcon(String normalIconPath, String selectedIconPath) {
        this.normalIconPath = normalIconPath;
        this.selectedIconPath = selectedIconPath;
        showIcon();
    }

    /**
     * Exposes the badge view so callers set its text and visibility themselves.
     */
    public TextView getTv_msgnum() {
        return tv_msgnum;
    }

    @Override
    public void setSelected(boolean selected) {
        // The super call comes first, so isSelected() in showIcon already reports the new state.
        super.setSelected(selected);
        showIcon();
    }

    private void showIcon() {
        if (normalIconPath != null) {
            Glide.with(getContext()).load(isSelected() ? selectedIconPath : normalIconPath).into(iv_icon);
        }
    }
}
