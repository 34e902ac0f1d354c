/*
 * Shows the current vehicle's oil cards and links each one to its detail and transaction screens,
 * with a title-bar button that opens card maintenance. Every onStart calls getList, which checks
 * the network and then posts the vehicle id to listOilCard. RequestCallback shows a progress
 * dialog, passes the response data and its LIST tag to handlerMsg, and hides the dialog at the
 * end. handlerMsg parses the JSON into a fresh OilcardListAdapter and then shows either the list
 * or the shared error panel, view_notcity. Tapping that panel runs getList again, so it also
 * serves as the retry button.
 */
package com.dralenia.wlhy.vhc.module.carordriver;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.Wl01AppContext;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.base.GenericityMuAdapter;
import com.dralenia.wlhy.vhc.bean.OicardInfo;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.DeviceUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.IActivityManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的油卡列表
 */
public class MyOilCardListActivity extends BaseActivity {
    private TextView tv_title_bar_title, tv_title_bar_save;
    private ImageView iv_title_bar_cancel, iv_oilloss;
    private ListView my_oilcard_listview;
    private OilcardListAdapter adapter;
    private View view_notcity;
    private ImageView iv_error;
    private TextView tv_error;
    /**
     * Request tags that RequestCallback carries back into handlerMsg to pick a branch; getList
     * always sends LIST.
     */
    private final int LIST = 0;
    private final int REPORT_LOSS = 1;

    /**
     * 已申请挂失
     */
    private static final int OILCARD_STATE_SHENQINGGUASHI = -1;
    /**
     * 已挂失
     */
    private static final int OILCARD_STATE_GUASHI = -2;
    /**
     * 待退回
     */
    private static final int OILCARD_STATE_REFUND = -3;
    /**
     * 全部废弃
     */
    private static final int OILCARD_STATE_FEIQI = -5;
    /**
     * 新卡
     */
    private static final int OILCARD_STATE_NEW = 1;
    /**
     * 待确认
     */
    private static final int OILCARD_STATE_SEND = 2;
    /**
     * 已绑定
     */
    private static final int OILCARD_STATE_BIND = 3;
    /**
     * 未认证
     */
    private static final int OILCARD_STATE_CONFIRM = 4;
    /**
     * Compared against OicardInfo.getCode() to pick the company logo; any other code leaves the
     * logo from the row layout.
     */
    private static final String OIL_COMPANY_ZSH = "OIL_COMPANY_ZSH";
    private static final String OIL_COMPANY_ZSY = "OIL_COMPANY_ZSY";

    @Override
    public void onClick(View v) {
        // A fast repeat click returns here before any branch runs, so one double tap cannot open
        // two screens or send two requests.
        if (ClickUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.tv_title_bar_save:
                StatService.onEvent(Wl01AppContext.getContext(), "EVENT_EDIT_OILCARD", "油卡维护");
                Bundle bundle = new Bundle();
                // The phone validation screen receives type 0 from this entry point.
                bundle.putInt("type", 0);
                startActivity(OilCardPhoneValActivity.class, bundle);
                break;
            // view_notcity is the empty/no-network panel; tapping it reloads the list.
            case R.id.view_notcity:
                getList();
                break;
            default:
                break;
        }
    }


    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_oil_list);
    }

    @Override
    public void initUI() {
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText("油卡");
        tv_title_bar_save = (TextView) findViewById(R.id.tv_title_bar_save);
        tv_title_bar_save.setVisibility(View.VISIBLE);
        tv_title_bar_save.setText("添加");
        tv_title_bar_save.setOnClickListener(this);

        iv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        iv_title_bar_cancel.setOnClickListener(this);
        view_notcity = findViewById(R.id.view_notcity);
        view_notcity.setOnClickListener(this);
        iv_error = (ImageView) findViewById(R.id.iv_error);
        tv_error = (TextView) findViewById(R.id.tv_error);
        my_oilcard_listview = (ListView) findViewById(R.id.my_oilcard_listview);
        my_oilcard_listview.setDivider(null);
        // This listener does nothing; row taps are handled by the listeners that getListItemView
        // sets on each row's inner layouts.
        my_oilcard_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            }

        });
    }


    @Override
    public void initData() {
        // The panel starts hidden; onStart triggers the first load, and the response or the
        // network check decides what shows next.
        view_notcity.setVisibility(View.GONE);
    }


    private void getList() {
        // A result of 0 is treated as offline: the error panel is shown and no request is sent.
        if (DeviceUtils.checkNetworkConnection(MyOilCardListActivity.this) == 0) {
            nonet();
            return;
        }
        Map<String, Object> mapParent = new HashMap<>();
        mapParent.put("vhcId", myuser.getUserInfo().getVhcId());
        // HttpServices drives the callback through onStart, onNext and onCompleted, which shows
        // the dialog, handles the data and then hides the dialog.
        HttpServices.execute(this, new RequestCallback(LIST), HttpClient.getService(ApiService.class)
                .listOilCard(mapParent));
    }

    /**
     * 网络回调
     */
    class RequestCallback implements CommCallBack<Map<String, Object>> {
        /**
         * The tag given at construction, forwarded unchanged to handlerMsg.
         */
        private int status;

        private RequestCallback(int status) {
            this.status = status;
        }

        @Override
        public void onStart() {
            popDialog.show(IActivityManager.getCurrentAct());
        }

        @Override
        public void onNext(Map<String, Object> map) {
            BaseResponse response = new BaseResponse(map);
            // On failure the list is hidden even if it was already loaded, and the server message
            // is shown as a toast.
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
        // Loads again every time the screen becomes visible, so the list is current after coming
        // back from the add, detail or transaction screens.
        getList();
    }

    /**
     * Hides the list and turns the panel into a network-error retry prompt, with a long toast as
     * well.
     */
    private void nonet() {
        my_oilcard_listview.setVisibility(View.GONE);
        view_notcity.setVisibility(View.VISIBLE);
        iv_error.setImageResource(R.drawable.neterror);
        tv_error.setText("网络不稳定，点击刷新");
        showToastLong(getString(R.string.net_timeout_error));
    }

    /**
     * Uses the same panel as nonet with a different image and text, and shows no toast.
     */
    private void nodata() {
        my_oilcard_listview.setVisibility(View.GONE);
        view_notcity.setVisibility(View.VISIBLE);
        iv_error.setImageResource(R.drawable.location);
        tv_error.setText("暂无油卡信息，点击右上角添加");
    }

    @SuppressWarnings("unchecked")
    public void handlerMsg(String json, int type) {
        // The list starts empty rather than null, so an empty payload still builds an adapter,
        // holding zero items, and the check below falls through to nodata.
        List<OicardInfo> list = new ArrayList<>();
        switch (type) {
            case LIST:
                if (!TextUtils.isEmpty(json)) {
                    list = GsonUtils.fromJsonList(json, OicardInfo.class);
                }
                adapter = new OilcardListAdapter(MyOilCardListActivity.this, list);
                my_oilcard_listview.setAdapter(adapter);
                break;
            // Starts a new request; the visibility check below then runs on the current adapter
            // before that reload returns.
            case REPORT_LOSS:
                getList();
                break;
        }
        // The list is shown only when the adapter holds at least one card; a null adapter or an
        // empty list shows the empty panel.
        if (null != adapter && null != adapter.getData() && adapter.getData().size() > 0) {
            my_oilcard_listview.setVisibility(View.VISIBLE);
            view_notcity.setVisibility(View.GONE);
        } else {
            nodata();
        }
    }

    class OilcardListAdapter extends GenericityMuAdapter<OicardInfo> {

        public OilcardListAdapter(Context context, List<OicardInfo> list) {
            super(context, list);
        }

        @Override
        public View getListItemView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so badge visibility
            // and listeners always start from the layout defaults.
            View view = View.inflate(mContext, R.layout.activity_oil_list_item, null);
            TextView oil_shihua_name = (TextView) view.findViewById(R.id.oil_shihua_name);
            TextView oil_card_number = (TextView) view.findViewById(R.id.oil_card_number);
            TextView province_name = (TextView) view.findViewById(R.id.province_name);
            TextView status_name = (TextView) view.findViewById(R.id.status_name);
            TextView oil_card_guashi = (TextView) view.findViewById(R.id.oil_card_guashi);
            ImageView oilcard_comp_type = (ImageView) view.findViewById(R.id.oil_comp_type);
            LinearLayout oil_list_item_ll = (LinearLayout) view.findViewById(R.id.oil_list_item_ll);
            LinearLayout oil_card_guashi_ll = (LinearLayout) view.findViewById(R.id.oil_card_guashi_ll);
            LinearLayout oil_card_record_ll = (LinearLayout) view.findViewById(R.id.oil_card_record_ll);
            TextView oil_card_default = (TextView) view.findViewById(R.id.oil_card_default);
            ImageView waitConfirm = (ImageView) view.findViewById(R.id.waitConfirm);
            final OicardInfo oilCard = mData.get(position);
            // A main card shows the default badge and never the wait-confirm badge, even when its
            // status is 4.
            if ("1".equals(oilCard.getMain())) {
                oil_card_default.setVisibility(View.VISIBLE);
            } else if (oilCard.getStatus() == OILCARD_STATE_CONFIRM) {
                waitConfirm.setVisibility(View.VISIBLE);
            }
            oil_list_item_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }

                    Bundle bundle = new Bundle();
                    // OilCardDetailActivity receives the full card number under "card_no", the key
                    // that OilCardDealListActivity also reads.
                    bundle.putString("card_no", oilCard.getFullNo());
                    startActivity(OilCardDetailActivity.class, bundle);
                }

            });
            if (OIL_COMPANY_ZSH.equals(oilCard.getCode())) {
                oilcard_comp_type.setImageResource(R.drawable.oil_company_zsh);
            } else if (OIL_COMPANY_ZSY.equals(oilCard.getCode())) {
                oilcard_comp_type.setImageResource(R.drawable.oil_company_zsy);
            }
            int statusColor;
            // Branch order matters: status 3 or 2 is green; -3 or below is grey; -2 or -1 is red;
            // anything else is orange. For example, -2 is not 3 or 2 and is above -3, so it
            // reaches the red branch, while 1 or 4 fall through to orange.
            if (oilCard.getStatus() == OILCARD_STATE_BIND || oilCard.getStatus() == OILCARD_STATE_SEND) {
                statusColor = getResources().getColor(R.color.state_green);
            } else if (oilCard.getStatus() <= OILCARD_STATE_REFUND) {
                statusColor = getResources().getColor(R.color.state_grey);
            }else if(oilCard.getStatus() == OILCARD_STATE_GUASHI || oilCard.getStatus() == OILCARD_STATE_SHENQINGGUASHI){
                statusColor = getResources().getColor(R.color.state_red);
            }else {
                statusColor = getResources().getColor(R.color.state_orange);
            }
            status_name.setText(oilCard.getStatus_name());
            status_name.setTextColor(statusColor);
            // INVISIBLE hides the report-loss area for bound cards but keeps its space, so rows
            // keep the same height; every other status shows its status name there.
            if (oilCard.getStatus() == OILCARD_STATE_BIND) {
                oil_card_guashi_ll.setVisibility(View.INVISIBLE);
            } else {
                oil_card_guashi.setText(oilCard.getStatus_name());
            }
            oil_shihua_name.setText(oilCard.getOrgan_name());
            oil_card_number.setText(oilCard.getNo());
            province_name.setText(oilCard.getProvince_name());
            // Opens the charge records for this card, keyed by its full number under "card_no".
            oil_card_record_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("card_no", oilCard.getFullNo());
                    startActivity(OilCardDealListActivity.class, bundle);
                }
            });
            return view;
        }
    }
}
