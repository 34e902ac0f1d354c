/*
 * Shows a paged list of push orders for the logged-in user's vehicle, with pull-down to reload
 * from the start and pull-up to fetch the page after the last loaded order. A reload starts on
 * onStart, when the page becomes visible, on the refresh broadcast, or on pull-down, and all of
 * these go through shuaxin, whose isRefresh flag lets only one reload run at a time. Each reply
 * goes through handlerMsg, which fills allList (the list the adapter shows) and uses noList to
 * skip order numbers already shown. initView must run before initData, because initIndicator uses
 * lv_list; the receiver is registered in initData and unregistered in onDestroy.
 */
package com.dralenia.wlhy.vhc.module.order.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseFragment;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.ILoadingLayout;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshBase;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshListView;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.PushOrder;
import com.dralenia.wlhy.vhc.module.adapter.OrderListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaitingOrderFragment extends BaseFragment {
	/**
	 * Sent as "rows", so each request asks for five orders.
	 */
	private int pageSize = 5;
	private static int TYPE_REFRESH = 0;
	private static int TYPE_LOADMORE = 1;

	private PullToRefreshListView lv_list;

	private FrameLayout fl_empty;
	/**
	 * Zero means the list is loaded from the start; onMore sets it to the last order's id, and
	 * handlerMsg uses it to choose between setAdapter and notifyDataSetChanged.
	 */
	private int start_index = 0;

	private OrderListAdapter pushOrderadapter;
	/**
	 * allList holds the orders on screen and is the list the adapter wraps; noList holds their
	 * order numbers in step with it, and refresh clears both together.
	 */
	private List<PushOrder> allList;
	private List<String> noList;

	private int type;

	/**
	 * Only the first request of this fragment shows the loading dialog; later ones rely on the
	 * pull indicator.
	 */
	private boolean isFirstLoad = true;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.dralenia.wlhy.vhc.refresh_tran_push".equals(intent.getAction())) {
				shuaxin();
			}

		}
	};

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_order_run, container,
				false);
		lv_list = (PullToRefreshListView) view
				.findViewById(R.id.lv_tran);
		fl_empty = (FrameLayout) view.findViewById(R.id.fl_empty);
		return view;
	}

	@Override
	public void initData() {
		allList = new ArrayList<PushOrder>();
		noList = new ArrayList<String>();
		// The adapter wraps allList itself, so orders added to allList reach the list view once
		// the adapter is set or notified.
		pushOrderadapter = new OrderListAdapter(act, allList, 0);
		initIndicator();
		initFilter();
	}

	private void initFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dralenia.wlhy.vhc.refresh_tran_push");
		// Registered on the host activity rather than the fragment, and unregistered in onDestroy.
		act.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Waits until the root view exists, since the reload touches lv_list; if onStart and
		// setUserVisibleHint both fire, isRefresh drops the second call.
		if (mRootView != null && getUserVisibleHint()) {
			shuaxin();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setUserVisibleHint can arrive before the view is built; in that case the mRootView check
		// skips it and onStart does the load.
		if (mRootView != null && isVisibleToUser) {
			shuaxin();
		}
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Set by shuaxin and cleared by the request callbacks; only shuaxin checks it, so a pull-up
	 * load is not blocked by it.
	 */
	private boolean isRefresh = false;

	public void shuaxin() {
		if(isRefresh){
			return;
		}
		isRefresh = true;
		start_index = 0;
		// With no user info no request is sent, so no callback will end the pull indicator or
		// clear the flag; this branch does both itself.
		if (myuser != null && myuser.getUserInfo() != null) {
			getPushOrderList("");
		} else {
			showEmpty();
			lv_list.onRefreshComplete();
			isRefresh = false;
		}

	}

	private void getPushOrderList(String id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Kept in a field, and copied for this request's callback, so a later request does not
		// change how this reply is handled. An empty id means refresh; any other id means load more.
		type = TYPE_REFRESH;
		if (!TextUtils.isEmpty(id)) {
			map.put("id", id);
			type = TYPE_LOADMORE;
		}
		final int requestType = type;
		map.put("userId", myuser.getUserInfo().getUserId());
		map.put("vhcId", myuser.getUserInfo().getVhcId());
		map.put("rows", pageSize);
		HttpServices.execute(getActivity(),
				new CommCallBack<Map<String, Object>>() {
					@Override
					public void onStart() {
						if (isFirstLoad) {
							isFirstLoad = false;
							popDialog.show(getActivity(),1);
						}
					}

					@Override
					public void onCompleted() {
						// onRefreshComplete ends the pull-down or pull-up indicator, whichever
						// started this request.
						lv_list.onRefreshComplete();
						popDialog.hide();
						isRefresh = false;
					}

					@Override
					public void onNext(Map<String, Object> result) {
						BaseResponse baseRes = new BaseResponse(result);
						// On failure the server's message is shown and the list stays as it was.
						if (baseRes.success) {
							handlerMsg(baseRes.getData(), requestType);
						} else {
							// 错误
							showToastLong(baseRes.msg);
						}
						
						isRefresh = false;
					}

				}, HttpClient.getService(ApiService.class)
						.getPushOrderList(map));
	}

	/**
	 * For example, a refresh that returns 5 orders clears both lists, adds all 5 and sets the
	 * adapter; a load more that returns 5 orders, 2 of whose numbers are already in noList, adds
	 * only 3 and notifies the adapter.
	 */
	private void handlerMsg(String data, int type) {
		if (!TextUtils.isEmpty(data)) {
			if (type == TYPE_REFRESH) {
				allList.clear();
				noList.clear();
			}

			List<PushOrder> orders = GsonUtils.fromJsonList(data, PushOrder.class);
			// A null parse result counts as zero orders.
			int count = orders == null ? 0 : orders.size();
			if (count > 0) {
				showContent();
				for (PushOrder order : orders) {
					if (!noList.contains(order.getNo())){
						allList.add(order);
						noList.add(order.getNo());
					}
				}
				// A first-page load binds the adapter again; later pages only notify, so the list
				// keeps its position.
				if (start_index == 0) {
					lv_list.setAdapter(pushOrderadapter);
				} else {
					pushOrderadapter.notifyDataSetChanged();
				}
			} else {
				// 没有更多数据
				if (type == TYPE_REFRESH) {
					showEmpty();
				}else{
					showContent();
				}
			}
		} else {
			// Empty data on a refresh shows the empty view; on a load more it shows a toast and
			// keeps the list visible.
			if (type == TYPE_REFRESH) {
				showEmpty();
			}else{
				showToastShort("没有更多信息");
				showContent();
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
		if (mReceiver != null) {
			act.unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Sets the header labels (pull down) and footer labels (pull up), then sends pull-down to
	 * shuaxin and pull-up to onMore.
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = lv_list
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.research_goods_pull_down));
		startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
		startLabels.setReleaseLabel(getString(R.string.research_goods_pull_release));

		ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.research_goods_pull_up));// 刚上拉时,显示的提示
		endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));// 刷新时
		endLabels.setReleaseLabel(getString(R.string.research_goods_pull_release_more));// 拉动达到一定距离时，显示的提示

		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉
				shuaxin();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//上拉加载更多
				onMore();
			}
		});
	}

	/**
	 * Uses the last order's id as the paging cursor: if the last id is "128", start_index becomes
	 * 128 and the request carries id "128", which marks it as a load more. getId must hold an
	 * integer string, or Integer.valueOf throws NumberFormatException. With an empty list there is
	 * nothing to page from, so it only ends the indicator.
	 */
	private void onMore() {
		if (allList.size() > 0) {
			start_index = Integer.valueOf(allList.get(allList.size() - 1)
					.getId());
			getPushOrderList(String.valueOf(start_index));
		}else{
			lv_list.onRefreshComplete();
		}
	}

}
