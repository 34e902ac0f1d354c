/*
 * Shows a read-only summary of the RunOrderDetail passed in the "order" extra: number, route,
 * goods, weight, volume and formatted pay, plus a change-status line when the order has a change
 * record.
 */
package com.dralenia.wlhy.vhc.module.order;

import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;
import com.dralenia.wlhy.vhc.common.util.StringUtils;
import com.dralenia.wlhy.vhc.entity.RunOrderDetail;

/**
 * 修改运单：没有修改运单的接口，只显示运单详情传来的运单（extra "order"）
 */
public class OrderTranModActivity extends TitleActivity {

    @Override
    protected String getTitleText() {
        return "修改运单";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_tran_mod;
    }

    @Override
    public void initData() {
        RunOrderDetail order = (RunOrderDetail) getIntent().getSerializableExtra("order");
        // Without the extra, the text view keeps its layout content.
        if (order == null) {
            return;
        }
        String text = "运单号：" + order.getValue(order.getNo())
                + "\n线路：" + order.getValue(order.getFromcity()) + " → " + order.getValue(order.getTocity())
                + "\n货物：" + order.getValue(order.getGoodsDes())
                + "\n重量：" + order.getValue(order.getWeight())
                + "\n体积：" + order.getValue(order.getVolume())
                + "\n" + StringUtils.formatPriceAnd(order.getRealPay());
        // Only a positive change id adds the change-status line.
        if (order.getChg_id() > 0) {
            text += "\n变更状态：" + order.getValue(order.getChg_status_name());
        }
        ((TextView) findViewById(R.id.tv_order)).setText(text);
    }
}
