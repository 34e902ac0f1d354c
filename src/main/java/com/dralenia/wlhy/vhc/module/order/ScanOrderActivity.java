/*
 * Shows an order looked up by the number passed in the intent, lets the driver set pickup and
 * unload times, and accepts the order in two server steps. initData starts the detail request and
 * a location client side by side. Every response goes through a ConnectServer tagged with a
 * CallBackType value, and doSucess or doFail branch on that tag. A fetched order fills omsOrder,
 * which initOrder renders. btn_ok runs acceptOrder; its returned id feeds makeDealDzOrder, whose
 * id opens OrderTranActivity. The two time fields are kept one travel time apart by handleTime,
 * and the coordinates sent on accept are whatever the location listener last stored.
 */
package com.dralenia.wlhy.vhc.module.order;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.widget.dialog.MapChooseDialog;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.OmsOrder;
import com.dralenia.wlhy.vhc.module.goodowner.GoodOwnerActivity;
import com.dralenia.wlhy.vhc.timeselector.TimeSelector;
import com.dralenia.wlhy.vhc.utils.Permission;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanOrderActivity extends BaseActivity {

    /**
     * Tags given to ConnectServer so one callback class can serve all three requests; each value
     * must stay distinct for the switches in doSucess and doFail to pick the right branch.
     */
    private interface CallBackType {
        int CALL_BACK_GET = 0;
        int CALL_BACK_ACCEPT = 1;
        int CALL_BACK_MAKEDEAL = 2;
    }

    /**
     * Read from the intent extra "order_no", sent as "no" in the detail request and shown in
     * tv_no.
     */
    private String order_no = "";
    private TextView tv_shipper_name;
    private TextView tv_start_time;
    private TextView tv_mileage;
    private TextView tv_end_time;
    private TextView tv_end_address;
    private TextView tv_unitPrice;
    private TextView tv_singleWeight;
    private TextView tv_no;
    private TextView tv_title_bar_title;
    private Button btn_ok;
    private LinearLayout view_goods;
    private RelativeLayout rl_bottom;
    TimeSelector timeSelector;
    /**
     * Minute precision, used for display, for parsing the time fields and for the times sent on
     * accept, so seconds are dropped whenever a time is formatted.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private TextView tv_from_address;
    /**
     * Replaced by the parsed response on a successful fetch; initOrder and the shipper click read
     * its nested order, so they rely on that fetch having succeeded first.
     */
    private OmsOrder omsOrder = new OmsOrder();
    public LocationClient mLocationClient;
    private MyLocationListener myLocationListener;
    /**
     * Longitude and latitude stay 0.0 until MyLocationListener stores a fix, and acceptOrder sends
     * whatever they hold at that moment.
     */
    private double longitude;
    private double latitude;
    /**
     * Becomes true once the driver picks a time in the selector; checkTime then rejects a past
     * start instead of silently resetting it to now.
     */
    private boolean isOperate;
    /**
     * Which field the selector last opened for: 0 for pickup, 1 for unload.
     */
    private int type;
    private MapChooseDialog mapChooseDialog;

    @Override
    public void createActivity(Bundle paramBundle) {
        setContentView(R.layout.activity_scan_order);
    }

    @Override
    public void initUI() {
        tv_shipper_name = (TextView) findViewById(R.id.tv_shipper_name);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_from_address = (TextView) findViewById(R.id.tv_from_address);
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_end_address = (TextView) findViewById(R.id.tv_end_address);
        tv_singleWeight = (TextView) findViewById(R.id.tv_singleWeight);
        tv_unitPrice = (TextView) findViewById(R.id.tv_unitPrice);
        tv_no = (TextView) findViewById(R.id.tv_no);
        view_goods = (LinearLayout) findViewById(R.id.view_goods);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.view_goodowner).setOnClickListener(this);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText("订单详情");
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void initData() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // getOrder runs before the location client starts; the two proceed independently, and a
        // failed fetch leaves the page without details.
        order_no = getIntent().getExtras().getString("order_no");
        getOrder();
        mapChooseDialog = new MapChooseDialog(this);
        getLocationInfo();
    }

    private void getOrder() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("no", order_no);
        HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_GET),
                HttpClient.getService(ApiService.class).loadOmsOrderDetail(map));
    }

    /**
     * Runs only after a successful fetch. The pickup time defaults to the current minute and the
     * unload time is derived from it; both fields get an edit icon and become clickable.
     */
    private void initOrder() {
        OmsOrder.Order order = omsOrder.getOrder();
        addressMsg(order);
        tv_no.setText(order_no);
        tv_shipper_name.setText(order.getShipper().getName());
        String start = format.format(new Date());
        tv_start_time.setText(start);
        handleTime(start, 0);
        Drawable dra = getResources().getDrawable(R.drawable.edit);
        // setCompoundDrawables draws at the drawable's own bounds, so 45x45 is set first; the same
        // instance is shared by both time fields.
        dra.setBounds(0, 0, 45, 45);
        tv_start_time.setCompoundDrawables(null, null, dra, null);
        tv_start_time.setCompoundDrawablePadding(10);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setCompoundDrawables(null, null, dra, null);
        tv_end_time.setCompoundDrawablePadding(10);
        tv_end_time.setOnClickListener(this);
        String mileage = omsOrder.getOrder().getMileage();
        // An empty mileage shows as "0公里".
        tv_mileage.setText((TextUtils.isEmpty(mileage) ? 0 : mileage) + "公里");
        tv_singleWeight.setText(omsOrder.getSingleWeight() + "吨");
        tv_unitPrice.setText(omsOrder.getUnitPrice() + "元");
        List<OmsOrder.Goods> goods = omsOrder.getGoods();
        LayoutInflater inflate = getLayoutInflater();
        // The goods section becomes visible only when at least one goods entry exists; each entry
        // adds one inflated row with name, unit worth, and total and remaining weight.
        for (OmsOrder.Goods g : goods) {
            view_goods.setVisibility(View.VISIBLE);
            View v = inflate.inflate(R.layout.omsorder_goods_item, null);
            TextView tv_goods_name = (TextView) v.findViewById(R.id.tv_goods_name);
            TextView tv_unitWorth = (TextView) v.findViewById(R.id.tv_unitWorth);
            TextView tv_goods_detail = (TextView) v.findViewById(R.id.tv_goods_detail);
            tv_goods_name.setText(g.getGoods_name());
            tv_unitWorth.setText(g.getUnitWorth() + "元");
            tv_goods_detail.setText(g.getGoods_name() + " 总共" + g.getWeight() + "吨，剩余" + g.getWeightValid() + "吨");
            view_goods.addView(v);
        }
    }

    /**
     * Each address is shown as region plus address. It becomes clickable with a map icon only when
     * its gpsX is nonzero, and the "x,y" tag it then gets is what onClick passes to the map
     * dialog.
     */
    private void addressMsg(OmsOrder.Order order) {
        OmsOrder.Address loadAddress = order.getLoadAddr();
        Drawable dra = getResources().getDrawable(R.drawable.location_click);
        tv_from_address.setText(loadAddress.getRegion() + loadAddress.getAddress());
        if (loadAddress.getGpsX() != 0) {
            tv_from_address.setTag(loadAddress.getGpsX() + "," + loadAddress.getGpsY());
            dra.setBounds(0, 0, 60, 60);
            tv_from_address.setCompoundDrawables(null, null, dra, null);
            tv_from_address.setOnClickListener(this);
        }
        OmsOrder.Address unloadAddress = order.getUnloadAddr();
        tv_end_address.setText(unloadAddress.getRegion() + unloadAddress.getAddress());
        if (unloadAddress.getGpsX() != 0) {
            tv_end_address.setTag(unloadAddress.getGpsX() + "," + unloadAddress.getGpsY());
            dra.setBounds(0, 0, 60, 60);
            tv_end_address.setCompoundDrawables(null, null, dra, null);
            tv_end_address.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtils reports as too fast are dropped for every view, including the
        // time and map fields.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.btn_ok:
                acceptOrder();
                break;
            case R.id.tv_end_time:
                type = 1;
                timeShow(tv_end_time, type);
                break;
            case R.id.tv_start_time:
                type = 0;
                timeShow(tv_start_time, type);
                break;
            case R.id.tv_from_address:
            case R.id.tv_end_address:
                // Both address fields get this listener only in addressMsg, together with their
                // coordinate tag, so the tag is set whenever this branch runs.
                mapChooseDialog.show((String) v.getTag());
                break;
            case R.id.view_goodowner:
                Bundle bundle = new Bundle();
                bundle.putInt("shipper_id", omsOrder.getOrder().getShipper().getId());
                startActivity(GoodOwnerActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Parses the field's current text so the selector opens there; if parsing fails, dateOld keeps
     * the current time.
     */
    private void timeShow(final TextView view, final int type) {
        Date dateOld = new Date();
        try {
            dateOld = format.parse(view.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String date = format.format(dateOld);
        // The selector opens on the time now shown in the field (on now while the field holds no
        // time), and its upper bound is the fixed string passed here.
        timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                view.setText(time);
                // Marks the time as chosen by the driver, which changes how checkTime treats a
                // past pickup time.
                isOperate = true;
                handleTime(time, type);
            }
        }, date, "2050-1-1 24:00");
        String title = (type == 0) ? "请选择提货时间" : "请选择卸货时间";
        timeSelector.setTitle(title);
        timeSelector.setIsLoop(true);
        timeSelector.show();
    }

    /**
     * Moves the other field by the order's one-way time in hours. type 0 takes a pickup time and
     * writes pickup plus travel into the unload field; type 1 takes an unload time and writes
     * unload minus travel into the pickup field. For example, a pickup of 08:30 with 2.5 hours
     * gives 9,000,000 ms and an unload of 11:00. A one-way time of 0 leaves the other field
     * unchanged.
     */
    private void handleTime(String time, int type) {
        Date dateOld = null;
        try {
            dateOld = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        double travelHours = omsOrder.getOneWayTime();
        if (omsOrder.getOneWayTime() == 0) {
            return;
        }
        if (type == 0) {
            long millis = dateOld.getTime();
            // longValue drops any fractional millisecond of the product.
            long travelMillis = new Double(travelHours * 60 * 60 * 1000).longValue();
            millis = millis + travelMillis;
            String newDate = format.format(new Date(millis));
            tv_end_time.setText(newDate);
        } else {
            long millis = dateOld.getTime();
            long travelMillis = new Double(travelHours * 60 * 60 * 1000).longValue();
            millis = millis - travelMillis;
            String newDate = format.format(new Date(millis));
            tv_start_time.setText(newDate);
        }
    }

    /**
     * Sends the bulk id, the user's vehicle id, the last stored coordinates, and both time fields
     * exactly as displayed.
     */
    private void acceptOrder() {
        if (!checkTime()) {
            showToastLong("提货时间不能早于当前时间");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("bulk", omsOrder.getBulk().getId());
        map.put("vhc", myuser.getUserInfo().getVhcId());
        map.put("gpsx", longitude);
        map.put("gpsy", latitude);
        map.put("deliTime", tv_start_time.getText().toString());
        map.put("arriTime", tv_end_time.getText().toString());
        HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_ACCEPT),
                HttpClient.getService(ApiService.class).acceptDzOrderForApp(map));
    }

    /**
     * A pickup time at or after now passes. A past pickup time that the driver never chose is
     * reset to the current minute, with the unload time recomputed, and then passes. One the
     * driver did choose fails. Because now keeps its seconds, a chosen pickup in the current
     * minute fails: 08:45 parsed at 08:45:20 is 08:45:00, which is earlier.
     */
    private boolean checkTime() {
        Date now = new Date();
        Date date = null;
        try {
            date = format.parse(tv_start_time.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date.getTime() >= now.getTime()) {
            return true;
        } else {
            if (!isOperate) {
                String start = format.format(new Date());
                tv_start_time.setText(start);
                handleTime(start, 0);
                return true;
            } else {
                return false;
            }

        }
    }

    /**
     * Second accept step, run with the id the accept request returned.
     */
    private void makeDealDzOrder(int orderid) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", orderid);
        HttpServices.execute(this, new ConnectServer(CallBackType.CALL_BACK_MAKEDEAL),
                HttpClient.getService(ApiService.class).makeDealDzOrder(map));
    }

    /**
     * One instance per request. It shows the progress dialog on start, hides it on completion, and
     * routes each result by its success flag together with the stored call_type.
     */
    private class ConnectServer implements CommCallBack<Map<String, Object>> {
        int call_type = 0;

        ConnectServer(int type) {
            call_type = type;
        }

        @Override
        public void onStart() {
            popDialog.show(ScanOrderActivity.this, 1);
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> result) {
            BaseResponse response = new BaseResponse(result);
            if (response.success) {
                doSucess(call_type, response);
            } else {
                doFail(call_type, response);
            }
        }
    }

    /**
     * A fetch parses the data into omsOrder and renders it. An accept chains to makeDealDzOrder. A
     * deal shows a toast and a confirm dialog whose button opens OrderTranActivity with the new id
     * and closes this page.
     */
    private void doSucess(int type, BaseResponse response) {
        switch (type) {
            case CallBackType.CALL_BACK_GET:
                omsOrder = GsonUtils.fromJson(response.getData(), OmsOrder.class);
                initOrder();
                break;
            case CallBackType.CALL_BACK_ACCEPT:
                // The id text goes through parseDouble before intValue, so both "123" and "123.0"
                // give 123.
                int orderId = Double.valueOf(Double.parseDouble(response.data)).intValue();
                makeDealDzOrder(orderId);
                break;
            case CallBackType.CALL_BACK_MAKEDEAL:
                final int tdOrderId = Double.valueOf(Double.parseDouble(response.data)).intValue();
                showToastLong("接单成功");
                showTiShiDialog(1, "提示", "接单成功，点击确认将跳转到运作单详情", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bu = new Bundle();
                        bu.putString("orderid", tdOrderId + "");
                        startActivity(OrderTranActivity.class, bu);
                        iActManage.finishActivity(ScanOrderActivity.this);
                    }
                }, "确认");
                break;
        }
    }

    /**
     * For a failed fetch, the server message is shown only when the code is 1002; any other
     * failure shows the generic order_get_failed string. The two accept steps show the server
     * message whenever a response exists.
     */
    private void doFail(int type, BaseResponse response) {
        switch (type) {
            case CallBackType.CALL_BACK_GET:
                if (response != null && response.getCode() == 1002) {
                    showToastShort(response.msg);
                } else {
                    showToastShort(getString(R.string.order_get_failed));
                }
                break;
            case CallBackType.CALL_BACK_ACCEPT:
                if (response != null) {
                    showToastShort(response.msg);
                }
                break;
            case CallBackType.CALL_BACK_MAKEDEAL:
                if (response != null) {
                    showToastShort(response.msg);
                }
                break;
        }
    }

    /**
     * 获取定位信息
     */
    public void getLocationInfo() {
        // The client is always created, but it starts only when the permission check passes;
        // otherwise longitude and latitude stay 0.0.
        mLocationClient = new LocationClient(this);
        myLocationListener = new MyLocationListener();
        if (Permission.checkPermisssion(this, this, 1110, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)) {
            try {
                if (mLocationClient != null) {
                    start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * initLocation applies the options and registers the listener on each call; start is skipped
     * if the client is already running.
     */
    private void start() {
        initLocation();
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        if (myLocationListener != null)
            mLocationClient.registerLocationListener(myLocationListener);
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs only while the client is still started; after the listener stops it on a
        // fix, this block is skipped.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.unRegisterLocationListener(myLocationListener);
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) return;
            // Fixes with a type from 162 to 167 are ignored; the client keeps running on its 5000
            // ms interval, so another fix follows.
            if (location.getLocType() >= 162 && location.getLocType() <= 167) {
                return;
            }
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            // Stops after the first accepted fix, so the stored coordinates are not refreshed for
            // the rest of the page's life.
            mLocationClient.stop();
        }

    }

}
