/*
 * Shows the order list as four swipeable pages under a segmented tab bar, and keeps pager and tabs
 * in step: a tab tap moves the pager, and onPageSelected moves the tab back. onPageSelected also
 * stores the page index in status, which the search box passes to the search screen, and hides
 * that box on the last page. The adapter makes a new page on each getItem call and records it in
 * fragmentsList by position, and onStart uses that list to mark the current page visible.
 */
package com.dralenia.wlhy.vhc.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseFragment;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.module.order.ResearchOrderActivity;
import com.dralenia.wlhy.vhc.module.order.fragment.FailOrderFragment;
import com.dralenia.wlhy.vhc.module.order.fragment.FinishOrderFragment;
import com.dralenia.wlhy.vhc.module.order.fragment.RunOrderFragment;
import com.dralenia.wlhy.vhc.module.order.fragment.WaitingOrderFragment;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private SegmentTabLayout tabLayout;
    private TextView tv_title_bar_title;
    private ImageView iv_title_bar_cancel;
    private LinearLayout ll_search;
    private ViewPager pager;
    /**
     * The current page, set in onPageSelected; the pager starts on page 0.
     */
    private int status = 0;
    /**
     * Tab labels; their count also sets the page count and the size of fragmentsList.
     */
    private String[] tab_names = {"待接单", "运作单", "完成单", "失败单"};
    /**
     * An ArrayList filled with one null per tab, so getItem can set a page by position without
     * growing the list.
     */
    List<Fragment> fragmentsList = new ArrayList<>(Arrays.asList(new Fragment[tab_names.length]));

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        tabLayout = (SegmentTabLayout) view.findViewById(R.id.tabLayout);
        tv_title_bar_title = (TextView) view.findViewById(R.id.tv_title_bar_title);
        iv_title_bar_cancel = (ImageView) view.findViewById(R.id.iv_title_bar_cancel);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        ll_search.setOnClickListener(this);
        tv_title_bar_title.setText(getString(R.string.order_list));
        iv_title_bar_cancel.setVisibility(View.GONE);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // Keeps one page alive on each side of the current one.
        pager.setOffscreenPageLimit(1);
        // Pages are held by this fragment's child fragment manager.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        tabLayout.setTabData(tab_names);
        // Tab taps move the pager; onPageSelected then sets the tab, which closes the two-way
        // sync.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // getItem keeps the latest page made for each position, so the entry at the pager's
        // position is the page shown; it is null until the pager has made that page.
        if (fragmentsList != null && fragmentsList.get(pager.getCurrentItem()) != null)
            fragmentsList.get(pager.getCurrentItem()).setUserVisibleHint(true);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_search:
                // status carries the current page index to the search screen; page 3 hides this
                // box, so only 0 to 2 are sent from here.
                Intent intent = new Intent(getActivity(), ResearchOrderActivity.class);
                intent.putExtra("status", status);
                startActivity(intent);
                break;
        }
    }

    /**
     * State-saving adapter: pages far from the current one may be destroyed with their state
     * saved, and getItem is called again to rebuild them.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tab_names[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 3 would leave fragment null; getCount keeps the pager inside
            // that range.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new WaitingOrderFragment();
                    fragmentsList.set(position, fragment);
                    break;
                case 1:
                    fragment = new RunOrderFragment();
                    fragmentsList.set(position, fragment);
                    break;
                case 2:
                    fragment = new FinishOrderFragment();
                    fragmentsList.set(position, fragment);
                    break;
                case 3:
                    fragment = new FailOrderFragment();
                    fragmentsList.set(position, fragment);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tab_names.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged runs, so each page is rebuilt through getItem.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab bar in step when the user swipes.
        tabLayout.setCurrentTab(position);
        // status equals the position on all four pages; only page 3 hides the search box.
        switch (position) {
            case 0:
                status = 0;
                ll_search.setVisibility(View.VISIBLE);
                break;
            case 1:
                status = 1;
                ll_search.setVisibility(View.VISIBLE);
                break;
            case 2:
                status = 2;
                ll_search.setVisibility(View.VISIBLE);
                break;
            case 3:
                status = 3;
                ll_search.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
