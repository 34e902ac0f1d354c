/*
 * Shows orders with status 1 for the logged-in user's vehicle, five per request, with pull-down to
 * refresh and pull-up to load more. A refresh (shuaxin) resets start_index and asks without an id,
 * while a load-more (onMore) sends the last shown order's id as a cursor. handlerMsg applies each
 * response, clearing the lists on refresh and skipping order numbers already in noList. onStart
 * and visibility changes start a refresh once the root view exists, and isRefresh keeps two
 * refreshes from overlapping. Tapping a row opens OrderTranActivity with that order.
 */
package com.dralenia.wlhy.vhc.module.order.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.Wl01AppContext;
import com.dralenia.wlhy.vhc.base.BaseFragment;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.ILoadingLayout;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshBase;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshListView;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.LateOrder;
import com.dralenia.wlhy.vhc.module.adapter.LateOrderListAdapter;
import com.dralenia.wlhy.vhc.module.order.OrderTranActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运输中订单
 */
public class RunOrderFragment extends BaseFragment {
    /**
     * TYPE_LOADMORE is 1, and TYPE_REFRESH is never assigned so it keeps the default 0; handlerMsg
     * compares type against both.
     */
    private static int TYPE_LOADMORE = 1;
    private List<LateOrder> allList;
    private LateOrderListAdapter tranOrderadapter;
    private int pageSize = 5;
    /**
     * 0 while on the first page; onMore sets it to the last order's id, and handlerMsg uses 0 to
     * choose between attaching the adapter and only notifying it.
     */
    private int start_index = 0;
    /**
     * Cleared by the first request's onStart, so the loading dialog appears once per fragment
     * instance.
     */
    private boolean isFirstLoad = true;
    /**
     * Set by shuaxin and cleared when the request ends or cannot start, so a second refresh is
     * dropped while one is in flight.
     */
    private boolean isRefresh = false;
    /**
     * Written by getLateOrder before each request and read by its callback when the response
     * arrives, so it holds the kind of the latest request started.
     */
    private int type;
    private static int TYPE_REFRESH;
    private PullToRefreshListView lv_list;
    private FrameLayout fl_empty;
    private List<String> noList;//用于页面去重

    @Override
    public View initView(LayoutInflater inflater, ViewGroup viewpage) {
        View mViewPage = inflater.inflate(R.layout.fragment_order_run, viewpage, false);
        lv_list = (PullToRefreshListView) mViewPage.findViewById(R.id.lv_tran);
        fl_empty = (FrameLayout) mViewPage.findViewById(R.id.fl_empty);
        return mViewPage;
    }

    @Override
    public void initData() {
        allList = new ArrayList<LateOrder>();
        noList = new ArrayList<String>();
        // The adapter wraps allList, so rows added there reach it through notifyDataSetChanged; it
        // is attached to the list only when the first page arrives.
        tranOrderadapter = new LateOrderListAdapter(act, allList);
        initIndicator();

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView< ?> parent, View view, int position, long id) {

                // A tap that ClickUtils.isFastClick rejects is ignored.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Records a statistics event before opening the order.
                StatService.onEvent(Wl01AppContext.getContext(), "EVENT_PREVIEW_MYORDER", "查看我的运单");

                LateOrder tranOrder = (LateOrder) parent.getItemAtPosition(position);
                if (tranOrder == null) {
                    return;
                }

                Bundle bundle = new Bundle();
                // OrderTranActivity receives the order under the key "LateOrder", the class's
                // simple name.
                bundle.putSerializable(LateOrder.class.getSimpleName(), tranOrder);
                startActivity(OrderTranActivity.class, bundle);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Before initView has run there are no views to fill, so nothing is requested.
        if (mRootView == null) {
            return;
        }
        // Only the visible page refreshes on start; hidden pages wait for setUserVisibleHint.
        if (getUserVisibleHint()) {
            shuaxin();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mRootView == null) {
            return;
        }
        if (isVisibleToUser) {
            shuaxin();
        }
    }


    /**
     * Without a logged-in user it shows the empty frame and releases the guard at once, since no
     * request callback would clear it.
     */
    public void shuaxin() {
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        start_index = 0;
        if (myuser != null && myuser.getUserInfo() != null) {
            getLateOrder("");
        } else {
            showEmpty();
            isRefresh = false;
        }
    }

    private void getLateOrder(String id) {
        Map<String, Object> params = new HashMap<>();
        // An empty id means refresh (type 0); a non-empty id is sent as "id" and marks a
        // load-more.
        type = TYPE_REFRESH;
        if (!TextUtils.isEmpty(id)) {
            type = TYPE_LOADMORE;
            params.put("id", id);
        }

        params.put("userId", myuser.getUserInfo().getUserId());
        params.put("vhcId", myuser.getUserInfo().getVhcId());
        params.put("rows", pageSize);
        params.put("status", 1);

        CommCallBack cb = new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                if (isFirstLoad) {
                    isFirstLoad = false;
                    popDialog.show(getActivity(),1);
                }
            }

            @Override
            public void onCompleted() {
                lv_list.onRefreshComplete();
                popDialog.hide();
                isRefresh = false;
            }

            @Override
            public void onNext(Map<String, Object> result) {

                BaseResponse response = new BaseResponse(result);

                if (response.success) {
                    handlerMsg(response.getData(), type);
                } else {
                    showToastLong(response.msg);
                }
                isRefresh = false;
            }
        };

        HttpServices.execute(getActivity(), cb, HttpClient.getService(ApiService.class).getLateOrder(params));
    }
    /**
     * Applies one page: on refresh both lists are cleared first, then each parsed order whose
     * number is not yet in noList is appended. Example: a page with numbers A and B while noList
     * already holds B appends only A. An empty response or page shows the empty frame on refresh
     * and keeps the current rows on load-more.
     */
    private void handlerMsg(String jsonstr, int type) {
        if (TextUtils.isEmpty(jsonstr)) {
            if (type == TYPE_REFRESH) {
                showEmpty();
            } else {
                showToastShort("没有更多信息");
                showContent();
            }
        } else {

            if (type == TYPE_REFRESH) {
                allList.clear();
                noList.clear();
            }

            // A null parse result counts as an empty page.
            List<LateOrder> tranOrders = GsonUtils.fromJsonList(jsonstr,
                    LateOrder.class);
            int size = tranOrders != null ? tranOrders.size() : 0;
            if (size > 0) {//用于页面去重
                showContent();
                for (LateOrder tranOrder : tranOrders) {
                    if (!noList.contains(tranOrder.getNo())) {
                        allList.add(tranOrder);
                        noList.add(tranOrder.getNo());
                    }
                }

                // The first page attaches the adapter; later pages only notify it of the appended
                // rows.
                if (start_index == 0) {
                    lv_list.setAdapter(tranOrderadapter);
                } else {
                    tranOrderadapter.notifyDataSetChanged();
                }
            } else {
                if (type == TYPE_REFRESH) {
                    showEmpty();
                } else {
                    showContent();
                }
            }

        }
    }

    private void showContent() {
        fl_empty.setVisibility(View.GONE);
        lv_list.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        fl_empty.setVisibility(View.VISIBLE);
        lv_list.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void initIndicator() {
        ILoadingLayout startLabels = lv_list.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.research_goods_pull_down));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));// 刷新时
        startLabels.setReleaseLabel(getString(R.string.research_goods_pull_release));// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.research_goods_pull_up));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));// 刷新时
        endLabels.setReleaseLabel(getString(R.string.research_goods_pull_release_more));// 上拉达到一定距离时，显示的提示

        lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                shuaxin();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onMore();
            }

        });

    }

    /**
     * Loads the next page using the last shown order's id as a cursor; Integer.valueOf throws
     * NumberFormatException if that id is not numeric. Unlike shuaxin it neither checks nor sets
     * isRefresh. With no rows there is nothing to page from, so it only ends the pull animation.
     */
    private void onMore() {
        if (allList.size() > 0) {

            LateOrder tranOrder = allList.get(allList.size() - 1);
            start_index = Integer.valueOf(tranOrder.getId());
            getLateOrder(String.valueOf(start_index));
        } else {
            lv_list.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
