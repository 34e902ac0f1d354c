/*
 * Searches the current user's orders by waybill number within one tab. initData takes the tab
 * position from the "status" extra and labels it; the search button calls research. Position 0
 * queries getPushOrderList and fills an OrderListAdapter of PushOrder, and any other position
 * queries getLateOrder with that status and fills a LateOrderListAdapter of LateOrder. The list's
 * item click opens OrderTranActivity with the tapped LateOrder.
 */
package com.dralenia.wlhy.vhc.module.order;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;
import com.dralenia.wlhy.vhc.base.ScreenCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.LateOrder;
import com.dralenia.wlhy.vhc.entity.PushOrder;
import com.dralenia.wlhy.vhc.module.adapter.LateOrderListAdapter;
import com.dralenia.wlhy.vhc.module.adapter.OrderListAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索运单：按输入的运单号（no）用页签自己的列表接口查（待接单 getPushOrderList，其余 getLateOrder），
 * 一行按该页签的方式打开
 */
public class ResearchOrderActivity extends TitleActivity {
    /** 与 OrderFragment 的页签同序，status 为位置 */
    private String[] tab_names = {"待接单", "运作单", "完成单", "失败单"};
    /**
     * Sent as rows; only the first page is requested, since no id is passed for paging.
     */
    private int pageSize = 20;
    private int status;
    private EditText edt_order_no;
    private ListView lv_order;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_research_order;
    }

    @Override
    protected String getTitleText() {
        return "搜索运单";
    }

    @Override
    public void initUI() {
        super.initUI();
        findViewById(R.id.btn_research).setOnClickListener(this);
        edt_order_no = findViewById(R.id.edt_order_no);
        lv_order = findViewById(R.id.lv_order);
        // 运作单、完成单的行与其页签一样打开运输详情；待接单的行由 OrderListAdapter 自己打开
        lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps that come too close together, so one tap cannot open the detail
                // twice.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                Bundle bundle = new Bundle();
                // Same key that FinishOrderFragment uses when it opens OrderTranActivity.
                bundle.putSerializable(LateOrder.class.getSimpleName(), (LateOrder) parent.getItemAtPosition(position));
                startActivity(OrderTranActivity.class, bundle);
            }
        });
    }

    @Override
    public void initData() {
        // Defaults to 1 (运作单) when the extra is absent.
        status = getIntent().getIntExtra("status", 1);
        // Out-of-range values fall back to the number itself; for example, 7 shows "运单类型：7".
        String name = status >= 0 && status < tab_names.length ? tab_names[status] : String.valueOf(status);
        ((TextView) findViewById(R.id.tv_status)).setText("运单类型：" + name);
    }

    private void research() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", myuser.getUserInfo().getUserId());
        map.put("vhcId", myuser.getUserInfo().getVhcId());
        map.put("rows", pageSize);
        // The number is trimmed; an empty field is still sent as an empty no.
        map.put("no", edt_order_no.getText().toString().trim());
        // The 待接单 query is sent without a status; every other tab passes its position, and that
        // also chooses getLateOrder below.
        if (status != 0) {
            map.put("status", status);
        }
        ApiService api = HttpClient.getService(ApiService.class);
        HttpServices.execute(this, new ScreenCallBack(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                // The empty view is attached only once a result arrives, so it does not show
                // before the first search.
                lv_order.setEmptyView(findViewById(R.id.tv_empty));
                if (status == 0) {
                    // Each search builds a new adapter, replacing the previous results rather than
                    // appending to them.
                    lv_order.setAdapter(new OrderListAdapter(ResearchOrderActivity.this,
                            GsonUtils.fromJsonList(response.getData(), PushOrder.class), 0));
                } else {
                    lv_order.setAdapter(new LateOrderListAdapter(ResearchOrderActivity.this,
                            GsonUtils.fromJsonList(response.getData(), LateOrder.class)));
                }
            }

            @Override
            protected void onRefused(BaseResponse response) {
                // A refused response shows the server message.
                showToastLong(response.msg);
            }
        }, status == 0 ? api.getPushOrderList(map) : api.getLateOrder(map));
    }

    @Override
    protected void onContentClick(View v) {
        switch (v.getId()) {
            case R.id.btn_research:
                research();
                break;
        }
    }
}
