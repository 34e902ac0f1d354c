/*
 * Declares what the freight-wallet screen exposes to its presenter. Through it the presenter can
 * set the money totals and record counts for the all, receipt and wait groups, recolour their
 * labels, wire their clicks, and drive the ViewPager with its adapter, page, offscreen limit and
 * page listener.
 */
package com.dralenia.wlhy.vhc.view;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;

/**
 * 运费钱包页面，只负责把 FreightPresenter 给的值显示出来
 */
public interface IFreightView {
    /**
     * Values arrive as strings, so any number formatting happens before these calls.
     */
    void setAllMoney(String value);

    void setReceiptMoney(String value);

    void setWaitMoney(String value);

    void setAllRecordsCount(String value);

    void setReceiptRecordsCount(String value);

    void setWaitRecordsCount(String value);

    void setAllTextColor(int color);

    void setReceiptTextColor(int color);

    void setWaitTextColor(int color);

    void setAllOnClickListener(View.OnClickListener listener);

    void setReceiptOnClickListener(View.OnClickListener listener);

    void setWaitOnClickListener(View.OnClickListener listener);

    void setAdapter(FragmentPagerAdapter adapter);

    void setCurrentPage(int i);

    void setOffscreenPageLimit(int limit);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void startAnimation(Animation animation);

    void showToastShort(String message);
}
