/*
 * Shows the waybill id passed in the "orderid" extra under the 异常信息 title, and nothing else.
 */
package com.dralenia.wlhy.vhc.module.order;

import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;

/**
 * 异常信息：没有取异常记录的接口，只显示传来的运单
 */
public class OrderUnusualListActivity extends TitleActivity {

    @Override
    protected String getTitleText() {
        return "异常信息";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_unusual_list;
    }

    @Override
    public void initData() {
        // A missing extra prints an empty id instead of the text "null".
        String orderid = getIntent().getStringExtra("orderid");
        ((TextView) findViewById(R.id.tv_order_id)).setText("运单ID：" + (orderid == null ? "" : orderid));
    }
}
