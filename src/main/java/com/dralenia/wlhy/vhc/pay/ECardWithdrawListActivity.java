/*
 * Shows the driver's withdrawal records as a paged, pull-to-refresh list that can be filtered by
 * bill status. On start it loads the status options into the type picker and asks for the first
 * page; pulling down restarts at offset 0, while pulling up or the more-listener asks for the next
 * page. Each request goes through research(), and a ConnectServer callback holding that request's
 * offset either replaces or appends to arrays_from. stopLoad() then updates the adapter, scrolls
 * to the new rows, toggles the empty view and clears the is_get busy flag.
 */
package com.dralenia.wlhy.vhc.pay;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.base.GenericityMuAdapter;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.DeviceUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.ViewHolder;
import com.dralenia.wlhy.vhc.common.widget.ButtonDialog;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.ILoadingLayout;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshBase;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshListView;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.Dict;
import com.dralenia.wlhy.vhc.entity.Withdraw;
import com.dralenia.wlhy.vhc.timeselector.Utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提现明细列表
 *
 */
public class ECardWithdrawListActivity extends BaseActivity {
	private PullToRefreshListView lv_list;// 列表
	private LinearLayout ll_message_no;
	private LinearLayout ll_search;// 查询 框
	private ScrollView ll_search_more;
	private Button btn_research;
	/**
	 * Busy flag: set by GetDataTask and cleared in stopLoad, so refresh gestures made while a load
	 * is running are ignored.
	 */
	private boolean is_get;
	/**
	 * Backing list shared with MsgAdapter; it is changed in place and never replaced, so the
	 * adapter keeps seeing it.
	 */
	private ArrayList<Withdraw> arrays_from = new ArrayList<Withdraw>();
	private MsgAdapter adapter;
	private ButtonDialog bt_type;
	/**
	 * Record offset sent as "start", not a page index: it moves in steps of pageSize (0, 10,
	 * 20...).
	 */
	private int pageNum = 0;// 起始记录
	private int pageSize = 10;// 每页取值
	private boolean isUp;
	/**
	 * List size before the latest append; stopLoad scrolls to this index so the first new row
	 * shows.
	 */
	private int lastNum;//历史记录数量

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_list_withdraw);
	}

	@Override
	public void initUI() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("提现明细");
		findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
		lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);
		ll_message_no = (LinearLayout) findViewById(R.id.ll_message_no);
		// The list stays hidden until a non-empty response arrives; setShow decides later between
		// list and empty view.
		lv_list.setVisibility(View.GONE);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);
		ll_search_more = (ScrollView) findViewById(R.id.ll_search_more);
		btn_research = (Button) findViewById(R.id.btn_research);
		btn_research.setOnClickListener(this);
		bt_type = (ButtonDialog) findViewById(R.id.bt_type);
		bt_type.setTitle("请选择流水单类型");
	}

	@Override
	public void initData() {
		initIndicator();
		// The loading dialog is hidden in ConnectServer.onCompleted, or in research() when there
		// is no network.
		popDialog.show(this, 1);
		// The status options load on their own request, so the first page is fetched with no
		// status filter.
		getType();
		getData(false);
	}

	/**
	 * 初始化列表
	 */
	private void initIndicator() {
		// 设置下拉刷新文本
		ILoadingLayout startLabels = lv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.research_goods_pull_down));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.research_goods_pull_release));// 下来达到一定距离时，显示的提示

		// 设置上拉加载文本
		ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.research_goods_pull_up));
		endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
		endLabels.setReleaseLabel(getString(R.string.research_goods_pull_release_more));

		// Pull-down reloads from offset 0 and pull-up loads the next offset; both go through
		// GetDataTask, which sets is_get first.
		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!is_get) {
					new GetDataTask().execute(false);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!is_get) {
					new GetDataTask().execute(true);
				}
			}
		});
		lv_list.setOnPMoreListener(new PullToRefreshListView.PMoreListener() {
			@Override
			public void onMoreListener() {
				if (!is_get) {
					new GetDataTask().execute(true);
				}
			}
		});
		// The adapter is built before any data arrives and shares arrays_from, so later changes
		// only need notifyDataSetChanged.
		adapter = new MsgAdapter(this, arrays_from);
		lv_list.setAdapter(adapter);
	}

	/**
	 * 查询
	 */
	private void research() {
		// With no network no request is sent, but stopLoad still runs so the refresh header closes
		// and is_get is cleared.
		if (DeviceUtils.checkNetworkConnection(this) == 0) {
			popDialog.hide();
			// A load-more that cannot be sent gives its offset back, so the next one asks again.
			if (pageNum > 0) {
				pageNum -= pageSize;
			}
			stopLoad(false);
			showToastLong(getString(R.string.net_timeout_error));
			return;
		}
		Map<String, Object> req = new HashMap<>();
		// Paging is by record offset and count; for example, the third page asks start=20,
		// limit=10.
		req.put("start", pageNum);
		req.put("limit", pageSize);
		Map<String, Object> whereMap = new HashMap<>();
		whereMap.put("driverId", myuser.getUserInfo().getDriver_id());
		// The status filter is added only after a type has been picked; its key is parsed with
		// Integer.parseInt, so it must be integer text.
		if (!TextUtil.isEmpty(bt_type.getValueId())) {
			whereMap.put("vhcBillStatusValue", Integer.parseInt(bt_type.getValueId()));
		}
		req.put("q", whereMap);
		Map<String, Object> params = new HashMap();
		// The whole query, including the nested "q" conditions, is sent as one JSON string under
		// "qp".
		params.put("qp", GsonUtils.toJson(req));
		// The callback keeps the offset of this request, so a late response is judged by the
		// offset it asked for and not by the current one.
		HttpServices.execute(this,new ConnectServer(pageNum), HttpClient.getService(ApiService.class).driverWithdrawList(params));
	}

	@Override
	public void onClick(View view) {
		// Taps that come too quickly after the last one are dropped.
		if(ClickUtils.isFastClick()){
			return;
		}
		switch (view.getId()){
			case R.id.iv_title_bar_cancel:
				iActManage.finishActivity(this);
				break;
			case R.id.ll_search:
				ll_search_more.setVisibility(View.VISIBLE);
				ll_search.setVisibility(View.GONE);
				break;
			case R.id.btn_research:
				// A new search always starts at the first record, so its result replaces the list
				// instead of adding to it.
				pageNum = 0;
				research();
				ll_search_more.setVisibility(View.GONE);
				ll_search.setVisibility(View.VISIBLE);
				break;
		}
	}

	private class ConnectServer implements CommCallBack<Map<String, Object>> {
		/**
		 * Offset at send time; this name hides the activity's field, so writes to the activity's
		 * offset are made through ECardWithdrawListActivity.this.
		 */
		int pageNum;

		ConnectServer(int pageNum) {
			this.pageNum = pageNum;
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onCompleted() {
			popDialog.hide();
		}

		@Override
		public void onNext(Map<String, Object> objectMap) {
			BaseResponse response = new BaseResponse(objectMap);
			if (response.success) {
				List<Withdraw> list = response.getObjList(Withdraw.class);
				if (list != null && list.size() > 0) {
					// Offset 0 clears and refills the list; any other offset appends. pageNum + 1
					// only has to be non-zero, e.g. offset 10 passes 11 and appends.
					if(pageNum == 0){
						getData(0,list);
					}else{
						getData(pageNum + 1,list);
					}
					stopLoad(true);
				} else {
					// On the first page no rows means the list really is empty; on a later page it
					// only means there is nothing more.
					if (pageNum == 0) {
						arrays_from.clear();
						showToastShort("暂无消息");
					} else {
						showToastShort("没有更多了");
					}
					stopLoad(false);
				}
			} else {
				// A failed load-more gives its offset back, so the next one asks for the same page.
				if (pageNum > 0) {
					// For example, a failed request at offset 20 sets the offset back to 10, so
					// the next pull-up asks for 20 again.
					ECardWithdrawListActivity.this.pageNum = pageNum - pageSize;
				}
				stopLoad(false);
				showToastShort(response.msg);
			}
		}
	}

	/**
	 * 取列表数据
	 * nextPage 翻页
	 */
	private void getData(boolean nextPage) {
		// Remembered so that stopLoad scrolls to the new rows only after a load-more.
		isUp = nextPage;
		if (nextPage) {
			// For example, an offset of 10 becomes 20 before the request is sent.
			pageNum += pageSize;
			research();
		} else {
			pageNum = 0;
			research();
		}
	}

	/**
	 * 取列表数据
	 * start为0时清空数据并从开头开始
	 */
	private void getData(long start,List<Withdraw> list) {
		if(start == 0){
			arrays_from.clear();
		}
		// Taken after any clear and before the append; for example, 10 rows plus 10 new ones give
		// lastNum 10.
		lastNum = arrays_from.size();
		arrays_from.addAll(list);
		lv_list.setVisibility(View.VISIBLE);
	}

	/**
	 * 停止刷新刷新方法
	 * @param changed 是否更新列表
	 */
	private void stopLoad(boolean changed) {
		if (changed){
			adapter.notifyDataSetChanged();
			// Only when rows were added: the first new row is placed 350 px from the top of the
			// list.
			if(isUp && lastNum!=arrays_from.size()) {//定位
				lv_list.getRefreshableView().setSelectionFromTop(lastNum,350);
			}
		}
		lv_list.onRefreshComplete();
		// Runs on every outcome, so an emptied list switches to the "no message" view.
		setShow(arrays_from.size());
		// Cleared last, which lets the next pull gesture start a new load.
		is_get = false;
	}

	/**
	 * 设置显示模块
	 */
	private void setShow(int count){
		if(count > 0){
			lv_list.setVisibility(View.VISIBLE);
			ll_message_no.setVisibility(View.GONE);
		}else{
			lv_list.setVisibility(View.GONE);
			ll_message_no.setVisibility(View.VISIBLE);
		}

	}

	private class GetDataTask extends AsyncTask<Boolean, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Boolean... params) {
			// The flag is set from the background thread before the short pause, and the load
			// itself starts in onPostExecute on the UI thread.
			is_get = true;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			// The flag passed to execute() goes through unchanged: true means next page, false
			// means reload.
			return params[0];
		}

		@Override
		protected void onPostExecute(Boolean result) {
			getData(result);
		}

	}

	class MsgAdapter extends GenericityMuAdapter<Withdraw> {
		List<Withdraw> mdata;

		public MsgAdapter(Context context, List<Withdraw> mdata) {
			super(context, mdata);
			this.mdata = mdata;
		}

		@Override
		public View getListItemView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and ViewHolder.get looks up each child view for that row.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_ecard_withdraw, null);
			}
			TextView tvNo = ViewHolder.get(convertView, R.id.tv_no);
			TextView tvCardUser = ViewHolder.get(convertView, R.id.tv_cardUser);
			TextView tvCardNo = ViewHolder.get(convertView, R.id.tv_cardNo);
			TextView tvAmt = ViewHolder.get(convertView, R.id.tv_amt);
			TextView tvEcardNo = ViewHolder.get(convertView, R.id.tv_ecardNo);
			TextView tvCreateTime = ViewHolder.get(convertView, R.id.tv_createTime);
			TextView tvStatus = ViewHolder.get(convertView, R.id.tv_status);

			Withdraw bean = mdata.get(position);
			tvNo.setText(bean.getNo());
			tvCardUser.setText(bean.getCardUser());
			tvCardNo.setText(bean.getCardNo());
			// The amount is shown with a "元" suffix in a fixed red colour.
			tvAmt.setText(bean.getAmount() + "元");
			tvAmt.setTextColor(Color.parseColor("#fc6165"));
			tvEcardNo.setText(bean.getEcardNo());
			tvCreateTime.setText(bean.getCreateTime());
			tvStatus.setText(bean.getStatus());

			return convertView;
		}
	}

	private void getType() {
		Map<String, Object> req = new HashMap<>();
		req.put("cls", "VhcBillStatusE");
		HttpServices.execute(this,new CommCallBack<Map<String, Object>>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onNext(Map<String, Object> objectMap) {
				BaseResponse response = new BaseResponse(objectMap);
				// Failures and empty results are ignored here, and the picker keeps whatever
				// options it already had.
				if (response.success && !TextUtils.isEmpty(response.data)) {
					List<Dict> dts = GsonUtils.fromJsonList(response.data, Dict.class);
					if (dts != null && dts.size() > 0) {
						bt_type.setData(getDictData(dts));
					}
				}
			}
		}, HttpClient.getService(ApiService.class).findEnum(req));
	}

	/**
	 * 将字典数据转换为类型选项数据
	 */
	private List<HashMap<String, String>> getDictData(List<Dict> list) {
		List<HashMap<String, String>> data = new ArrayList<>();
		for (Dict dt : list) {
			HashMap<String, String> temp = new HashMap<>();
			// Each option is a one-entry map from the dictionary value, as text, to its display
			// name; that key is what research() later parses as the status.
			temp.put(dt.getValue() + "", dt.getName());
			data.add(temp);
		}
		return data;
	}
}
