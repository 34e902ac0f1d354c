// Stand-in for FlycoTabLayout's SegmentTabLayout: a row of equal text tabs in a frame; the current
// tab is filled. Tapping a tab selects it and tells the listener (onTabReselect when it already was
// the current one); setCurrentTab selects without telling.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SegmentTabLayout extends FrameLayout {
    /**
     * Unlike FlycoTabLayout, whose tab colors come from its tl_ XML attributes, this stub ignores
     * those attributes and always paints the frame, the filled tab and the text in this one color.
     */
    private static final int COLOR = 0xFF3199F0;

    private final LinearLayout tabs;
    private OnTabSelectListener listener;
    private int currentTab;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(2, COLOR);
        frame.setColor(Color.WHITE);
        setBackground(frame);
    }

    public void setTabData(String[] titles) {
        tabs.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean again = position == currentTab;
                    setCurrentTab(position);
                    if (listener != null) {
                        if (again) {
                            listener.onTabReselect(position);
                        } else {
                            listener.onTabSelect(position);
                        }
                    }
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentTab(currentTab < titles.length ? currentTab : 0);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setBackgroundColor(i == position ? COLOR : Color.TRANSPARENT);
            tab.setTextColor(i == position ? Color.WHITE : COLOR);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }
}
