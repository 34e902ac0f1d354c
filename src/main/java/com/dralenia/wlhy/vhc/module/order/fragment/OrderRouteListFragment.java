/*
 * Shows the track points of one order as a paged list fetched from findOrderRoute by order id,
 * time range and gps_type. The filter values and the starting list come from the fragment
 * arguments, and that same list backs TraceAdapter, so each page is cleared or appended into it in
 * place. Pull gestures and the more trigger go through GetDataTask, which pauses briefly and then
 * calls getData(boolean) to move pageNum; research sends the query with a ConnectServer that
 * remembers the offset. A response is merged by getData(long, List), then stopLoad redraws,
 * scrolls to the first new row, switches between list and empty frame and clears is_get.
 */
package com.dralenia.wlhy.vhc.module.order.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseFragment;
import com.dralenia.wlhy.vhc.base.GenericityMuAdapter;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.ViewHolder;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.ILoadingLayout;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshBase;
import com.dralenia.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshListView;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.OrderRoute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderRouteListFragment extends BaseFragment {


    String beginTime;
    String endTime;
    int orderId;
    String gps_type;
    /**
     * Taken from the "routes" argument; getData(long, List) clears and appends to it in place, and
     * the adapter was built on this same object, so the list shows those changes while this field
     * still refers to it.
     */
    List<OrderRoute> routes;
    @Override
    public void onClick(View v) {

    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup view) {
        View mViewPage = inflater.inflate(R.layout.contain_list_order_route, view, false);
        lv_list = (PullToRefreshListView) mViewPage.findViewById(R.id.lv_list);
        fl_empty = (FrameLayout) mViewPage.findViewById(R.id.fl_empty);
        return mViewPage;
    }

    @Override
    public void initData() {


        // Shows the loading dialog before the first request; ConnectServer.onCompleted hides it.
        popDialog.show(getActivity(),1);

        // The cast is unchecked: the "routes" argument must hold a List of OrderRoute and must not
        // be null, since getData(long, List) calls clear and addAll on it.
        routes = (List<OrderRoute>) getArguments().get("routes");
        orderId = getArguments().getInt("orderid");
        beginTime = getArguments().getString("beginTime");
        endTime = getArguments().getString("endTime");
        gps_type = getArguments().getString("gps_type");
        // This builds the adapter from the routes list just read from the arguments.
        initIndicator();

        // Starts the first page directly rather than through GetDataTask, so is_get stays false
        // during this request.
        getData(false);



    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests the first page again each time the fragment starts; getData(false) resets
        // pageNum to 0, so the rows are replaced rather than appended.
        getData(false);

    }

    private FrameLayout fl_empty;
    private PullToRefreshListView lv_list;
    /**
     * Steps by pageSize (0, 10, 20, ...). The query carries it as start, with pageSize as limit,
     * and it reaches ConnectServer, where 0 means replace the rows and any other value means append.
     */
    private int pageNum = 0;
    /**
     * Sent as limit, and also the step added to pageNum on each load-more.
     */
    private int pageSize = 10;
    private TraceAdapter adapter;
    /**
     * True from GetDataTask.onPreExecute until stopLoad runs; while it is set, pull and more
     * gestures start no new task.
     */
    private boolean is_get;

    private void initIndicator() {

        ILoadingLayout startLabels = lv_list.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.research_goods_pull_down));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));// 刷新时
        startLabels.setReleaseLabel(getString(R.string.research_goods_pull_release));// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.research_goods_pull_up));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));// 刷新时
        endLabels.setReleaseLabel(getString(R.string.research_goods_pull_release_more));// 上拉达到一定距离时，显示的提示

        // Pull-down reloads from the first page and pull-up loads the next one; both go through
        // GetDataTask and are skipped while is_get is set.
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
        // The list's own more trigger behaves exactly like a pull-up.
        lv_list.setOnPMoreListener(new PullToRefreshListView.PMoreListener() {

            @Override
            public void onMoreListener() {
                if (!is_get) {
                    new GetDataTask().execute(true);
                }
            }
        });

        adapter = new TraceAdapter(getActivity(), routes);
        lv_list.setAdapter(adapter);

    }

    private void research() {
        // Request body is {"qParams": json of {"q": {orderId, beginTime, endTime, gps_type}, "start", "limit"}}.
        Map map = new HashMap();
        Map q = new HashMap();
        q.put("orderId", orderId);
        q.put("beginTime", beginTime);
        q.put("endTime", endTime);
        q.put("gps_type", gps_type);
        map.put("q", q);
        map.put("start", pageNum);
        map.put("limit", pageSize);
        Map params = new HashMap();
        params.put("qParams", GsonUtils.toJson(map));
        // ConnectServer gets the offset at send time, so the response is merged by the page it
        // asked for even if pageNum changes before it arrives.
        HttpServices.execute(getActivity(),new ConnectServer(pageNum), HttpClient.getService(ApiService.class).findOrderRoute(params));
    }

    /**
     * Handles one findOrderRoute response: a non-empty page is merged into routes and ends the
     * load with a redraw, while an empty page or a failed response ends it without one and shows a
     * toast.
     */
    private class ConnectServer implements CommCallBack<Map<String, Object>> {

        /**
         * Offset this request was sent with; 0 marks the first page.
         */
        int pageNum = 0;

        private ConnectServer(int pageNum) {
            this.pageNum = pageNum;

        }

        @Override
        public void onStart() {
        }

        @Override
        public void onNext(Map<String, Object> result) {

            BaseResponse baseResp = new BaseResponse(result);
            if (baseResp.success) {
                List<OrderRoute> list = baseResp.getObjList(OrderRoute.class);
                if (list != null && list.size() > 0) {
                    if (pageNum == 0) {
                        getData(0, list);
                    } else {
                        // Adding 1 only keeps the value above 0 so getData appends; offset 10
                        // passes 11, and the exact number is not used beyond that.
                        getData(pageNum + 1, list);
                    }
                    stopLoad(true);
                } else {
                    stopLoad(false);
                    // An empty first page reports that there are no messages, an empty later page
                    // that there is no more.
                    if (pageNum == 0)
                        showToastShort("暂无消息");
                    else
                        showToastShort("没有更多了");
                }
            } else {
                stopLoad(false);
                showToastShort(baseResp.msg);
            }
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

    }

    /**
     * Direction of the latest getData(boolean) call; stopLoad scrolls to the new rows only when it
     * was true.
     */
    private boolean isUp;

    private void getData(boolean isUp) {
        this.isUp = isUp;
        if (isUp) {
            // Moves the offset one page forward: 0 becomes 10, then 20.
            pageNum += pageSize;

            research();
        } else {
            pageNum = 0;
            research();
        }
    }

    /**
     * Merges a page into routes: a pageNum of 0 replaces all rows, any other value appends.
     * lastNum keeps the row count from before the append so stopLoad can scroll to the first new
     * row.
     */
    private void getData(long pageNum, List<OrderRoute> myList) {

        if (pageNum == 0) {
            routes.clear();
        }
        lastNum = routes.size();
        routes.addAll(myList);
        lv_list.setVisibility(View.VISIBLE);

    }

    private int lastNum;

    /**
     * Ends a load: redraws only when new rows arrived, stops the refresh animation, shows the list
     * or the empty frame, and releases is_get so gestures can start another load.
     */
    private void stopLoad(boolean isGet) {
        if (isGet) {
            adapter.notifyDataSetChanged();
            if (isUp && lastNum != routes.size()) {
                // Example: 10 rows before and 20 after puts row 10, the first appended one, 350
                // pixels below the top of the list.
                lv_list.getRefreshableView().setSelectionFromTop(lastNum, 350);
            }

        }
        lv_list.onRefreshComplete();
        setShow(routes.size());
        is_get = false;

    }

    /**
     * Exactly one of list and empty frame is visible after each call, chosen by whether any rows
     * exist.
     */
    private void setShow(int size) {
        if (size > 0) {
            lv_list.setVisibility(View.VISIBLE);
            fl_empty.setVisibility(View.GONE);
        } else {
            lv_list.setVisibility(View.GONE);
            fl_empty.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 异步获取数据
     */
    private class GetDataTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Set on the main thread at execute time, so a second pull sees it at once.
            is_get = true;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            try {
                // Waits 200 ms off the main thread, then returns the flag unchanged: true loads
                // the next page, false reloads from the first.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so getData and the request start from there.
            getData(result);
        }
    }

    /**
     * Binds each OrderRoute to an item_list_route row showing its address, creation time and
     * source.
     */
    class TraceAdapter extends GenericityMuAdapter<OrderRoute> {
        List<OrderRoute> mdata;
        public TraceAdapter(Context context, List<OrderRoute> contents) {
            super(context, contents);
            mdata = contents;
        }

        @Override
        public View getListItemView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given, otherwise inflates a new one.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_list_route, null);
            }

            TextView tv_address = ViewHolder.get(convertView, R.id.tv_address);
            TextView tv_create_time = ViewHolder.get(convertView, R.id.tv_create_time);
            TextView tv_source = ViewHolder.get(convertView, R.id.tv_source);

            // Reads from the list passed in at construction, not from the routes field.
            OrderRoute route = mdata.get(position);
            tv_address.setText(route.getAddress());
            tv_create_time.setText(route.getCreateTime());
            tv_source.setText(route.getSource());

            return convertView;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-reads all arguments on every visibility change, replacing routes with the argument
        // list; it neither rebinds the adapter nor starts a request.
        routes = (List<OrderRoute>) getArguments().get("routes");
        orderId = getArguments().getInt("orderid");
        beginTime = getArguments().getString("beginTime");
        endTime = getArguments().getString("endTime");
        gps_type = getArguments().getString("gps_type");

    }
    /**
     * Replaces the routes field only; the adapter keeps the list it was built with and no request
     * is made.
     */
    public void setRouteList( List<OrderRoute> routes) {
       this.routes=routes;
    }
}
