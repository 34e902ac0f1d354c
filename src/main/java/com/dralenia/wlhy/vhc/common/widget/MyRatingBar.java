/*
 * Builds its stars as TextViews in code. addStars recreates starCount children, and showStars
 * colors them from the current rating. setStar stores a double and recolors the stars, so a
 * fractional rating is shown rounded to whole stars.
 */
package com.dralenia.wlhy.vhc.common.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;

/**
 * Row of stars (5 unless setStarCount). While the bar is clickable a tap on star i (from 0)
 * rates i + 1 stars and reports i to the listener; a bar that is not clickable only shows.
 */
public class MyRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(View view, int ratingCount);
    }

    private int starCount = 5;
    /**
     * The rating as passed to setStar; it is rounded whenever it is shown or read.
     */
    private double star;
    private OnRatingChangeListener onRatingChangeListener;

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        addStars();
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
        // Rebuilds every star and reapplies the rating colors to the new count; a count of zero or
        // less leaves the bar empty.
        addStars();
    }

    public void setStar(double star) {
        this.star = star;
        showStars();
    }

    public int getStar() {
        // Rounds half up, e.g. 3.5 gives 4 and 3.4 gives 3.
        return (int) Math.round(star);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }

    private void addStars() {
        removeAllViews();
        for (int i = 0; i < starCount; i++) {
            // A final copy, so each click listener keeps its own star index.
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText("★");
            tv.setTextSize(20);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the bar's clickable flag, not the star's, so setClickable(false) on
                    // the bar disables every star.
                    if (!isClickable()) {
                        return;
                    }
                    setStar(index + 1);
                    if (onRatingChangeListener != null) {
                        onRatingChangeListener.onRatingChange(v, index);
                    }
                }
            });
            addView(tv);
        }
        showStars();
    }

    private void showStars() {
        // Star i is yellow while i < round(star); e.g. 2.6 rounds to 3, which colors stars 0 to 2
        // yellow and the rest grey.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    i < Math.round(star) ? R.color.yellow_fb7e06 : R.color.grey_cfcfcf));
        }
    }
}
