/*
 * Defines the three bottom tabs, each tying an index to a title string, an icon drawable and the
 * Fragment class shown for it.
 */
package com.dralenia.wlhy.vhc.entity;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.fragment.HomeFragment;
import com.dralenia.wlhy.vhc.fragment.MeFragment;
import com.dralenia.wlhy.vhc.fragment.OrderFragment;

/**
 * 首页底部的三个标签，顺序即标签下标
 */
public enum MainTab {
    /**
     * idx is given explicitly and currently equals ordinal(), so adding or reordering constants
     * must keep the two in step.
     */
    ROB_GOODS(0, R.string.main_tab_rob_goods, R.drawable.main_tab_rob_goods, HomeFragment.class),
    ORDER(1, R.string.main_tab_order, R.drawable.main_tab_order, OrderFragment.class),
    ME(2, R.string.main_tab_me, R.drawable.main_tab_me, MeFragment.class);

    private int idx;
    private int resName;
    private int resIcon;
    /**
     * This is a Class rather than an instance, so whoever shows the tab has to create the Fragment
     * from it.
     */
    private Class<?> clz;

    MainTab(int idx, int resName, int resIcon, Class<?> clz) {
        this.idx = idx;
        this.resName = resName;
        this.resIcon = resIcon;
        this.clz = clz;
    }

    public int getIdx() {
        return idx;
    }

    public int getResName() {
        return resName;
    }

    public int getResIcon() {
        return resIcon;
    }

    public Class<?> getClz() {
        return clz;
    }
}
