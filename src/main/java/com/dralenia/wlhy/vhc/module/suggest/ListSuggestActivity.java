/*
 * Shows a paged list of consultation and suggestion records for the current user and vehicle, with
 * pull-down refresh and pull-up or "more" loading. Each load goes through getData(boolean), which
 * sets the row offset pageNum and calls research() to send a listSuggest query. The ConnectServer
 * callback then replaces or appends rows through getData(long, List), and stopLoad refreshes the
 * adapter, the scroll position and the empty view. The fields pageNum, isUp, lastNum and is_get
 * are shared across these steps, and is_get keeps gestures from starting overlapping loads. The
 * activity also fetches an enum dictionary to fill a selection dialog, and rows and the title-bar
 * button open FeedBackActivity.
 */
package com.dralenia.wlhy.vhc.module.suggest;

import android.content.Context;
import android.content.Intent;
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
import com.dralenia.wlhy.vhc.entity.SuggestInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 咨询建议列表
 *
 */
public class ListSuggestActivity extends BaseActivity {

    /**
     * The adapter is built on this list, so the adapter must be notified after every change to it
     * (stopLoad does this).
     */
    private ArrayList<SuggestInfo> arrays_from = new ArrayList<SuggestInfo>();
    private PullToRefreshListView lv_list;
    /**
     * A row offset sent as "start", not a page index. It moves in steps of pageSize: 0, 10, 20 and
     * so on.
     */
    private int pageNum = 0;
    private int pageSize = 10;
    /**
     * List size before the last append. It marks the first new row so stopLoad can scroll to it.
     */
    private int lastNum;
    private boolean isUp;// 是否是向上滑动,否则就是下滑
    private MsgAdapter adapter;
    /**
     * Set to true when a GetDataTask starts and cleared in stopLoad. While it is true, the pull
     * and "more" listeners start no new task.
     */
    private boolean is_get;
    private ButtonDialog bt_type;
    private LinearLayout ll_search;
    private Button btn_research;
    private ScrollView ll_search_more;
    private LinearLayout ll_message_no;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list_suggest);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.consult_suggest));
        this.findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        // 初始化扩展
        TextView tv_title_bar_save = (TextView) findViewById(R.id.tv_title_bar_save);
        // This save slot in the title bar acts as a "new" button, which onClick routes to
        // FeedBackActivity.
        tv_title_bar_save.setText("新建");
        tv_title_bar_save.setVisibility(View.VISIBLE);
        tv_title_bar_save.setOnClickListener(this);
        lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);
        ll_message_no = (LinearLayout) findViewById(R.id.ll_message_no);
        // The list stays hidden until rows arrive; getData and setShow make it visible.
        lv_list.setVisibility(View.GONE);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_search.setOnClickListener(this);
        ll_search_more = (ScrollView) findViewById(R.id.ll_search_more);
        btn_research = (Button) findViewById(R.id.btn_research);
        btn_research.setOnClickListener(this);

        bt_type = (ButtonDialog) findViewById(R.id.bt_type);
        // Its entries are filled later, asynchronously, by getType.
        bt_type.setTitle("请选择流水单类型");
    }

    @Override
    public void initData() {
        // This also creates the adapter, which stopLoad uses when a response arrives.
        initIndicator();
        // Hidden again in ConnectServer.onCompleted, or in research() when there is no network.
        popDialog.show(ListSuggestActivity.this, 1);
        getType();//枚举初始化
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible, including on return from FeedBackActivity,
        // so the list reloads from offset 0.
        getData(false);
    }

    private void initIndicator() {
        ILoadingLayout startLabels = lv_list.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.research_goods_pull_down));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));// 刷新时
        startLabels.setReleaseLabel(getString(R.string.research_goods_pull_release));// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.research_goods_pull_up));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));// 刷新时
        endLabels.setReleaseLabel(getString(R.string.research_goods_pull_release_more));// 上拉达到一定距离时，显示的提示

        // A pull down passes false, which resets to offset 0. A pull up passes true, which
        // advances to the next offset.
        lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!is_get)
                    new GetDataTask().execute(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!is_get)
                    new GetDataTask().execute(true);
            }

        });
        // The "more" trigger loads the next offset, the same as a pull up.
        lv_list.setOnPMoreListener(new PullToRefreshListView.PMoreListener() {

            @Override
            public void onMoreListener() {
                if (!is_get)
                    new GetDataTask().execute(true);
            }
        });

        adapter = new MsgAdapter(this, arrays_from);
        lv_list.setAdapter(adapter);
    }

    private void research() {
        // Without a network, stopLoad(false) still ends the refresh animation and clears is_get,
        // so a later pull can retry.
        if (DeviceUtils.checkNetworkConnection(this) == 0) {
            popDialog.hide();
            stopLoad(false);
            showToastLong(getString(R.string.net_timeout_error));
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> q = new HashMap<String, Object>();
        Map<String, Object> conditions = new HashMap<String, Object>();
        // The filter limits rows to the logged-in user and vehicle, with mode equal to 1.
        conditions.put("user__id__eq", myuser.getUserInfo().getUserId());
        conditions.put("mode__eq", 1);
        conditions.put("vhc__id__eq", myuser.getUserInfo().getVhcId());
        q.put("q", conditions);
        q.put("start", pageNum);
        q.put("limit", pageSize);
        // The conditions are nested under "q" and sent as a JSON string, for example
        // {"q":{"user__id__eq":…,"mode__eq":1,"vhc__id__eq":…},"start":10,"limit":10}.
        params.put("q", GsonUtils.toJson(q));

        // The callback keeps the offset used by this request, so the response is handled for that
        // offset even if pageNum changes before it arrives.
        HttpServices.execute(this, new ConnectServer(pageNum), HttpClient.getService(ApiService.class).listSuggest(params));
    }

    @Override
    public void onClick(View v) {
        // Taps in quick succession are ignored.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(ListSuggestActivity.this);
                break;
            case R.id.tv_title_bar_save: {
                startActivity(FeedBackActivity.class);
            }
            break;
            case R.id.ll_search:
                ll_search_more.setVisibility(View.VISIBLE);
                ll_search.setVisibility(View.GONE);
                break;
            case R.id.btn_research:
                // Resetting to offset 0 makes the response replace the list. Then the search panel
                // collapses back to its entry row.
                pageNum = 0;
                research();
                ll_search_more.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);
                break;
        }
    }

    private class ConnectServer implements CommCallBack<Map<String, Object>> {

        /**
         * The offset this response belongs to, which shadows the activity's field.
         */
        int pageNum = 0;

        private ConnectServer(int pageNum) {
            super();
            this.pageNum = pageNum;
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onNext(Map<String, Object> result) {
            BaseResponse response = new BaseResponse(result);
            if (response.success) {
                List<SuggestInfo> arrays = response.getObjList(SuggestInfo.class);
                if (arrays != null && arrays.size() > 0) {
                    // Offset 0 replaces the list. Any other offset appends, because getData(long,
                    // List) clears only on 0; for example, offset 10 passes 11 and keeps the
                    // existing rows.
                    if (pageNum == 0) {
                        getData(0, arrays);
                    } else {
                        getData(pageNum + 1, arrays);
                    }
                    stopLoad(true);
                } else {
                    // An empty first page clears old rows, and stopLoad(false) then shows the
                    // empty view because the size is 0. An empty later page keeps the rows already
                    // shown.
                    if (pageNum == 0) {
                        arrays_from.clear();
                        showToastShort("暂无数据");
                    } else {
                        showToastShort("没有更多了");
                    }
                    stopLoad(false);
                }

            } else {
                // On failure the list is left unchanged and the server message is shown.
                stopLoad(false);
                showToastShort(response.msg);
            }

        }

    }

    /**
     * For example, with pageNum at 0, true moves it to 10 and requests the second batch, while
     * false resets it to 0. isUp is recorded for stopLoad's scroll decision.
     */
    private void getData(boolean isUp) {
        this.isUp = isUp;
        if (isUp) {
            pageNum = pageNum + pageSize;
            research();
        } else {
            pageNum = 0;
            research();
        }
    }

    /**
     * Only the value 0 clears the list. lastNum is taken before appending; with 10 rows shown and
     * 10 more added, lastNum is 10, the index of the first new row.
     */
    private void getData(long last_fetch_id, List<SuggestInfo> arrays) {
        if (last_fetch_id == 0) {
            arrays_from.clear();
        }
        lastNum = arrays_from.size();
        arrays_from.addAll(arrays);
        lv_list.setVisibility(View.VISIBLE);
    }

    /**
     * Every load path ends here. It finishes the refresh indicator, updates the empty view and
     * clears is_get. The adapter is notified only when rows were added.
     */
    private void stopLoad(boolean haveData) {
        if (haveData) {
            adapter.notifyDataSetChanged();
            // After a pull up that added rows, row lastNum is placed 350 px below the top of the
            // list, so the user sees where the new rows begin.
            if (isUp && lastNum != arrays_from.size()) {
                lv_list.getRefreshableView().setSelectionFromTop(lastNum, 350);
            }
        }
        lv_list.onRefreshComplete();
        setShow(arrays_from.size());
        is_get = false;
    }

    private void setShow(int size) {
        if (size > 0) {
            lv_list.setVisibility(View.VISIBLE);
            ll_message_no.setVisibility(View.GONE);
        } else {
            lv_list.setVisibility(View.GONE);
            ll_message_no.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waits 200 ms on a background thread, then runs getData on the UI thread in onPostExecute
     * with the direction flag it was given.
     */
    private class GetDataTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Set before the delay, so gestures made during the wait are ignored.
            is_get = true;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean isUp) {
            getData(isUp);
        }
    }

    /**
     * Binds each record's time, user, content and status. The status text is colored by value.
     */
    class MsgAdapter extends GenericityMuAdapter<SuggestInfo> {
        List<SuggestInfo> mdata;

        public MsgAdapter(Context context, List<SuggestInfo> data) {
            super(context, data);
            this.mdata = data;
        }

        @Override
        public View getListItemView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_list_suggest, null);
            }
            TextView tv_status = ViewHolder.get(convertView, R.id.tv_status);
            TextView tv_createTime = ViewHolder.get(convertView, R.id.tv_createTime);
            TextView tv_user = ViewHolder.get(convertView, R.id.tv_user);
            TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
            View line_bottom = ViewHolder.get(convertView, R.id.line_bottom);
            SuggestInfo data = mData.get(position);
            tv_createTime.setText(data.getCreate_time());
            tv_user.setText(data.getUser());
            tv_content.setText(data.getContent());
            tv_status.setText(data.getStatus());
            // Statuses other than the three listed keep color 0.
            int color = 0;
            if (data.getStatus().equals("新建")) {
                color = getResources().getColor(R.color.state_orange);
            } else if (data.getStatus().equals("已处理")) {
                color = getResources().getColor(R.color.state_green);
            } else if (data.getStatus().equals("不处理")) {
                color = getResources().getColor(R.color.state_red);
            }
            tv_status.setTextColor(color);
            // The divider is hidden on the last row only.
            if (position == mData.size() - 1) {
                line_bottom.setVisibility(View.GONE);
            } else {
                line_bottom.setVisibility(View.VISIBLE);
            }
            // The record id is stored as the view id so the click listener can read it from v and
            // pass it as "suggest_id".
            convertView.setId(data.getId());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    Intent intent = new Intent(mContext, FeedBackActivity.class);
                    intent.putExtra("suggest_id", v.getId());
                    mContext.startActivity(intent);
                }
            });
            return convertView;
        }

    }

    /**
     * 枚举
     */
    private void getType() {
        // Requests the enum class "VhcBillStatusE". The result fills the bt_type dialog, and
        // nothing happens on failure or empty data.
        Map<String, Object> params = new HashMap<>();
        params.put("cls", "VhcBillStatusE");
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(Map<String, Object> result) {
                BaseResponse response = new BaseResponse(result);
                if (response.success && !TextUtils.isEmpty(response.data)) {
                    List<Dict> dicts = GsonUtils.fromJsonList(response.data, Dict.class);
                    if (dicts != null && dicts.size() > 0) {
                        bt_type.setData(getDictData(dicts));
                    }
                }
            }

            @Override
            public void onCompleted() {
            }
        }, HttpClient.getService(ApiService.class).findEnum(params));
    }

    /**
     * Builds one single-entry map per dict, keyed by its value as a string; for example, value 2
     * with name N gives {"2": N}. The order of the dicts is kept.
     */
    private List<HashMap<String, String>> getDictData(List<Dict> dicts) {
        List<HashMap<String, String>> list = new ArrayList<>();
        for (Dict dict : dicts) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(dict.getValue() + "", dict.getName());
            list.add(hashMap);
        }
        return list;
    }

}
