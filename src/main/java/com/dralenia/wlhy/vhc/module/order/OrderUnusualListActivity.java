package com.dralenia.wlhy.vhc.module.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;

/**
 * 异常信息：没有取异常记录的接口，只显示传来的运单
 */
public class OrderUnusualListActivity extends BaseActivity {

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_unusual_list);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("异常信息");
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        String orderid = getIntent().getStringExtra("orderid");
        ((TextView) findViewById(R.id.tv_order_id)).setText("运单ID：" + (orderid == null ? "" : orderid));
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
