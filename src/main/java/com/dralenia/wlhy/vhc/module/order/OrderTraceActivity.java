/*
 * Shows one order's details and its recorded GPS track, both as markers joined by a dotted line on
 * a Baidu map and as a pull-to-refresh list, with a two-segment tab to switch between them.
 * Loading starts with an order-summary request keyed by the order number. When it succeeds, the
 * header fields and the time range are filled in, and the route request is sent at once; that
 * request reads those time fields, the order id and the ticked GPS source types. Both requests
 * share one callback class tagged with a request code, so handlerMsg can route each reply. The
 * routes list is shared by the list adapter and the map drawing, so it is refilled in place rather
 * than replaced.
 */
package com.dralenia.wlhy.vhc.module.order;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.base.GenericityMuAdapter;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.ViewHolder;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.ILoadingLayout;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshListView;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.OrderRoute;
import com.dralenia.wlhy.vhc.entity.OrderTrace;
import com.dralenia.wlhy.vhc.timeselector.TimeSelector;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderTraceActivity extends BaseActivity {

    MapView bmapView;
    LinearLayout contain_routelist;
    private Button bt_search;
    private TextView tv_start_time, tv_end_time, tv_no, tv_status, tv_arriRegion, tv_deliRegion, tv_plate, tv_driverName, tv_mobile;
    private CheckBox cb1, cb2, cb3;
    /**
     * orderId goes into the route query and orderNo into the summary query; initData sets both
     * from the intent extras when any are present.
     */
    String orderId, orderNo;
    private SegmentTabLayout tabLayout;
    private BaiduMap mBaiduMap;
    /**
     * Tab position 0 is the map and position 1 is the list, matching the visibility switch in
     * onTabSelect.
     */
    private String[] tab_names = {"轨迹地图", "轨迹列表"};
    private TraceAdapter adapter;
    /**
     * The TraceAdapter holds this same list instance, so it must only be cleared and refilled,
     * never reassigned, or the list view would stop seeing updates.
     */
    List<OrderRoute> routes = new ArrayList<>();
    /**
     * The pattern is 16 characters long, which is why setOrdersimpleData cuts the server times to
     * their first 16 characters before showing them.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * 0 means the start-time field and 1 means the end-time field; onClick sets it before the
     * picker opens.
     */
    private int type;
    /**
     * Holds the ticked GPS source codes "1", "2" and "3"; findOrderRoute joins them into the
     * gps_type parameter.
     */
    List<String> gpsTypesValue = new ArrayList<>();
    /**
     * Stays null until the summary reply arrives; showTrace checks for null before drawing the
     * load and unload points.
     */
    OrderTrace orderTrace;
    TimeSelector timeSelector;
    /**
     * Request codes passed to RequestCallBack and compared in handlerMsg to tell the two replies
     * apart.
     */
    private final int GETORDERSIMPLE = 1;
    private final int FINDORDERROUTE = 2;
    private ImageView tv_title_bar_cancel;
    private TextView tv_title_bar_title;
    private PullToRefreshListView lv_list;
    private FrameLayout fl_empty;

    @Override
    public void onClick(View v) {
        // 快速点击返回
        if (ClickUtils.isFastClick()) return;
        // The fast-click guard above drops repeated taps, so a quick double tap cannot send two
        // route searches or open two pickers.
        switch (v.getId()) {
            case R.id.bt_search:
                findOrderRoute();
                break;
            case R.id.tv_start_time:
                type = 0;
                timeShow(tv_start_time, type);
                break;
            case R.id.tv_end_time:
                type = 1;
                timeShow(tv_end_time, type);
                break;
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
        }
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_trace);
    }

    @Override
    public void initUI() {
        tabLayout = (SegmentTabLayout) findViewById(R.id.tabLayout);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        tv_title_bar_title.setText(getString(R.string.order_trace));
        tv_title_bar_cancel.setOnClickListener(this);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_no = (TextView) findViewById(R.id.tv_no);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_arriRegion = (TextView) findViewById(R.id.tv_arriRegion);
        tv_deliRegion = (TextView) findViewById(R.id.tv_deliRegion);
        tv_plate = (TextView) findViewById(R.id.tv_plate);
        tv_driverName = (TextView) findViewById(R.id.tv_driverName);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_start_time.setOnClickListener(this);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_end_time.setOnClickListener(this);
        // contain_routelist and bmapView are the two panes the tab toggles; only one is visible at
        // a time.
        contain_routelist = (LinearLayout) findViewById(R.id.contain_routelist);
        bmapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = bmapView.getMap();
        lv_list = (PullToRefreshListView)findViewById(R.id.lv_list);
        fl_empty = (FrameLayout) findViewById(R.id.fl_empty);

        /*设置模式*/
        tabLayout.setTabData(tab_names);
        //搜索
        bt_search = (Button) findViewById(R.id.bt_search);
        bt_search.setOnClickListener(this);
        /*选择过滤方式*/
        cb1 = (CheckBox) findViewById(R.id.cb_l);
        cb2 = (CheckBox) findViewById(R.id.cb_2);
        cb3 = (CheckBox) findViewById(R.id.cb_3);

        // This must run after lv_list is found, because it creates the adapter that handlerMsg
        // later notifies.
        initIndicator();

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The map is hidden with GONE rather than destroyed, so its overlays and camera
                // position survive a switch to the list and back.
                if (position == 0) {
                    bmapView.setVisibility(View.VISIBLE);
                    contain_routelist.setVisibility(View.GONE);
                } else {
                    bmapView.setVisibility(View.GONE);
                    contain_routelist.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // add does not check for an existing entry, and remove(Object) drops only the
                // first match, so each code stays single only while check and uncheck events
                // alternate.
                if (isChecked) {
                    gpsTypesValue.add("1");
                } else {
                    gpsTypesValue.remove("1");
                }
            }
        });
        cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    gpsTypesValue.add("2");
                } else {
                    gpsTypesValue.remove("2");
                }
            }
        });
        cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    gpsTypesValue.add("3");
                } else {
                    gpsTypesValue.remove("3");
                }
            }
        });
    }

    @Override
    public void initData() {
        //获取传递的参数
        Bundle b = getIntent().getExtras();
        //测试数据
        orderNo = "Y201030985553";
        orderId = "1654";
        // Values from the extras replace the defaults; a missing key makes getString return null,
        // which then goes into the request as is.
        if (b != null) {
            orderId = b.getString("orderid");
            orderNo = b.getString("order_no");
        }
        //默认都显示
        gpsTypesValue.add("1");
        gpsTypesValue.add("2");
        gpsTypesValue.add("3");
        //获取订单信息
        getOrderSimple();
    }

    /**
     * The reply is handled under GETORDERSIMPLE, which also starts the route query, so calling
     * this alone loads the whole screen.
     */
    private void getOrderSimple() {
        Map<String, Object> params = new HashMap<>();
        params.put("no", orderNo);
        HttpServices.execute(this, new OrderTraceActivity.RequestCallBack(GETORDERSIMPLE), HttpClient.getService(ApiService.class)
                .getOrderSimple(params));
    }

    private void findOrderRoute() {

        Map<String, Object> body = new HashMap<String, Object>();
        String gpsType ="";
        // Each code is followed by a comma, so ["1","2","3"] becomes "1,2,3," and an empty
        // selection sends an empty string.
        for (int i = 0; i < gpsTypesValue.size(); i++) {
            String value = gpsTypesValue.get(i);
            gpsType = gpsType + value+",";
        }
        // The times are sent exactly as shown in the two text views, in the yyyy-MM-dd HH:mm form,
        // and the order id is sent as a string.
        Map p = new HashMap();
        p.put("orderId", orderId);
        p.put("beginTime", tv_start_time.getText().toString());
        p.put("endTime", tv_end_time.getText().toString());
        p.put("gps_type", gpsType);
        body.put("q", p);

        Map<String, Object> params = new HashMap<>();
        // The server gets a single qParams field holding JSON shaped as {"q":{orderId, beginTime,
        // endTime, gps_type}}.
        params.put("qParams", GsonUtils.toJson(body));
        HttpServices.execute(this, new OrderTraceActivity.RequestCallBack(FINDORDERROUTE), HttpClient.getService(ApiService.class)
                .findOrderRoute(params));
    }

    public void handlerMsg(BaseResponse response, int what) {
        switch (what) {
            case GETORDERSIMPLE:
                // An empty data payload skips both the header update and the route query, so the
                // screen stays blank without an error message.
                if (!TextUtils.isEmpty(response.getData())) {
                    orderTrace = GsonUtils.fromJson(response.getData(), OrderTrace.class);
                    setOrdersimpleData();
                    //立即查询轨迹
                    findOrderRoute();
                }
                break;
            case FINDORDERROUTE:
                //数据源
                List<OrderRoute> list = response.getObjList(OrderRoute.class);
                // Clearing first means a successful query that returns no points also removes old
                // points from the list and the map.
                routes.clear();
                if (list != null) routes.addAll(list);
                // Switches between the list and the empty-state frame; a count of 0 shows the
                // empty view.
                setShow(routes.size());
                adapter.notifyDataSetChanged();
                //初始化地图
                showTrace();
                break;
        }
    }

    /**
     * Draws the order's load and unload places as two markers joined by a dotted line, then
     * centres the map between them.
     */
    private void showTraceTx(OrderTrace.Addrs addr) {
        /*初始化地图*/
        OrderTrace.Addrs.Address loadAddr = addr.getLoadAddr();
        OrderTrace.Addrs.Address unloadAddr = addr.getUnloadAddr();

        List<OverlayOptions> options = new ArrayList<>();
        List<LatLng> points = new ArrayList<>();

        //起始点
        BitmapDescriptor icon_start = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_arri);
        // LatLng takes latitude first, so gpsY is used as latitude and gpsX as longitude.
        LatLng llA = new LatLng(loadAddr.getGpsY(), loadAddr.getGpsX());
        OverlayOptions ooA = new MarkerOptions().position(llA).icon(icon_start).draggable(true).flat(true).alpha(0.5f);
        options.add(ooA);
        points.add(llA);
        //终点
        BitmapDescriptor icon_end = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_deli);
        LatLng llend = new LatLng(unloadAddr.getGpsY(), unloadAddr.getGpsX());
        OverlayOptions ooend = new MarkerOptions().position(llend).icon(icon_end).zIndex(5);
        options.add(ooend);
        points.add(llend);
        //添加起始点
        mBaiduMap.addOverlays(options);
        //绘制路线
        OverlayOptions line = new PolylineOptions().width(10).color(getResources().getColor(R.color.color_3199F0)).points(points).dottedLine(true);
        mBaiduMap.addOverlay(line);
        //中间点
        LatLng llm = new LatLng((loadAddr.getGpsY() + unloadAddr.getGpsY()) / 2, (loadAddr.getGpsX() + unloadAddr.getGpsX()) / 2);
        MapStatus mapStatus = new MapStatus.Builder().target(llm).zoom(9f).build();
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mBaiduMap.setMapStatus(statusUpdate);
    }

    /**
     * Redraws everything from scratch on each route reply: the order endpoints first, then one
     * marker per route point in list order, and a dotted line through them.
     */
    private void showTrace() {

        //清除所有
        mBaiduMap.clear();
        //重新展示起始点
        if (orderTrace != null && orderTrace.getAddrs() != null) {
            showTraceTx(orderTrace.getAddrs());
        }

        //没有轨迹
        if (routes == null || routes.size() == 0) {
            return;
        }

        List<LatLng> points = new ArrayList<>();
        List<OverlayOptions> options = new ArrayList<>();
        for (int i = 0; i <= routes.size() - 1; i++) {
            OrderRoute route = routes.get(i);
            BitmapDescriptor icon = null;
            // The i == 0 test comes first, so a track with a single point gets only the start
            // icon; with three points the icons are start, marker and end.
            if (i == 0) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start);
            } else if (i == routes.size() - 1) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_end);
            } else {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_marker);
            }
            LatLng ll = new LatLng(route.getGpsY(), route.getGpsX());
            OverlayOptions point = new MarkerOptions().position(ll).icon(icon).zIndex(5);
            options.add(point);
            points.add(ll);
        }
        mBaiduMap.addOverlays(options);
        OverlayOptions lines = new PolylineOptions().width(10).color(getResources().getColor(R.color.color_3199F0)).points(points).dottedLine(true);
        mBaiduMap.addOverlay(lines);

    }

    /**
     * 显示订单相关信息
     */
    private void setOrdersimpleData() {
        tv_no.setText(orderTrace.getNo());
        tv_status.setText(orderTrace.getStatus());
        tv_arriRegion.setText(orderTrace.getArriRegion());
        tv_deliRegion.setText(orderTrace.getDeliRegion());
        tv_plate.setText(orderTrace.getPlate());
        tv_driverName.setText(orderTrace.getDriverName());
        tv_mobile.setText(orderTrace.getMobile());
        // The server times are cut to their first 16 characters, exactly the length of yyyy-MM-dd
        // HH:mm, so the route query and the picker can parse them with format.
        tv_start_time.setText((orderTrace.getBeginTime()).substring(0, 16));
        tv_end_time.setText((orderTrace.getEndTime()).substring(0, 16));
    }

    /**
     * 管理刷新
     */
    private void initIndicator() {
        // true/false selects the labels of the pull-down header and false/true those of the
        // pull-up footer.
        ILoadingLayout startLabels = lv_list.getLoadingLayoutProxy(true, false);// 初始化刷新
        startLabels.setPullLabel(getString(R.string.research_goods_pull_down));// 顶部下拉显示的文字提示
        startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));// 刷新时显示的文字提示
        startLabels.setReleaseLabel(getString(R.string.research_goods_pull_release));// 松开时显示的文字提示

        // 尾部刷新布局的文字提示
        ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.research_goods_pull_up));// 底部加载时显示的提示
        endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
        endLabels.setReleaseLabel(getString(R.string.research_goods_pull_release_more));
        // Passing the routes field links the adapter to the list that handlerMsg refills.
        adapter = new TraceAdapter(this, routes);
        lv_list.setAdapter(adapter);
    }

    /**
     * 适配器
     */
    class TraceAdapter extends GenericityMuAdapter<OrderRoute> {
        /**
         * The same reference as the activity's routes, so getListItemView always reads the current
         * data.
         */
        List<OrderRoute> mdata;

        public TraceAdapter(Context con, List<OrderRoute> mList) {
            super(con, mList);
            this.mdata = mList;
        }

        @Override
        public View getListItemView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and ViewHolder.get looks up the child views on each call,
            // so every field is set again for each position.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_list_route, null);
            }
            TextView tv_address = ViewHolder.get(convertView, R.id.tv_address);
            TextView tv_gps_time = ViewHolder.get(convertView, R.id.tv_gps_time);
            TextView tv_source = ViewHolder.get(convertView, R.id.tv_source);
            OrderRoute route = mdata.get(position);
            tv_address.setText(route.getAddress());
            tv_gps_time.setText(route.getGpsTime());
            tv_source.setText(route.getSource());
            return convertView;
        }

    }

    /**
     * 时间选择器
     *
     * @param v
     * @param type
     */
    private void timeShow(final TextView v, final int type) {
        // If the field text cannot be parsed, date remains the current time, so the picker opens
        // at now.
        Date date = new Date();
        try {
            date = format.parse(v.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String currentTime = format.format(date);
        // The picker starts at the time currently shown and ends at a fixed upper bound, so times
        // before the current value cannot be picked from this dialog.
        timeSelector = new TimeSelector(OrderTraceActivity.this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String timeStr) {
                v.setText(timeStr);
                handleTime(timeStr, type);
            }
        }, currentTime, "2050-1-1 24:00");
        String title = "请选择开始时间";
        // type 0 gets the start-time title and any other value gets the end-time title.
        if (type == 0) {
            title = "请选择开始时间";
        } else {
            title = "请选择结束时间";
        }
        timeSelector.setTitle(title);
        timeSelector.setIsLoop(true);
        timeSelector.show();
    }

    /**
     * 时间处理
     *
     * @param timeStr
     * @param type
     */
    private void handleTime(String timeStr, int type) {
        // Round-trips the picked string through format to rewrite it in the yyyy-MM-dd HH:mm form;
        // if parsing fails, the raw string is kept.
        try {
            Date parse = format.parse(timeStr);
            timeStr = format.format(parse);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This writes the field chosen by type, so the value shown is the normalised one even
        // though handle already set the raw text.
        if (type == 0) tv_start_time.setText(timeStr);
        else {
            tv_end_time.setText(timeStr);
        }
    }

    /**
     * 加载处理结果 回调
     */
    class RequestCallBack implements CommCallBack<Map<String, Object>> {

        /**
         * One of GETORDERSIMPLE or FINDORDERROUTE, passed back to handlerMsg to choose how the
         * reply is handled.
         */
        private int requestType;

        public RequestCallBack(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onStart() {
            // onStart shows the loading dialog and onCompleted hides it, so each request shows the
            // dialog for its whole duration.
            popDialog.show(OrderTraceActivity.this, 1);
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> stringObjectMap) {
            BaseResponse response = new BaseResponse(stringObjectMap);
            // Only a successful reply reaches handlerMsg; otherwise the server message is shown as
            // a toast and the screen is left unchanged.
            if (response.success) {
                handlerMsg(response, requestType);
            } else {
                showToastLong(response.msg);
            }
        }
    }

    private void setShow(int size) {
        if (size > 0) {
            lv_list.setVisibility(View.VISIBLE);
            fl_empty.setVisibility(View.GONE);
        } else {
            lv_list.setVisibility(View.GONE);
            fl_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView is told about each lifecycle change of the activity so it can pause, resume
        // and release map rendering along with it.
        bmapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bmapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bmapView.onDestroy();
    }
}
