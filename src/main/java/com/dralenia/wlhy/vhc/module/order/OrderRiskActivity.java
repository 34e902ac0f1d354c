/*
 * Shows the risk items of one order. initData first shows the raw orderid extra, skips the request
 * when that extra is empty, and otherwise fetches the order detail. On success the label switches
 * to the order number, and the risk type names are joined with commas.
 */
package com.dralenia.wlhy.vhc.module.order;

import android.text.TextUtils;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;
import com.dralenia.wlhy.vhc.base.ScreenCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.RunOrderDetail;

import java.util.HashMap;
import java.util.Map;

/**
 * 申述风险项：显示运单（getRunOrderDetail）的风险项；没有提交申诉的接口
 */
public class OrderRiskActivity extends TitleActivity {
    private TextView tv_order_no, tv_risk;

    @Override
    protected String getTitleText() {
        return "申述风险项";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_risk;
    }

    @Override
    public void initUI() {
        super.initUI();
        tv_order_no = findViewById(R.id.tv_order_no);
        tv_risk = findViewById(R.id.tv_risk);
    }

    @Override
    public void initData() {
        String orderid = getIntent().getStringExtra("orderid");
        // The id is shown before any request, so the screen has text even when no request is made
        // or the request fails.
        tv_order_no.setText("运单ID：" + (orderid == null ? "" : orderid));
        if (TextUtils.isEmpty(orderid)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderid);
        HttpServices.execute(this, new ScreenCallBack(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                RunOrderDetail order = GsonUtils.fromJson(response.getData(), RunOrderDetail.class);
                // A body that parses to null gives a toast and leaves the id label in place.
                if (order == null) {
                    showToastShort("未找到运单");
                    return;
                }
                tv_order_no.setText("运单号：" + order.getNo());
                String risks = "";
                if (order.getRisks() != null) {
                    for (RunOrderDetail.Risk risk : order.getRisks()) {
                        // Risks with no type or an empty type name are skipped, so no empty item
                        // appears; for example, names A, null and B give A,B.
                        if (risk.getType() != null && !TextUtils.isEmpty(risk.getType().getName())) {
                            // A comma is added only when something has already been collected, so
                            // the text never starts with one.
                            risks += (risks.length() > 0 ? "," : "") + risk.getType().getName();
                        }
                    }
                }
                // With no risks at all, nothing follows the label.
                tv_risk.setText("风险项：" + risks);
            }
        }, HttpClient.getService(ApiService.class).getRunOrderDetail(params));
    }
}
