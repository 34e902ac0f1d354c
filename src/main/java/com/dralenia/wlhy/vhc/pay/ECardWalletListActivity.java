/*
 * Shows the signed-in driver's e-card wallet records as a paged, pull-to-refresh list that can be
 * filtered by record type and date range. initData shows the loading dialog and calls
 * getData(false). Every load goes through research, which builds the query from pageNum, pageSize
 * and the filter widgets, then sends it with a ConnectServer that remembers the offset it asked
 * for. That callback either replaces the rows (offset 0) or appends them, then calls stopLoad to
 * refresh the adapter, scroll, and show the list or the empty view. The is_get flag keeps gestures
 * from starting a second load while one is still running.
 */
package com.dralenia.wlhy.vhc.pay;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.dralenia.wlhy.vhc.common.widget.DateSelectButton;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.ILoadingLayout;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshBase;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshListView;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.Wallet;
import com.dralenia.wlhy.vhc.timeselector.Utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ECardWalletListActivity extends BaseActivity {
    /**
     * Rows on screen. The adapter gets this same list, so changes made here only appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Wallet> arrays_from = new ArrayList<>();
    /**
     * Direction of the latest getData call: true for load-more, false for reload. stopLoad reads
     * it to decide whether to scroll to the new rows.
     */
    private boolean isUp;
    /**
     * Row count just before the latest append. It is the index of the first new row.
     */
    private int lastNum;
    /**
     * Set in GetDataTask and cleared only in stopLoad. While it is true, pull and load-more
     * gestures start no new request.
     */
    private boolean is_get;
    /**
     * Row offset sent as "start". It moves in steps of pageSize (0, 10, 20, ...), not by page
     * index.
     */
    private int pageNum = 0;
    private int pageSize = 10;
    private PullToRefreshListView lv_list;
    private MsgAdapter adapter;
    private LinearLayout ll_message_no;
    private LinearLayout ll_search;
    private ScrollView ll_search_more;
    private Button btn_research;
    private ButtonDialog bt_type;
    private DateSelectButton bt_date;

    @Override
    public void createActivity(Bundle savedInstanceState) {

        setContentView(R.layout.activity_list_wallet);
    }

    @Override
    public void initUI() {

        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("钱包明细");
        this.findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);

        lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);
        ll_message_no = (LinearLayout) findViewById(R.id.ll_message_no);
        lv_list.setVisibility(View.GONE);

        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_search.setOnClickListener(this);
        ll_search_more = (ScrollView) findViewById(R.id.ll_search_more);

        btn_research = (Button) findViewById(R.id.btn_research);
        btn_research.setOnClickListener(this);
        bt_type = (ButtonDialog) findViewById(R.id.bt_type);
        bt_type.setTitle("请选择流水单类型");
        bt_date = (DateSelectButton) findViewById(R.id.bt_date);
        bt_date.setTv_title("交易时间");

    }

    @Override
    public void initData() {

        // The adapter is attached here before the first request, because stopLoad and the
        // callbacks use it.
        initIndicator();
        popDialog.show(this, 1);
        // The type options are set before the first load because research reads bt_type.getValueId
        // for billType.
        bt_type.setData(getType());
        getData(false);
    }

    private void initIndicator() {
        ILoadingLayout startLabels = lv_list.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.research_goods_pull_down));
        startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
        startLabels
                .setReleaseLabel(getString(R.string.research_goods_pull_release));

        ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.research_goods_pull_up));
        endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
        endLabels
                .setReleaseLabel(getString(R.string.research_goods_pull_release_more));

        // Pulling down reloads from offset 0. Pulling up, and the list's more listener, append the
        // next page. Both are skipped while is_get is true.
        lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (!is_get) {
                    new GetDataTask().execute(false);
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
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

        adapter = new MsgAdapter(this, arrays_from);
        lv_list.setAdapter(adapter);
    }

    private void research() {
        // A result of 0 is treated as no connection, so the request is never sent.
        if (DeviceUtils.checkNetworkConnection(this) == 0) {
            popDialog.hide();
            // A load-more that cannot be sent gives its offset back, so the next one asks again.
            if (pageNum > 0) {
                pageNum -= pageSize;
            }
            stopLoad(false);
            showToastLong( getString(R.string.net_timeout_error));
            return;
        }
        // Paging goes in "start"/"limit". The filters go in a nested "q" map.
        Map paramMap = new HashMap();
        paramMap.put("start", pageNum);
        paramMap.put("limit", pageSize);
        Map<String, Object> map = new HashMap<>();
        map.put("driverId", myuser.getUserInfo().getDriver_id());
        // An empty date leaves the bound out. A chosen day D becomes "D 00:00:00" as the lower
        // bound and "D 23:59:59" as the upper, so both end days are fully included.
        if (!TextUtil.isEmpty(bt_date.getStr_date_start())) {
            map.put("createTimeFrom", bt_date.getStr_date_start()+" 00:00:00");
        }
        if(!TextUtil.isEmpty(bt_date.getStr_date_end())){
            map.put("createTimeTo", bt_date.getStr_date_end()+" 23:59:59");
        }
        map.put("billType",bt_type.getValueId());
        paramMap.put("q",map);
        Map<String, Object> paramObj = new HashMap<>();
        // The whole query is sent as one JSON string under the single field "p".
        paramObj.put("p", GsonUtils.toJson(paramMap));

        // The callback keeps the offset used for this request, so its reply is handled correctly
        // even if pageNum changes meanwhile.
        HttpServices.execute(this, new ConnectServer(pageNum), HttpClient.getService(ApiService.class).listDriverEbankWallet(paramObj));
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly in a row are dropped before any action.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.ll_search:
                ll_search_more.setVisibility(View.VISIBLE);
                ll_search.setVisibility(View.GONE);
                break;
            case R.id.btn_research:
                // A new search always starts again from the first page, whatever offset was
                // reached before.
                pageNum = 0;
                research();
                ll_search_more.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }

    /**
     * Waits 200 ms on a background thread. onPostExecute then hands the direction flag back to
     * getData on the UI thread.
     */
    private class GetDataTask extends AsyncTask<Boolean, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Setting the flag here means a gesture made during the delay is already ignored.
            is_get = true;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            return  params[0];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            getData(result);
        }
    }

    /**
     * Moves the offset and always ends in research. Example: at pageNum 10, load-more asks for
     * start 20. A reload always asks for start 0.
     */
    private void getData(boolean isUp) {
        this.isUp = isUp;
        if (isUp) {
            pageNum = pageNum+pageSize;
            research();
        } else {
            pageNum = 0;
            research();
        }
    }

    /**
     * Only a call for page 0 clears the list first. Any other value appends, which is why the
     * callback passes pageNum + 1 for later pages.
     */
    private void getData(long PageNumber, List<Wallet> array) {
        if (PageNumber == 0) {
            arrays_from.clear();
        }

        // Example: with 10 rows shown and 10 more arriving, lastNum is 10, so stopLoad can scroll
        // to row 10, the first new one.
        lastNum = arrays_from.size();
        arrays_from.addAll(array);
        lv_list.setVisibility(View.VISIBLE);
    }


    /**
     * The parameter says whether the rows changed and the adapter must be told. The field isUp
     * says whether the load was a load-more that should scroll to the first new row.
     */
    private void stopLoad(boolean isUp) {
        if (isUp) {
            adapter.notifyDataSetChanged();
            // A reload does not scroll. A load-more that added rows puts row lastNum 350 px from
            // the top.
            if (this.isUp) {
                if (lastNum != arrays_from.size()) {
                    lv_list.getRefreshableView().setSelectionFromTop(lastNum, 350);
                }
            }
        }

        lv_list.onRefreshComplete();
        // This always ends the refresh, switches between list and empty view, and releases is_get.
        // So every reply path must reach stopLoad.
        setShow(arrays_from.size());
        is_get = false;
    }

    private void setShow(int count) {
        if (count > 0) {
            lv_list.setVisibility(View.VISIBLE);
            ll_message_no.setVisibility(View.GONE);
        } else {
            lv_list.setVisibility(View.GONE);
            ll_message_no.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Each map holds one type id and its label. The list is given to bt_type, and its chosen value
     * id is sent as billType.
     */
    private List<HashMap<String, String>> getType(){
        List<HashMap<String, String>> list = new ArrayList<>();
        HashMap<String, String> rz = new HashMap<>();
        rz.put("1","转入");
        list.add(rz);
        HashMap<String, String> tx = new HashMap<>();
        tx.put("2","出金");
        list.add(tx);
        HashMap<String, String> sk = new HashMap<>();
        sk.put("3","入金");
        list.add(sk);
        return list;
    }


    private class ConnectServer implements CommCallBack<Map<String, Object>>{
        /**
         * A copy of the request's offset, kept apart from the activity's pageNum, which may be
         * moved by later gestures.
         */
        int pageNum = 0;
        private ConnectServer(int pageNum){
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
        public void onNext(Map<String, Object> map) {
            BaseResponse baseRes = new BaseResponse(map);
            if (baseRes.success) {
                List<Wallet> list = baseRes.getObjList(Wallet.class);
                if (list!= null && list.size()>0) {
                    // Offset 0 replaces the rows. Any other offset is passed on as offset + 1 (for
                    // example 10 becomes 11), which is non-zero and so appends.
                    if (pageNum == 0) {
                        getData(0, list);
                    } else {
                        getData(pageNum + 1, list);
                    }
                    stopLoad(true);
                } else {
                    // An empty first page clears old rows and shows a "no messages" toast. An
                    // empty later page only reports that there is nothing more.
                    if (pageNum == 0){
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
                    ECardWalletListActivity.this.pageNum = pageNum - pageSize;
                }
                stopLoad(false);
                showToastShort(baseRes.msg);
            }

        }
    }

    /**
     * Binds each Wallet to a recycled item view. mdata is the activity's arrays_from list itself.
     */
    class MsgAdapter extends GenericityMuAdapter<Wallet> {
        List<Wallet> mdata;
        public MsgAdapter(Context ctx, List<Wallet> data) {
            super(ctx, data);
            mdata = data;
        }

        @Override
        public View getListItemView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView = View.inflate(mContext,R.layout.item_ecard_wallet, null);
            }
            TextView tv_cardUser_title = ViewHolder.get(convertView, R.id.tv_cardUser_title);
            TextView tv_cardUser = ViewHolder.get(convertView, R.id.tv_cardUser);
            TextView tv_cardNo = ViewHolder.get(convertView, R.id.tv_cardNo);
            TextView tv_amt = ViewHolder.get(convertView, R.id.tv_amt);
            TextView tv_trAcdt_title = ViewHolder.get(convertView, R.id.tv_trAcdt_title);
            TextView tv_trAcdt = ViewHolder.get(convertView, R.id.tv_trAcdt);
            TextView tv_status = ViewHolder.get(convertView, R.id.tv_status);
            TextView tv_no = ViewHolder.get(convertView, R.id.tv_no);

            Wallet wallet =  mdata.get(position);
            // A transfer-in record shows "counterparty name" as its title. Other types put their
            // own type label before "account name".
            if (wallet.getType().equals("转入")){
                tv_cardUser_title.setText("对方户名：");
            } else {
                tv_cardUser_title.setText(wallet.getType()+"户名：");
            }
            tv_cardUser.setText(wallet.getCardUser());
            tv_cardNo.setText(wallet.getCardNo());
            tv_amt.setText(wallet.getAmt() + "元");
            // The amount always uses the same red, whatever the record type.
            tv_amt.setTextColor(Color.parseColor("#fc6165"));
            tv_trAcdt_title.setText(wallet.getType()+"时间：");
            tv_trAcdt.setText(wallet.getTrAcdt());
            tv_no.setText(wallet.getHostSerialNo());
            tv_status.setText(wallet.getType());

            return convertView;
        }

    }

}
