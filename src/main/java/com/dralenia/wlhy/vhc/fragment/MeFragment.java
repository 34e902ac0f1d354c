/*
 * Builds the personal-center screen. initView binds the menu rows and header views and sends every
 * click to onClick, and initData labels the card row from the stored bank type. Each onStart reads
 * the cached user and fires three requests: vehicle info, income and oil-card count. ConnectServer
 * refreshes the cache and redraws the header through doCallMyMsg and setMyMsg, RequestCallback
 * writes the income total, and RequestCountCallBack passes a type code to handlerMsg(BaseResponse,
 * int) for the oil count or the wallet check started from the card row. userInfo, vhcId and
 * driverId, set in onStart, are shared by later clicks and requests.
 */
package com.dralenia.wlhy.vhc.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.HomeActivity;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseFragment;
import com.dralenia.wlhy.vhc.bean.OicardInfo;
import com.dralenia.wlhy.vhc.carnet.MyCarnetListActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.widget.CircleImageView;
import com.dralenia.wlhy.vhc.common.widget.MeTabLayout;
import com.dralenia.wlhy.vhc.common.widget.dialog.CustomDialog1;
import com.dralenia.wlhy.vhc.db.sharedpreferences.KVActivitys;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.UserInfo;
import com.dralenia.wlhy.vhc.entity.VhcIncome;
import com.dralenia.wlhy.vhc.module.carordriver.DriverCityActivity;
import com.dralenia.wlhy.vhc.module.carordriver.MyCarActivity;
import com.dralenia.wlhy.vhc.module.carordriver.MyOilCardListActivity;
import com.dralenia.wlhy.vhc.module.carordriver.TrailerActivity;
import com.dralenia.wlhy.vhc.module.im.ListMsgActivity;
import com.dralenia.wlhy.vhc.module.order.OrderTranListActivity;
import com.dralenia.wlhy.vhc.module.person.CertifyIdActivity;
import com.dralenia.wlhy.vhc.module.person.ClockInActivity;
import com.dralenia.wlhy.vhc.module.person.FreightActivity;
import com.dralenia.wlhy.vhc.module.person.VhcCreditActivity;
import com.dralenia.wlhy.vhc.module.setting.SettingActivity;
import com.dralenia.wlhy.vhc.pay.ECardActivity;
import com.dralenia.wlhy.vhc.pay.ECardEditActivity;
import com.dralenia.wlhy.vhc.timeselector.Utils.TextUtil;
import com.dralenia.wlhy.vhc.view.BannerLayout;
import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeFragment extends BaseFragment implements BannerLayout.OnBannerItemClickListener {

    private static final String TAG = "MeFragment";

    /**
     * Menu rows of the screen; initView gives each one this fragment as its click listener.
     */
    private MeTabLayout rl_me_driver;
    private MeTabLayout rl_me_driver_city;
    private MeTabLayout rl_me_oil_card;
    private MeTabLayout rl_me_order;
    private MeTabLayout rl_me_clockin;
    private MeTabLayout rl_me_message;
    private MeTabLayout rl_me_others;
    private MeTabLayout rl_me_kpi;
    private MeTabLayout rl_me_certifyId;
    private MeTabLayout rl_me_ecard;
    private MeTabLayout rl_trailer; // 挂车

    private ImageView iv_attestation;
    private ImageView iv_go_set;
    private TextView tv_car_no;
    private TextView tv_myname;
    private TextView tv_gradename;
    private ImageView iv_gradeicon;
    private CircleImageView circlev_tx;
    private TextView tv_money;
    private LinearLayout ll_income;

    /**
     * Cached user from the last logged-in onStart, replaced by doCallMyMsg after a successful
     * vehicle-info reply; it stays null until then, and onClick checks for that before any row
     * opens.
     */
    private UserInfo userInfo;

    private boolean isEnableEsign;

    private boolean isVerify;

    private KVActivitys kvAct;

    /**
     * Copied from userInfo in onStart; vhcId gates the oil-card request, which is skipped when it
     * is 0 or less, and driverId is the key of the wallet check.
     */
    private int vhcId;
    private int driverId;
    /**
     * Type codes handed to RequestCountCallBack so that handlerMsg(BaseResponse, int) knows which
     * request a reply belongs to.
     */
    private final int REQUEST_BANK_COUNT = 0;
    private final int REQUEST_OIL_COUNT = 1;
    private final int CHECK_DRIVER_EBANKWALLET = 2;//校验是否绑定了钱包

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching, because the returned view is attached by the container.
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        ll_income = (LinearLayout) view.findViewById(R.id.ll_income);
        rl_me_driver = (MeTabLayout) view.findViewById(R.id.rl_me_driver);
        rl_me_oil_card = (MeTabLayout) view.findViewById(R.id.rl_me_oil_card);
        rl_me_order = (MeTabLayout) view.findViewById(R.id.rl_me_order);
        rl_me_driver_city = (MeTabLayout)view.findViewById(R.id.rl_me_driver_city);
        rl_me_clockin = (MeTabLayout) view.findViewById(R.id.rl_me_clockin);
        rl_me_message = (MeTabLayout) view.findViewById(R.id.rl_me_message);
        rl_me_others = (MeTabLayout) view.findViewById(R.id.rl_me_others);
        rl_me_kpi = (MeTabLayout) view.findViewById(R.id.rl_me_kpi);
        rl_me_certifyId = (MeTabLayout) view.findViewById(R.id.rl_me_certifyId);
        rl_me_ecard = (MeTabLayout) view.findViewById(R.id.rl_me_ecard);
        rl_trailer = (MeTabLayout) view.findViewById(R.id.rl_trailer);
        iv_attestation = (ImageView) view.findViewById(R.id.iv_attestation);
        iv_go_set = (ImageView) view.findViewById(R.id.iv_go_set);
        tv_myname = (TextView) view.findViewById(R.id.tv_myname);
        // The name label also goes to onClick, where its case does nothing past the login check.
        tv_myname.setOnClickListener(this);
        tv_gradename = (TextView) view.findViewById(R.id.tv_gradename);
        iv_gradeicon = (ImageView) view.findViewById(R.id.iv_gradeicon);
        tv_car_no = (TextView) view.findViewById(R.id.tv_car_no);
        circlev_tx = (CircleImageView) view.findViewById(R.id.circlev_tx);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        rl_me_driver.setOnClickListener(this);
        iv_go_set.setOnClickListener(this);
        rl_me_oil_card.setOnClickListener(this);
        ll_income.setOnClickListener(this);
        rl_me_order.setOnClickListener(this);
        rl_me_message.setOnClickListener(this);
        rl_me_others.setOnClickListener(this);
        rl_me_driver_city.setOnClickListener(this);
        rl_me_clockin.setOnClickListener(this);
        rl_me_kpi.setOnClickListener(this);
        rl_me_certifyId.setOnClickListener(this);
        rl_me_ecard.setOnClickListener(this);
        rl_trailer.setOnClickListener(this);
        return view;
    }

    @Override
    public void initData() {
        kvAct = new KVActivitys(act);
        isEnableEsign = kvUser.getEnableEsign();//接单是否启用电子签章
        // The bank type flag picks the row label: wallet text when true, bank-card text otherwise,
        // padded with one full-width space.
        if (kvUser.getEBankType()) {
            rl_me_ecard.setText(getString(R.string.home_ecard));
        } else {
            rl_me_ecard.setText(getString(R.string.home_card) + "　");
        }
    }

    /**
     * Lets the host show or hide the order badge; the null check covers calls made before initView
     * has bound the row.
     */
    public void setOrderTip(boolean show){
        if(rl_me_order!=null){
            rl_me_order.showTip(show);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no logged-in user only the login prompt is shown; the fields keep their old values
        // and no request is sent.
        if (myuser == null || myuser.getUserInfo() == null) {
            tv_myname.setText("请登录");
            return;
        }
        // Reloaded on every start, so returning from another screen picks up the cached user as
        // myuser now holds it.
        userInfo = myuser.getUserInfo();
        vhcId = userInfo.getVhcId();
        driverId = userInfo.getDriver_id();
        // A zero vehicle id only warns; the requests below still run, and getoilList then shows 0
        // without asking the server.
        if (userInfo.getVhcId() == 0) {
            showToastLong("当前车辆不存在，请确认车辆");
        }
        // Each of the three requests has its own callback, which updates its own part of the view
        // when the reply arrives.
        getAllMsgHttp();
        getTotalMoney();

        getoilList();

        /* 是否已认证 */
        isVerify = userInfo.isVerified();
        // The badge count is read only when the host is a HomeActivity; the local variable act
        // shadows the inherited field.
        if (act instanceof HomeActivity) {
            HomeActivity act = (HomeActivity) this.act;
            //判断未接订单的数量
            rl_me_order.showTip(act.getmOrderTipCount() > 0 ? true : false);
        }
    }

    private void getoilList() {
        // Vehicle ids of zero or less skip the request and show a count of 0 directly.
        if (myuser == null || vhcId <= 0) {
            rl_me_oil_card.setDescription("0");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("vhcId", vhcId);
        // The reply goes to handlerMsg(BaseResponse, int) with the oil-count code.
        HttpServices.execute(getActivity(), new RequestCountCallBack(REQUEST_OIL_COUNT), HttpClient.getService(ApiService.class).listOilCard(map));
    }

    @Override
    public void onItemClick(int position) {
        if (ClickUtils.isFastClick()) {
            return;
        }
    }

    /**
     * @param response
     * @param reqCountType 请求的类型
     */
    private void handlerMsg(BaseResponse response, int reqCountType) {
        // Branches on the code the callback was built with; a code with no case leaves the view
        // unchanged.
        switch (reqCountType) {
            case REQUEST_OIL_COUNT:
                // Shows the size of the parsed list, e.g. three cards give "3"; a null parse
                // result shows "0".
                List<OicardInfo> oilCards = GsonUtils.fromJsonList(response.getData(), OicardInfo.class);
                if (oilCards != null) {
                    rl_me_oil_card.setDescription(oilCards.size() + "");
                } else {
                    rl_me_oil_card.setDescription("0");
                }
                break;
            case CHECK_DRIVER_EBANKWALLET:
                // Boolean.valueOf(String) is true only for the text "true", ignoring case, so any
                // other data, null included, counts as no wallet and leads to the add prompt.
                boolean bankFlag = Boolean.valueOf(response.getData());
                if (bankFlag) {//已绑定了钱包可以跳转
                    startActivity(ECardEditActivity.class);
                } else {//没有绑定钱包则提示去绑定
                    jumpToECard();
                }
                break;
        }
    }

    /**
     * 得到到账和未到账的费用
     */
    private void getTotalMoney() {
        // Only myuser is checked, since onStart calls this after setting userInfo.
        if (myuser == null) {
            return;
        }
        // Reads the id from userInfo instead of the vhcId field; right after onStart both hold the
        // same value.
        getFreightMoneyInfo(userInfo.getVhcId(), new RequestCallback());
    }

    /**
     * 得到总的费用
     */
    public void getFreightMoneyInfo(int vhcId, CommCallBack<Map<String, Object>> requestCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("vhcId", vhcId);
        // The reply goes to whichever callback the caller passes in, so other callers can reuse
        // the request.
        HttpServices.execute(getActivity(), requestCallback, HttpClient.getService(ApiService.class).getVhcIncome(map));
    }

    /**
     * 处理收入情况 总收入=到账+未到账
     */
    public void handlerMsg(String data) {
        // Empty or null data shows a read-failure toast and leaves the amount text unchanged.
        if (TextUtils.isEmpty(data)) {
            showToastShort("读取数据失败");
        } else {
            VhcIncome vhcIncomeInfo = GsonUtils.fromJson(data, VhcIncome.class);
            if (vhcIncomeInfo != null) {
                //计算总的
                double totalMoney = vhcIncomeInfo.getPaid() + vhcIncomeInfo.getUnpaid();
                // The sum is rounded half-up to two decimals and turned back into a double, e.g.
                // paid 100.125 plus unpaid 20 gives 120.125, which shows as "120.13元". A whole sum
                // such as 50 shows as "50.0元", because the double drops the second zero.
                BigDecimal decimalPrice = new BigDecimal(totalMoney);
                double price = decimalPrice.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                tv_money.setText(String.valueOf(price) + "元");
            }
        }
    }

    private void getAllMsgHttp() {
        // Needs both myuser and the cached user, because the request carries the vehicle id and
        // the user id.
        if (myuser == null || userInfo == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("vhcId", userInfo.getVhcId());
        map.put("userId", userInfo.getUserId());
        // ConnectServer handles the reply: a success goes through doCallMyMsg, and a failure
        // redraws the header from the existing cache.
        HttpServices.execute(getActivity(), new ConnectServer(), HttpClient.getService(ApiService.class).getVhcInfo(map));
    }

    /**
     * 设置自身的信息 未认证、已认证
     */
    private void setMyMsg() {
        // The name comes from the driver record held by myuser, so a missing driver record shows
        // the login prompt even when userInfo is set.
        if (myuser == null || myuser.getcDriver() == null) {
            tv_myname.setText("请登录");
            return;
        }
        // The car label is the short name and a colon, then the plate, e.g. "A:B"; with no short
        // name only the plate shows, and a null plate shows as empty.
        String shortName = "";
        if (!TextUtils.isEmpty(userInfo.getMt_name())) {
            shortName = userInfo.getMt_name() + ":";
        }
        tv_myname.setText(TextUtils.isEmpty(myuser.getcDriver().getDriverName()) ? "无昵称" : myuser.getcDriver().getDriverName());
        tv_car_no.setText(shortName + (userInfo.getPlate() == null ? "" : userInfo.getPlate()));
        tv_gradename.setText(TextUtils.isEmpty(userInfo.getGradeName()) ? "" : userInfo.getGradeName());
        if (userInfo.getGradeIcon() != null) {
            // The grade icon loads only when its path is non-null; the path is appended to a fixed
            // file-storage base.
            Glide.with(this)
                    .load("https://files.example/wlhyapi/:7788/filestorage/" + userInfo.getGradeIcon())
                    .into(iv_gradeicon);
        }
        // A null work state is written back into the cached object as the off-duty value, so later
        // reads see it too.
        if (userInfo.getType() == null) {
            userInfo.setType("下班");
        }
        // Any state other than off-duty counts as on duty, so the row offers to clock out; text
        // and icon change together.
        if (!userInfo.getType().equals("下班")) {//不等于下班则为正在上班中
            rl_me_clockin.setText("我要下班");
            rl_me_clockin.setImageDrawable(getResources().getDrawable(R.drawable.my_clock_in));
        } else {
            rl_me_clockin.setText("我要上班");
            rl_me_clockin.setImageDrawable(getResources().getDrawable(R.drawable.my_clock_out));
        }

        // Statuses 2 and 5 show the verified badge; 1, 4 and any other value show the unverified
        // one.
        switch (userInfo.getStatus()) {
            case 1://未认证
                iv_attestation.setImageResource(R.drawable.unauthorized);
                break;
            case 2: //已认证
                iv_attestation.setImageResource(R.drawable.authentication);
                break;
            case 4:
                iv_attestation.setImageResource(R.drawable.unauthorized);
                break;
            case 5://已认证
                iv_attestation.setImageResource(R.drawable.authentication);
                break;
            default:
                iv_attestation.setImageResource(R.drawable.unauthorized);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped before any other check.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Only the vehicle row puts anything into this bundle.
        Bundle bundle = new Bundle();
        // Without cached user info onStart shows the login prompt, and the rows that read
        // userInfo cannot open.
        if (myuser == null || userInfo == null) {
            needLogin();
            return;
        }
        switch (v.getId()) {
            case R.id.iv_go_set:
                /**设置*/
                startActivity(SettingActivity.class);
                break;
            case R.id.rl_me_driver:
                /**我的车辆*/
                bundle.putInt("status", 1);
                // MyCarActivity gets status 1 in the bundle.
                startActivity(MyCarActivity.class, bundle);
                break;
            case R.id.rl_me_driver_city:
                /**承运城市*/
                startActivity(DriverCityActivity.class);
                break;
            case R.id.rl_me_message:
                /**我的消息*/
                startActivity(ListMsgActivity.class);
                break;
            case R.id.tv_myname:
                break;
            case R.id.rl_me_certifyId:
                /**我的证件*/
                startActivity(CertifyIdActivity.class);
                break;
            case R.id.rl_me_oil_card:
                /**我的油卡*/
                startActivity(MyOilCardListActivity.class);
                break;
            case R.id.rl_me_order:
                /**我的订单*/
                startActivity(OrderTranListActivity.class);
                break;
            case R.id.rl_me_clockin:
                /**上下班*/
                startActivity(ClockInActivity.class);
                break;
            // The income, trailer and card rows need a bound vehicle; a zero id shows the
            // bind-vehicle toast instead.
            case R.id.ll_income:
                /**收入*/
                if (userInfo.getVhcId() != 0) {
                    startActivity(FreightActivity.class);
                } else {
                    showToastShort("请绑定车辆信息");
                }
                break;
            case R.id.rl_me_others:
                /**[其他] 我的小票包*/
                startActivity(MyCarnetListActivity.class);
                break;
            case R.id.rl_me_kpi:
                /**我的kpi考核*/
                startActivity(VhcCreditActivity.class);
                break;
            case R.id.rl_trailer:
                if (userInfo.getVhcId() != 0) {
                    startActivity(TrailerActivity.class);
                } else {
                    showToastShort("请绑定车辆信息");
                }
                break;
            // The card row does not open a screen directly: it asks the server whether the driver
            // has a wallet, and handlerMsg then opens the edit screen or the add prompt.
            case R.id.rl_me_ecard:

                if (userInfo.getVhcId() != 0) {
                    checkDriverEbankWallet();
                } else {
                    showToastShort("请绑定车辆信息");
                }
                break;
        }
    }

    /**
     * 校验是否绑定了电子钱包
     */
    private void checkDriverEbankWallet() {
        // The check is keyed by the driverId set in onStart, not by the vehicle.
        HashMap<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put("driverId", driverId);
        HttpServices.execute(getActivity(), new RequestCountCallBack(CHECK_DRIVER_EBANKWALLET), HttpClient.getService(ApiService.class).checkDriverEbankWallet(objectHashMap));
    }

    private void jumpToECard() {
        String eCardName;
        // The dialog wording follows the same bank type flag as the row label set in initData.
        if (kvUser.getEBankType()) {//电子钱包
            eCardName = "电子钱包";
        } else {
            eCardName = "银行卡";
        }
        CustomDialog1 dialog1 = new CustomDialog1(getActivity());
        // The left button only closes the dialog; the right one closes it and opens the add screen
        // with ecard_type 1.
        dialog1.showDialog("温馨提示", "您还未添加" + eCardName + "，请先添加", "再想想", "添加" + eCardName,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        /**到添加银行卡跳转*/
                        Bundle dataBundle = new Bundle();
                        dataBundle.putInt("ecard_type", 1);
                        startActivity(ECardActivity.class, dataBundle);
                    }
                });
    }

    /**
     * Reply handler for the vehicle-info request from getAllMsgHttp; onStart and onCompleted do
     * nothing.
     */
    private class ConnectServer implements CommCallBack<Map<String, Object>> {
        @Override
        public void onStart() {
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onNext(Map<String, Object> result) {
            BaseResponse response = new BaseResponse(result);
            // A failed reply still redraws the header from the cached userInfo.
            if (response.success) {
                doCallMyMsg(response);
            } else {
                setMyMsg();
            }
        }
    }


    /**
     * 用接口返回的信息更新缓存的用户信息并刷新界面
     *
     * @param response
     */
    private void doCallMyMsg(BaseResponse response) {
        // Login fields are carried over from the current cache into the fresh record before it
        // replaces the cache.
        UserInfo infos = response.getObj(UserInfo.class);
        infos.setMobile(userInfo.getDriver_mobile());
        infos.setName(userInfo.getName());
        infos.setPassword(userInfo.getPassword());
        infos.setMobile(userInfo.getMobile());
        // msgTj is set true only when both the real name and the ID number are non-empty;
        // otherwise it keeps whatever the parsed record holds.
        if (!TextUtil.isEmpty(infos.getRealName()) && !TextUtil.isEmpty(infos.getIdcardNo())) {
            infos.setMsgTj(true);
        }
        //缓存当前登录用户的信息
        MyUserManager.getInstance(act).setUserInfo(infos);
        // Re-read from myuser instead of keeping infos, so the field follows whatever myuser
        // returns after the save.
        userInfo = myuser.getUserInfo();
        //重新设置cDriver缓存
        myuser.setcDriver();
        // setMyMsg runs last because it reads both userInfo and the rebuilt driver record.
        setMyMsg();
    }

    /**
     * Income reply handler; only a successful reply reaches handlerMsg(String), so a failed
     * request leaves the amount unchanged and shows no failure toast.
     */
    class RequestCallback implements CommCallBack<Map<String, Object>> {
        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onNext(Map<String, Object> stringObjectMap) {
            BaseResponse response = new BaseResponse(stringObjectMap);
            if (response.success) {
                handlerMsg(response.getData());
            }
        }
    }

    /**
     * Shared reply handler; the code given to its constructor tells handlerMsg which request the
     * reply belongs to, and failed replies are ignored.
     */
    class RequestCountCallBack implements CommCallBack<Map<String, Object>> {
        private int requestCountType; //0:银行卡数量回调  1:油卡数量回调  2:校验电子钱包回调

        public RequestCountCallBack(int requestCountType) {
            this.requestCountType = requestCountType;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onNext(Map<String, Object> stringObjectMap) {
            BaseResponse response = new BaseResponse(stringObjectMap);
            if (response.success) {
                handlerMsg(response, requestCountType);
            }
        }
    }
}
