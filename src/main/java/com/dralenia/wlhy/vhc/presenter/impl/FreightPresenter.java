/*
 * Drives the freight wallet screen through IFreightView. init wires up a three-page pager, the tab
 * click handlers and the page-change listener. getFreightMoneyInfo then fetches the vehicle's
 * income. The response fills the three money totals and is split across the three
 * IncomeListFragment pages, whose record counts label the tabs. Each page keeps parallel lists of
 * order ids and display rows, so a tapped row can open its billing details. currentPage is shared
 * between tab selection and the indicator animation and must always hold the page last shown.
 */
package com.dralenia.wlhy.vhc.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.config.CommonConfig;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.MyUser;
import com.dralenia.wlhy.vhc.entity.VhcIncome;
import com.dralenia.wlhy.vhc.module.person.BillingDetailsActivity;
import com.dralenia.wlhy.vhc.presenter.IFreightPresenter;
import com.dralenia.wlhy.vhc.view.IFreightView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 运费钱包：三页收入记录（全部 / 已到账 / 未到账）和金额汇总，数据来自 getVhcIncome，
 * 点一条记录打开它的账单明细
 */
public class FreightPresenter implements IFreightPresenter {
    /**
     * Tab labels in page order; showCounts appends each page's record count to them.
     */
    private static final String[] TITLES = {"全部", "已到账", "未到账"};

    private final IFreightView view;
    /**
     * The same object as view, kept with its FragmentActivity type for the fragment manager and
     * colour lookups.
     */
    private final FragmentActivity activity;
    /**
     * Built once with the presenter. The adapter always returns these same instances, so records
     * written into them reach whichever fragment the pager shows.
     */
    private final IncomeListFragment[] pages = {new IncomeListFragment(), new IncomeListFragment(), new IncomeListFragment()};
    /**
     * The page the indicator currently sits under; the next animation starts from this position.
     */
    private int currentPage = 0;

    public <V extends FragmentActivity & IFreightView> FreightPresenter(V view) {
        this.view = view;
        this.activity = view;
    }

    @Override
    public void init() {
        // A limit of 2 keeps all three pages alive, so refreshes also reach pages that are off
        // screen.
        view.setOffscreenPageLimit(pages.length - 1);
        view.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        view.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });
        // Tab clicks only ask the view to change page. The colour and indicator update is left to
        // the page-change listener.
        view.setAllOnClickListener(pageClick(0));
        view.setReceiptOnClickListener(pageClick(1));
        view.setWaitOnClickListener(pageClick(2));
        // Shows zero counts until the income request returns.
        showCounts();
        // Called directly because no page-change event fires for the page shown first.
        selectPage(0);
    }

    private View.OnClickListener pageClick(final int page) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setCurrentPage(page);
            }
        };
    }

    /** 选中的标签变色，下方指示条移到该标签下 */
    private void selectPage(int page) {
        int selected = ContextCompat.getColor(activity, R.color.blue_normal);
        int normal = ContextCompat.getColor(activity, R.color.black_333333);
        view.setAllTextColor(page == 0 ? selected : normal);
        view.setReceiptTextColor(page == 1 ? selected : normal);
        view.setWaitTextColor(page == 2 ? selected : normal);
        // Each tab gets an equal share of the window width. With three tabs and a 1080-pixel
        // window the step is 360, so moving from page 0 to page 2 slides the indicator from 0 to
        // 720.
        int tabWidth = CommonConfig.WIN_WIDTH / pages.length;
        TranslateAnimation animation = new TranslateAnimation(currentPage * tabWidth, page * tabWidth, 0, 0);
        // Keeps the indicator at its end position after the animation, since the view itself is
        // not moved.
        animation.setFillAfter(true);
        animation.setDuration(200);
        view.startAnimation(animation);
        currentPage = page;
    }

    private void showCounts() {
        view.setAllRecordsCount(TITLES[0] + "(" + pages[0].orderIds.size() + ")");
        view.setReceiptRecordsCount(TITLES[1] + "(" + pages[1].orderIds.size() + ")");
        view.setWaitRecordsCount(TITLES[2] + "(" + pages[2].orderIds.size() + ")");
    }

    /**
     * Two decimals plus a 元 suffix, so 1500.5 becomes 1500.50元.
     */
    private static String money(double value) {
        return String.format(Locale.CHINA, "%.2f元", value);
    }

    @Override
    public void getFreightMoneyInfo(MyUser user, Context context) {
        // Without a user nothing is requested, and the screen keeps its current values.
        if (user == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("vhcId", user.getUserInfo().getVhcId());
        HttpServices.execute(context, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(Map<String, Object> result) {
                BaseResponse response = new BaseResponse(result);
                // A failed response shows the server message and leaves both the totals and the
                // lists untouched.
                if (!response.success) {
                    view.showToastShort(response.msg);
                    return;
                }
                VhcIncome income = response.getObj(VhcIncome.class);
                if (income != null) {
                    // The overall total is paid plus unpaid. For example, 1200 paid and 300.5
                    // unpaid gives 1500.50元.
                    view.setAllMoney(money(income.getPaid() + income.getUnpaid()));
                    view.setReceiptMoney(money(income.getPaid()));
                    view.setWaitMoney(money(income.getUnpaid()));
                }
                // Records are read from the raw map's data entry, not from the parsed VhcIncome.
                // They are refreshed even when income is null.
                showRecords(result.get("data"));
            }
        }, HttpClient.getService(ApiService.class).getVhcIncome(map));
    }

    /** data.list 的每条记录：order_id、ord_no、from_city、to_city、amount、paid */
    private void showRecords(Object data) {
        // All pages are emptied first, so a repeated request replaces the lists instead of
        // appending to them.
        for (IncomeListFragment page : pages) {
            page.orderIds.clear();
            page.rows.clear();
        }
        // If data is not a map, or it has no list, all three pages stay empty.
        Object list = data instanceof Map ? ((Map<?, ?>) data).get("list") : null;
        if (list instanceof List) {
            for (Object item : (List<?>) list) {
                Map<?, ?> row = (Map<?, ?>) item;
                // order_id and amount are read through Number, so both integer and floating values
                // convert.
                long orderId = ((Number) row.get("order_id")).longValue();
                String text = row.get("ord_no") + "\n" + row.get("from_city") + " → " + row.get("to_city")
                        + "    " + money(((Number) row.get("amount")).doubleValue());
                pages[0].add(orderId, text);
                // Every record goes to page 0 and to exactly one of the other two pages. It goes
                // to page 1 only when paid is Boolean true, and to page 2 for false, a missing
                // value or any other type. Five records with three paid give counts of 5, 3 and 2.
                pages[Boolean.TRUE.equals(row.get("paid")) ? 1 : 2].add(orderId, text);
            }
        }
        for (IncomeListFragment page : pages) {
            page.refresh();
        }
        showCounts();
    }

    /** 一页收入记录 */
    public static class IncomeListFragment extends ListFragment {
        private final List<Long> orderIds = new ArrayList<>();
        private final List<String> rows = new ArrayList<>();
        /**
         * Created in onActivityCreated directly over the rows list, so rows added before the
         * fragment exists appear once it is created.
         */
        private ArrayAdapter<String> adapter;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows);
            setListAdapter(adapter);
            setEmptyText("暂无记录");
        }

        void add(long orderId, String text) {
            // Both lists grow together, so index i of orderIds always matches row i.
            orderIds.add(orderId);
            rows.add(text);
        }

        /**
         * Does nothing until the adapter exists; the shared rows list covers that case.
         */
        void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            Bundle bundle = new Bundle();
            // position can index orderIds because that list runs parallel to the rows the adapter
            // shows.
            bundle.putLong("order_id", orderIds.get(position));
            BaseActivity.startActivity(getActivity(), BillingDetailsActivity.class, bundle);
        }
    }
}
