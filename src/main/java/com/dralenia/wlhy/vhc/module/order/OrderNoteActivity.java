/*
 * Shows an order's number, notice and remark, each passed as an extra and placed after a fixed
 * label; initUI looks up the three views and initData fills them.
 */
package com.dralenia.wlhy.vhc.module.order;

import android.os.Bundle;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;

/**
 * 运单须知：显示运单详情传来的运单号、须知与备注
 */
public class OrderNoteActivity extends TitleActivity {
    private TextView tv_order_no, tv_order_notice, tv_order_remark;

    @Override
    protected String getTitleText() {
        return "运单须知";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_note;
    }

    @Override
    public void initUI() {
        super.initUI();
        tv_order_no = findViewById(R.id.tv_order_no);
        tv_order_notice = findViewById(R.id.tv_order_notice);
        tv_order_remark = findViewById(R.id.tv_order_remark);
    }

    @Override
    public void initData() {
        Bundle extras = getIntent().getExtras();
        // With no extras an empty Bundle is used, so every field falls back to an empty string
        // after its label.
        if (extras == null) {
            extras = new Bundle();
        }
        tv_order_no.setText("运单号：" + extras.getString("order_no", ""));
        tv_order_notice.setText("运单须知：" + extras.getString("order_notice", ""));
        tv_order_remark.setText("备注：" + extras.getString("order_remark", ""));
    }
}
