/*
 * Paged list of the driver's orders for one tab, by default status 2. shuaxin reloads from the top
 * and is called when the fragment starts or becomes visible, and on pull-down. Pull-up asks for
 * the page after the last loaded id. handlerMsg merges each page into allList and drops orders
 * whose number is already listed. Subclasses change the status and what a tap opens by overriding
 * getStatus and openOrder.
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

import com.dralenia.wlhy.vhc.R;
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
 * 完成单：与运作单同一接口 getLateOrder，status 为页签位置（2），一行打开运单详情。
 */
public class FinishOrderFragment extends BaseFragment {
    /**
     * Rows per request; each pull-up adds at most this many.
     */
    private int pageSize = 5;
    private PullToRefreshListView lv_list;
    private FrameLayout fl_empty;
    private List<LateOrder> allList;
    /**
     * Waybill numbers already in allList, kept in step with it: both are cleared on refresh and
     * added to together.
     */
    private List<String> noList;//用于页面去重
    private LateOrderListAdapter adapter;
    /**
     * Only the first request of the fragment's life shows the progress dialog; later ones use the
     * pull indicator.
     */
    private boolean isFirstLoad = true;
    /**
     * Set while a refresh request is in flight, so onStart and setUserVisibleHint firing together
     * send one request, not two.
     */
    private boolean isRefresh = false;

    /** getLateOrder 的 status，即 OrderFragment 中的页签位置 */
    protected int getStatus() {
        return 2;
    }

    protected void openOrder(LateOrder order) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(LateOrder.class.getSimpleName(), order);
        startActivity(OrderTranActivity.class, bundle);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_order_run, container, false);
        lv_list = view.findViewById(R.id.lv_tran);
        fl_empty = view.findViewById(R.id.fl_empty);
        return view;
    }

    @Override
    public void initData() {
        allList = new ArrayList<LateOrder>();
        noList = new ArrayList<String>();
        // The adapter's flag is true only for status 3, which is the fail-order subclass.
        adapter = new LateOrderListAdapter(act, allList, getStatus() == 3);
        initIndicator();
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                LateOrder order = (LateOrder) parent.getItemAtPosition(position);
                // A null item, such as a header position, is ignored.
                if (order != null) {
                    openOrder(order);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // mRootView is non-null only once the view exists, so a visibility change before that does
        // not touch unset views.
        if (mRootView != null && getUserVisibleHint()) {
            shuaxin();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mRootView != null && isVisibleToUser) {
            shuaxin();
        }
    }

    public void shuaxin() {
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        // With no logged-in user, the list shows empty and the flag is released, because no
        // request will be sent to release it.
        if (myuser != null && myuser.getUserInfo() != null) {
            getOrders("");
        } else {
            showEmpty();
            isRefresh = false;
        }
    }

    /** 空 id 为刷新，否则取该 id 之后的一页 */
    private void getOrders(final String id) {
        Map<String, Object> params = new HashMap<>();
        // Leaving id out asks for the first page; the caller's empty string also marks the
        // response as a refresh in onNext.
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }
        params.put("userId", myuser.getUserInfo().getUserId());
        params.put("vhcId", myuser.getUserInfo().getVhcId());
        params.put("rows", pageSize);
        params.put("status", getStatus());
        HttpServices.execute(getActivity(), new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                if (isFirstLoad) {
                    isFirstLoad = false;
                    popDialog.show(getActivity(), 1);
                }
            }

            @Override
            public void onCompleted() {
                // Ends both pull indicators, and hides the dialog even when it was not shown.
                lv_list.onRefreshComplete();
                popDialog.hide();
                isRefresh = false;
            }

            @Override
            public void onNext(Map<String, Object> result) {
                BaseResponse response = new BaseResponse(result);
                if (response.success) {
                    handlerMsg(response.getData(), TextUtils.isEmpty(id));
                } else {
                    showToastLong(response.msg);
                }
                // Also released here, so the guard opens as soon as the data arrives.
                isRefresh = false;
            }
        }, HttpClient.getService(ApiService.class).getLateOrder(params));
    }

    private void handlerMsg(String jsonstr, boolean refresh) {
        List<LateOrder> orders = GsonUtils.fromJsonList(jsonstr, LateOrder.class);
        // A refresh replaces the list; a refresh that returns nothing leaves it empty and shows
        // the empty view, with no toast.
        if (refresh) {
            allList.clear();
            noList.clear();
        } else if (orders == null || orders.isEmpty()) {
            showToastShort("没有更多信息");
        }
        if (orders != null) {
            for (LateOrder order : orders) {
                // Matches by waybill number, so a page overlapping an earlier one adds only its
                // new orders.
                if (!noList.contains(order.getNo())) {
                    allList.add(order);
                    noList.add(order.getNo());
                }
            }
        }
        // Also covers a load-more that only returned duplicates of an empty list.
        if (allList.isEmpty()) {
            showEmpty();
            return;
        }
        showContent();
        if (refresh) {
            // Setting the adapter again on refresh scrolls the list back to the top.
            lv_list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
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

    private void initIndicator() {
        ILoadingLayout startLabels = lv_list.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.research_goods_pull_down));
        startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
        startLabels.setReleaseLabel(getString(R.string.research_goods_pull_release));

        ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.research_goods_pull_up));
        endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
        endLabels.setReleaseLabel(getString(R.string.research_goods_pull_release_more));

        lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                shuaxin();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is keyed by the id of the last order shown.
                if (allList.size() > 0) {
                    getOrders(allList.get(allList.size() - 1).getId());
                } else {
                    // With nothing loaded there is no id to page from, so the pull just ends.
                    lv_list.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
