/*
 * Lists the charge transactions of one oil card, chosen by the "card_no" extra that the card list
 * passes in. initData reads that number, and every onStart calls getList, which checks the network
 * and then posts the vehicle id and card number to listChargeRecord. RequestCallback shows a
 * progress dialog, sends the response data and its tag to handlerMsg, and hides the dialog when
 * done. handlerMsg replaces or clears the adapter, then shows the list or the shared error panel,
 * which reloads when tapped. Rows reuse convertView, and every field is set again for each row.
 */
package com.dralenia.wlhy.vhc.module.carordriver;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.base.GenericityMuAdapter;
import com.dralenia.wlhy.vhc.bean.OicardDealInfo;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.DeviceUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.IActivityManager;
import com.dralenia.wlhy.vhc.common.util.ViewHolder;
import com.dralenia.wlhy.vhc.entity.BaseResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值交易列表
 */
public class OilCardDealListActivity extends BaseActivity {
    private static final String TAG = "OilCardDealListActivity";
    private TextView tv_title_bar_title, tv_title_bar_save;
    private ImageView iv_title_bar_cancel;
    private ListView my_oilcard_listview_deal;
    private OilCardListAdapter adapter;
    private View view_notcity;
    private ImageView iv_error;
    private TextView tv_error;
    private final int LIST = 0;
    /**
     * The DELETE branch in handlerMsg changes no adapter, so for that tag only the visibility
     * check runs.
     */
    private final int DELETE = 1;
    /**
     * Stays null when the intent has no extras, and in that case null is put into the request map
     * as "no".
     */
    private String cardNo;


    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.tv_title_bar_save:
                startActivity(AddOilCardActivity.class);
                break;
            case R.id.view_notcity:
                getList();
                break;
            default:
                break;
        }
    }


    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_oil_deal);
    }

    @Override
    public void initUI() {
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText("交易账单");
        tv_title_bar_save = (TextView) findViewById(R.id.tv_title_bar_save);
        // INVISIBLE keeps the title bar layout in place, and this screen attaches no click
        // listener to the save button.
        tv_title_bar_save.setVisibility(View.INVISIBLE);
        view_notcity = findViewById(R.id.view_notcity);
        view_notcity.setOnClickListener(this);
        iv_error = (ImageView) findViewById(R.id.iv_error);
        tv_error = (TextView) findViewById(R.id.tv_error);
        iv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        iv_title_bar_cancel.setOnClickListener(this);
        my_oilcard_listview_deal = (ListView) findViewById(R.id.my_oilcard_listview_deal);
        my_oilcard_listview_deal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            }

        });
    }


    @Override
    public void initData() {
        // The extras come from the row's record area in the card list, which puts the full card
        // number under "card_no".
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            cardNo = bundle.getString("card_no");
        }
        view_notcity.setVisibility(View.GONE);
    }


    private void getList() {
        // A result of 0 is treated as offline: the retry panel is shown and no request is sent.
        if (DeviceUtils.checkNetworkConnection(OilCardDealListActivity.this) == 0) {
            nonet();
            return;
        }
        Map<String, Object> mapParent = new HashMap<>();
        mapParent.put("vhcId", myuser.getUserInfo().getVhcId());
        // The card number picks whose records the server returns; the vehicle id goes along with
        // it.
        mapParent.put("no", cardNo);
        HttpServices.execute(this, new RequestCallback(LIST), HttpClient.getService(ApiService.class)
                .listChargeRecord(mapParent));
    }

    /**
     * 网络回调
     */
    class RequestCallback implements CommCallBack<Map<String, Object>> {
        private int status;

        private RequestCallback(int status) {
            this.status = status;
        }

        /**
         * The dialog is attached to the activity that IActivityManager reports as current.
         */
        @Override
        public void onStart() {
            popDialog.show(IActivityManager.getCurrentAct());
        }

        @Override
        public void onNext(Map<String, Object> map) {
            BaseResponse response = new BaseResponse(map);
            // On failure any list already shown is hidden and the server message appears as a
            // toast.
            if (response.success) {
                handlerMsg(response.getData(), status);
            } else {
                nodata();
                showToastShort(response.msg);
            }
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads every time the screen becomes visible.
        getList();
    }

    private void nonet() {
        my_oilcard_listview_deal.setVisibility(View.GONE);
        view_notcity.setVisibility(View.VISIBLE);
        iv_error.setImageResource(R.drawable.neterror);
        tv_error.setText("网络不稳定，点击刷新");
        showToastLong(getString(R.string.net_timeout_error));
    }

    /**
     * Same panel as nonet with a different image and text, and no toast.
     */
    private void nodata() {
        my_oilcard_listview_deal.setVisibility(View.GONE);
        view_notcity.setVisibility(View.VISIBLE);
        iv_error.setImageResource(R.drawable.location);
        tv_error.setText("暂无油卡信息，点击刷新");
    }

    public void handlerMsg(String json, int type) {
        // Stays null when the payload is empty, and then the old adapter is dropped, so the empty
        // view is shown below instead of earlier records.
        List<OicardDealInfo> list = null;
        switch (type) {
            case LIST:
                if (!TextUtils.isEmpty(json)) {
                    list = GsonUtils.fromJsonList(json, OicardDealInfo.class);
                    // A new adapter is built for each non-empty response and replaces the old one.
                    adapter = new OilCardListAdapter(OilCardDealListActivity.this, list);
                    my_oilcard_listview_deal.setAdapter(adapter);
                } else {
                    adapter = null;
                }
                break;
            case DELETE:
                break;
        }
        // The list is shown only when the adapter holds at least one record; otherwise the panel
        // shows, as it does after the adapter has been cleared.
        if (null != adapter && null != adapter.getData() && adapter.getData().size() > 0) {
            my_oilcard_listview_deal.setVisibility(View.VISIBLE);
            view_notcity.setVisibility(View.GONE);
        } else {
            nodata();
        }
    }

    class OilCardListAdapter extends GenericityMuAdapter<OicardDealInfo> {

        public OilCardListAdapter(Context context, List<OicardDealInfo> list) {
            super(context, list);
        }

        @Override
        public View getListItemView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is refilled in place, so its old text cannot remain because every
            // view below is set again.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.activity_oil_deal_item, null);
            }
            TextView chongzhi_time = ViewHolder.get(convertView, R.id.oil_chongzhi_time);
            TextView chongzhi_no = ViewHolder.get(convertView, R.id.money_chongzhi_no);
            TextView chongzhi_money = ViewHolder.get(convertView, R.id.oil_chongzhi_money);
            TextView chongzhi_huozhu = ViewHolder.get(convertView, R.id.oil_chongzhi_huozhu);
            OicardDealInfo chongzhi = mData.get(position);
            chongzhi_time.setText(chongzhi.getTrade_time());
            // The prefix 单号: goes before the record number.
            chongzhi_no.setText("单号:" + chongzhi.getNo());
            // The 元 unit is added after the amount, for example a charge of 100 shows as "100元".
            chongzhi_money.setText(chongzhi.getCharge() + "元");
            // Joins trader, status name and type, for example trader A, status S and type T show
            // as "A - S[T]".
            chongzhi_huozhu.setText(chongzhi.getTrader() + " - " + chongzhi.getStatus_name() + "[" + chongzhi.getType() + "]");
            return convertView;
        }
    }
}
