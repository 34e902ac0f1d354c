/*
 * Shows the bill for one order: it reads order_id from the intent, requests the income details for
 * the user's vehicle on every onStart, and fills the header fields and up to four detail lists
 * from the reply. RequestCallback shows the loading dialog while the request runs, then passes the
 * data to handlerMsg, which parses it into BillingDetailsBean and hands it to setData. Each of the
 * four detail groups has its own list and adapter, created in initData; setData clears and refills
 * the lists, then sets the adapters again. createActivity, initUI and initData must all have run
 * before onStart, because the request needs the views, adapters and order_id.
 */
package com.dralenia.wlhy.vhc.module.person;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.TelephonyUtils;
import com.dralenia.wlhy.vhc.common.widget.dialog.CustomDialog1;
import com.dralenia.wlhy.vhc.common.widget.dialog.PopDialog;
import com.dralenia.wlhy.vhc.constant.Constant;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.BillingDetailsBean;
import com.dralenia.wlhy.vhc.module.adapter.BillingDetailsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingDetailsActivity extends BaseActivity{
	private static final String TAG = "BillingDetailsActivity";

	private ImageView bt_title_bar_cancel;
	private TextView tv_title_bar_title;

	private TextView tv_from;    // 始发地
	private TextView tv_to;        // 目的地
	private TextView tv_order_no;   // 提单号
	private TextView tv_closing_time;   // 成交时间
	private TextView tv_consignment_price;  // 成交价格
	private LinearLayout pre_view;
	private LinearLayout aft_view;
	private LinearLayout agt_view;
	private LinearLayout bak_view;
	private ListView pre_dtl;
	private ListView aft_dtl;
	private ListView agt_dtl;
	private ListView bak_dtl;
	private TextView pre_tv_money;
	private TextView aft_tv_money;
	private TextView agt_tv_money;
	private TextView bak_tv_money;
	private LinearLayout ll_agent;
	private TextView tv_agent_name;
	/**
	 * Read from the "order_id" extra and sent with the details request.
	 */
	private long order_id;
	private TextView tv_pre_name;
	private TextView tv_aft_name;
	private TextView tv_bak_name;
	private TextView tv_agt_name;

	protected PopDialog popDialog;
	private TextView tv_title_bar_save;
	private CustomDialog1 dialog;

	@Override
	public void onClick(View v) {
		// This fast-click guard covers both title-bar buttons.
		if (ClickUtils.isFastClick()) {
			// 处理双击，快速点击等问题
			return;
		}
		int id = v.getId();
		if (id == R.id.bt_title_bar_cancel) {
			finish();
		} else if (id == R.id.tv_title_bar_save) {
			// The first listener only closes the dialog; the second closes it and passes
			// Constant.SERVICE_PHONE to TelephonyUtils.CallSysDial.
			dialog.dismiss();
			dialog.showDialog("拨打客服电话","客服电话:"+ Constant.SERVICE_PHONE, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					TelephonyUtils.CallSysDial(BillingDetailsActivity.this, Constant.SERVICE_PHONE);
				}
			});

		}
	}

	/**
	 * Each of the four lists backs one adapter and one ListView; setData fills them in slot order,
	 * pre, aft, agt and bak.
	 */
	private List<BillingDetailsBean.PayDetailInfo> preList;
	private List<BillingDetailsBean.PayDetailInfo> aftList;
	private List<BillingDetailsBean.PayDetailInfo> agtList;
	private List<BillingDetailsBean.PayDetailInfo> bakList;
	private BillingDetailsAdapter preAdapter;
	private BillingDetailsAdapter aftAdapter;
	private BillingDetailsAdapter agtAdapter;
	private BillingDetailsAdapter bakAdapter;

	@Override
	public void createActivity(Bundle bundle) {
		setContentView(R.layout.activity_billing_details);

	}

	@Override
	public void initUI() {
		bt_title_bar_cancel = (ImageView) findViewById(R.id.bt_title_bar_cancel);
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_title.setText("账单详情");
		popDialog = new PopDialog(this);
		dialog = new CustomDialog1(this);
		tv_from = (TextView) findViewById(R.id.tv_from);
		tv_to = (TextView) findViewById(R.id.tv_to);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_closing_time = (TextView) findViewById(R.id.tv_closing_time);
		tv_consignment_price = (TextView) findViewById(R.id.tv_consignment_price);
		pre_view = (LinearLayout) findViewById(R.id.pre_view);
		aft_view = (LinearLayout) findViewById(R.id.aft_view);
		agt_view = (LinearLayout) findViewById(R.id.agt_view);
		bak_view = (LinearLayout) findViewById(R.id.bak_view);
		pre_dtl = (ListView) findViewById(R.id.pre_dtl);
		aft_dtl = (ListView) findViewById(R.id.aft_dtl);
		agt_dtl = (ListView) findViewById(R.id.agt_dtl);
		bak_dtl = (ListView) findViewById(R.id.bak_dtl);
		pre_tv_money = (TextView) findViewById(R.id.pre_tv_money);
		aft_tv_money = (TextView) findViewById(R.id.aft_tv_money);
		agt_tv_money = (TextView) findViewById(R.id.agt_tv_money);
		bak_tv_money = (TextView) findViewById(R.id.bak_tv_money);
		ll_agent = (LinearLayout) findViewById(R.id.ll_agent);
		tv_agent_name = (TextView) findViewById(R.id.tv_agent_name);
		pre_dtl = (ListView) findViewById(R.id.pre_dtl);
		aft_dtl = (ListView) findViewById(R.id.aft_dtl);
		agt_dtl = (ListView) findViewById(R.id.agt_dtl);
		pre_tv_money = (TextView) findViewById(R.id.pre_tv_money);
		aft_tv_money = (TextView) findViewById(R.id.aft_tv_money);
		agt_tv_money = (TextView) findViewById(R.id.agt_tv_money);
		ll_agent = (LinearLayout) findViewById(R.id.ll_agent);
		tv_title_bar_save = (TextView) findViewById(R.id.tv_title_bar_save);
		tv_title_bar_save.setText("联系客服");
		tv_title_bar_save.setOnClickListener(this);
		tv_pre_name = (TextView) findViewById(R.id.tv_pre_name);
		tv_aft_name = (TextView) findViewById(R.id.tv_aft_name);
		tv_agt_name = (TextView) findViewById(R.id.tv_agt_name);
		tv_bak_name = (TextView) findViewById(R.id.tv_bak_name);

	}

	@Override
	public void initData() {

		// Bundle.getLong returns 0 when the key is absent; getExtras must not be null.
		order_id = getIntent().getExtras().getLong("order_id");
		preList = new ArrayList<BillingDetailsBean.PayDetailInfo>();
		aftList = new ArrayList<BillingDetailsBean.PayDetailInfo>();
		agtList = new ArrayList<BillingDetailsBean.PayDetailInfo>();
		bakList = new ArrayList<BillingDetailsBean.PayDetailInfo>();
		preAdapter = new BillingDetailsAdapter(this, preList);
		aftAdapter = new BillingDetailsAdapter(this, aftList);
		agtAdapter = new BillingDetailsAdapter(this, agtList);
		bakAdapter = new BillingDetailsAdapter(this, bakList);
		// Set here rather than in initUI, which must already have assigned the button.
		bt_title_bar_cancel.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The request is sent on every onStart, so returning to the screen reloads the bill;
		// setData clears the lists first, so rows are not duplicated.
		getBillingDetails();

	}

	private void getBillingDetails() {
		// Without a user nothing is requested, and the fields keep their layout defaults;
		// getUserInfo must be non-null.
		if (myuser != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("vhcId",myuser.getUserInfo().getVhcId());
			map.put("order_id", order_id);
			HttpServices.execute(this,
					new RequestCallback(true),
					HttpClient.getService(ApiService.class)
							.getVhcIncDtl(map));
		}
	}




	/**
	 * An empty reply shows a toast; a reply that fails to parse is ignored.
	 */
	public void handlerMsg(String data) {
		if (!TextUtils.isEmpty(data)) {
			BillingDetailsBean info = GsonUtils.fromJson(data, BillingDetailsBean.class);
			if (info != null) {
				setData(info);
			}
		} else {
			// 没有更多数据
			showToastShort("没有更多信息");
		}
	}

	private void setData(BillingDetailsBean info) {
		tv_from.setText(info.getFrom_city());
		tv_to.setText(info.getTo_city());
		// String concatenation turns the number into text before setText.
		tv_order_no.setText(info.getOrd_no() + "");
		tv_closing_time.setText(info.getDeal_time());
		tv_consignment_price.setText(info.getAmount()+"元");

		Map<String, List<BillingDetailsBean.PayDetailInfo>> dtl = info.getDtl();
		preList.clear();
		aftList.clear();
		agtList.clear();
		bakList.clear();
		// The agent row is only made visible here, never hidden, so with no agent name it keeps
		// its earlier state.
		if (!TextUtils.isEmpty(info.getAgent_name())){
			ll_agent.setVisibility(View.VISIBLE);
			tv_agent_name.setText(info.getAgent_name());
		}
		if (dtl!=null)
		{  int count=0;
			for(Map.Entry<String, List<BillingDetailsBean.PayDetailInfo>> entry : dtl.entrySet())
			{

				List<BillingDetailsBean.PayDetailInfo> value = entry.getValue();
				String key = entry.getKey();

				// A null or empty group is skipped and takes no slot; the groups after it are
				// still shown.
				if (value==null || value.size()==0)
				{
					continue;
				}else {
					// Groups with rows go to slots in map iteration order: the first goes to pre,
					// the second to aft, the third to agt and the fourth to bak. Any group after
					// the fourth is counted but not displayed.
					if(count==0){
						preList.addAll(value);
						pre_dtl.setVisibility(View.VISIBLE);
						pre_view.setVisibility(View.VISIBLE);
						tv_pre_name.setText(key);
					}
					else if(count==1){
						aftList.addAll(value);
						aft_dtl.setVisibility(View.VISIBLE);
						aft_view.setVisibility(View.VISIBLE);
						tv_aft_name.setText(key);
					}
					else if(count == 2){
						agtList.addAll(value);
						agt_dtl.setVisibility(View.VISIBLE);
						agt_view.setVisibility(View.VISIBLE);
						tv_agt_name.setText(key);
					}
					else if(count==3){
						bakList.addAll(value);
						bak_dtl.setVisibility(View.VISIBLE);
						bak_view.setVisibility(View.VISIBLE);
						tv_bak_name.setText(key);
					}
					count++;
				}
			}
		}else{
			// A null map hides all four sections; with a non-null map, slots that get no group
			// keep their previous visibility.
			pre_view.setVisibility(View.GONE);
			aft_view.setVisibility(View.GONE);
			agt_view.setVisibility(View.GONE);
			bak_view.setVisibility(View.GONE);
		}

		// Sets the adapters again after every fill, so each ListView shows its refilled list.
		pre_dtl.setAdapter(preAdapter);
		aft_dtl.setAdapter(aftAdapter);
		agt_dtl.setAdapter(agtAdapter);
		bak_dtl.setAdapter(bakAdapter);
	}
	public void showPopDialog(){
		popDialog.show(this);
	}
	public void hidePopDialog(){
		popDialog.hide();
	}
	/**
	 * hasDialog decides only whether the loading dialog is shown; onCompleted always hides it. On
	 * failure the server's message is shown in a toast.
	 */
	class RequestCallback implements CommCallBack<Map<String, Object>> {
		private boolean hasDialog;

		public RequestCallback(boolean hasDialog) {
			this.hasDialog = hasDialog;
		}

		@Override
		public void onStart() {
			if (hasDialog){
				showPopDialog();
			}
		}

		@Override
		public void onCompleted() {
			hidePopDialog();
		}

		@Override
		public void onNext(Map<String, Object> result) {
			BaseResponse baseRes = new BaseResponse(result);
			if (baseRes.success) {
				handlerMsg(baseRes.getData());
			} else {
				// 错误
				showToastLong(baseRes.msg);
			}
		}
	}
}
