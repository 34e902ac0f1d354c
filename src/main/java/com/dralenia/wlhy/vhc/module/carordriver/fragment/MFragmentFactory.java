/*
 * Creates fragments by tab position and caches them in a static map, so later calls for the same
 * position return the same instance. Position 0 gives MBaseMsgFragment and 1 gives
 * MCarCardFragment.
 */
package com.dralenia.wlhy.vhc.module.carordriver.fragment;

import com.dralenia.wlhy.vhc.base.BaseFragment;

import java.util.HashMap;

public class MFragmentFactory {
    private static final int Title1 = 0;
    private static final int Title2 = 1;
    private static final int Title3 = 2;


    //保存创建的界面
    private static HashMap<Integer, BaseFragment> mFragments = new HashMap<Integer, BaseFragment>();

    /**
     * 根据标识创建对应的界面并缓存，减少View的创建
     */
    public static BaseFragment createFragment(int position) {
        BaseFragment fragment = mFragments.get(position);

        if (fragment == null) {
            switch (position) {
                case Title1:
                    fragment = new MBaseMsgFragment();
                    break;
                case Title2:
                    fragment = new MCarCardFragment();
                    break;
            }
            // Positions without a case store and return null.
            mFragments.put(position, fragment);
        }


        return fragment;
    }
}
