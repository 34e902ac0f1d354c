/*
 * Hosts the order tabs: it creates a new OrderFragment in the fl_order container on initUI and
 * adds no data loading or click handling of its own.
 */
package com.dralenia.wlhy.vhc.module.order;

import android.os.Bundle;
import android.view.View;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.fragment.OrderFragment;

/**
 * 我的订单：放运单页签 OrderFragment
 */
public class OrderTranListActivity extends BaseActivity {

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_tran_list);
    }

    @Override
    public void initUI() {
        // replace rather than add, so the container holds only this one fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_order, new OrderFragment()).commit();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
