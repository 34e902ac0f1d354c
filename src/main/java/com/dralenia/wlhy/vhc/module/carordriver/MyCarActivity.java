/*
 * Lists the user's vehicles from listMyVhc, adding one inflated row per UserInfo to a
 * LinearLayout. Each row, and each switchable run label, carries its UserInfo as a tag, and
 * onContentClick reads that tag back. A row tap opens ModCarCardsActivity for that vehicle, while
 * a run-label tap calls changeRunVhc. After the server confirms the switch, the new user info,
 * vehicle id and plate are saved locally, every activity is finished and HomeActivity starts
 * fresh.
 */
package com.dralenia.wlhy.vhc.module.carordriver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.HomeActivity;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;
import com.dralenia.wlhy.vhc.base.ScreenCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的车辆：司机所驾驶的各车辆（车牌与司机）。点一行打开该车的证件；“设为运行车辆”把该车换为运行车辆，
 * 本地保存的车辆随之更换，首页与订单页按它重建
 */
public class MyCarActivity extends TitleActivity {
    private LinearLayout ll_my_car;

    @Override
    protected void onContentClick(View v) {
        if (v.getId() == R.id.tv_my_car_run) {
            changeRunVhc((UserInfo) v.getTag());
        } else if (v.getId() == R.id.ll_my_car_row) {
            Bundle bundle = new Bundle();
            bundle.putString("vhcid", ((UserInfo) v.getTag()).getVhcId() + "");
            // jump_to_cert false opens the vehicle on the basic-info tab rather than the photo
            // tab.
            bundle.putBoolean("jump_to_cert", false);
            startActivity(ModCarCardsActivity.class, bundle);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_car;
    }

    @Override
    protected String getTitleText() {
        return "我的车辆";
    }

    @Override
    public void initUI() {
        super.initUI();
        ll_my_car = (LinearLayout) findViewById(R.id.ll_my_car);
    }

    @Override
    public void initData() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", myuser.getUserInfo().getUserId());
        HttpServices.execute(this, new ScreenCallBack(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                // Rows are appended in the order the server returns them; an empty list leaves the
                // container empty.
                for (UserInfo info : response.getObjList(UserInfo.class)) {
                    addRow(info);
                }
            }

            @Override
            protected void onRefused(BaseResponse response) {
                showToastLong(response.msg);
            }
        }, HttpClient.getService(ApiService.class).listMyVhc(params));
    }

    private void addRow(UserInfo info) {
        View row = View.inflate(this, R.layout.item_my_car, null);
        ((TextView) row.findViewById(R.id.tv_my_car_plate)).setText(info.getPlate());
        ((TextView) row.findViewById(R.id.tv_my_car_driver)).setText(TextUtils.isEmpty(info.getDriver_name()) ? "" : info.getDriver_name() + "  " + info.getDriver_mobile());
        TextView run = (TextView) row.findViewById(R.id.tv_my_car_run);
        // The current running vehicle gets a fixed label with no tag or listener, so it cannot be
        // switched to itself; every other vehicle's label becomes a switch button.
        if (info.getVhcId() == myuser.getUserInfo().getVhcId()) {
            run.setText("当前运行车辆");
        } else {
            run.setTag(info);
            run.setOnClickListener(this);
        }
        row.setTag(info);
        row.setOnClickListener(this);
        ll_my_car.addView(row);
    }

    /** 服务器与本地的运行车辆都换为该车，再重建首页 */
    private void changeRunVhc(UserInfo car) {
        Map<String, Object> params = new HashMap<>();
        params.put("vhcId", car.getVhcId());
        HttpServices.execute(this, new ScreenCallBack(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                UserInfo info = response.getObj(UserInfo.class);
                MyUserManager.getInstance(MyCarActivity.this).setUserInfo(info);
                // The local key store gets the new vehicle id and plate as well, so screens that
                // read kvUser match the user info just saved.
                kvUser.setVhcId(info.getVhcId());
                kvUser.saveCarNo(info.getPlate());
                // Finishing every activity before starting HomeActivity means no screen built for
                // the old vehicle stays on the back stack.
                iActManage.finishAll();
                startActivity(HomeActivity.class);
            }

            @Override
            protected void onRefused(BaseResponse response) {
                showToastLong(response.msg);
            }
        }, HttpClient.getService(ApiService.class).changeRunVhc(params));
    }
}
