/*
 * Fail-order tab: reuses the finish-order list with status 3, which also turns on the adapter's
 * flag. Tapping a row opens OrderActivity by id, marked as coming from ORDER_MISS, with the
 * order's own status.
 */
package com.dralenia.wlhy.vhc.module.order.fragment;

import android.os.Bundle;

import com.dralenia.wlhy.vhc.entity.LateOrder;
import com.dralenia.wlhy.vhc.module.order.OrderActivity;

/**
 * 失败单：getLateOrder 的 status 为页签位置（3），一行以漏单来源打开运单（OrderActivity 按 getFailOrderDetail 取数据）。
 */
public class FailOrderFragment extends FinishOrderFragment {

    @Override
    protected int getStatus() {
        return 3;
    }

    @Override
    protected void openOrder(LateOrder order) {
        Bundle bundle = new Bundle();
        bundle.putString("orderid", order.getId());
        // Sends the row's status as an int together with its id; the LateOrder itself is not
        // passed.
        bundle.putInt("orderfrom", OrderActivity.ComeFrom.ORDER_MISS);
        bundle.putInt("status", order.getStatus());
        startActivity(OrderActivity.class, bundle);
    }
}
