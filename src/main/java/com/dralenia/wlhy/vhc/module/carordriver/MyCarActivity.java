package com.dralenia.wlhy.vhc.module.carordriver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的车辆：当前运行车辆与其司机
 */
public class MyCarActivity extends BaseActivity {
    private TextView tv_my_car_plate;
    private TextView tv_my_car_driver;

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_car);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("我的车辆");
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        tv_my_car_plate = (TextView) findViewById(R.id.tv_my_car_plate);
        tv_my_car_driver = (TextView) findViewById(R.id.tv_my_car_driver);
    }

    @Override
    public void initData() {
        Map<String, Object> params = new HashMap<>();
        params.put("vhcId", myuser.getUserInfo().getVhcId());
        params.put("userId", myuser.getUserInfo().getUserId());
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(MyCarActivity.this);
            }

            @Override
            public void onNext(Map<String, Object> res) {
                BaseResponse ret = new BaseResponse(res);
                if (ret.success) {
                    UserInfo info = ret.getObj(UserInfo.class);
                    tv_my_car_plate.setText(info.getPlate());
                    tv_my_car_driver.setText(TextUtils.isEmpty(info.getDriver_name()) ? "" : info.getDriver_name() + "  " + info.getDriver_mobile());
                } else {
                    showToastLong(ret.msg);
                }
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }
        }, HttpClient.getService(ApiService.class).getVhcInfo(params));
    }
}
