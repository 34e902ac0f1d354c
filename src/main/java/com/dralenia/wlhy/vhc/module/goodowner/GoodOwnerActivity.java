/*
 * Shows a shipper's name and rating. It extends BaseActivity directly, so it sets its own layout
 * and wires the title bar's cancel icon itself. initData requests getShipperInfo with the
 * shipper_id extra and fills the name and a RatingBar from the reply.
 */
package com.dralenia.wlhy.vhc.module.goodowner;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.base.ScreenCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.OrderInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 货主信息：按所带的 shipper_id 取货主名称和评分
 */
public class GoodOwnerActivity extends BaseActivity {

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_good_owner);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("货主信息");
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        Map<String, Object> map = new HashMap<>();
        // A missing shipper_id extra is sent as 0.
        map.put("shipperId", getIntent().getIntExtra("shipper_id", 0));
        HttpServices.execute(this, new ScreenCallBack(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                // The reply is read as OrderInfo.GoodOwner, and its rate goes straight to
                // setRating, so the bar's own star count and step size decide how it is drawn.
                OrderInfo.GoodOwner owner = response.getObj(OrderInfo.GoodOwner.class);
                ((TextView) findViewById(R.id.tv_goodowner_name)).setText(owner.getShipperName());
                ((RatingBar) findViewById(R.id.rtb_tv_goodowner_lv)).setRating(owner.getRate());
            }

            @Override
            protected void onRefused(BaseResponse response) {
                showToastLong(response.msg);
            }
        }, HttpClient.getService(ApiService.class).getShipperInfo(map));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            // The cancel icon is the only click handled; it closes the screen through the activity
            // manager.
            iActManage.finishActivity(this);
        }
    }
}
