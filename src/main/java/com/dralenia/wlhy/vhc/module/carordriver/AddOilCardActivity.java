package com.dralenia.wlhy.vhc.module.carordriver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.base.ScreenCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加油卡（短信验证 vhc_fuelCard_bind 之后进入）
 */
public class AddOilCardActivity extends BaseActivity {
    private EditText et_oil_card_no;

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.btn_add_oil_card:
                String no = et_oil_card_no.getText().toString().trim();
                if (TextUtils.isEmpty(no)) {
                    showToastShort("请输入油卡卡号");
                    return;
                }
                saveOilCard(no);
                break;
            default:
                break;
        }
    }

    private void saveOilCard(String no) {
        Map<String, Object> param = new HashMap<>();
        param.put("vhcId", myuser.getUserInfo().getVhcId());
        param.put("userId", myuser.getUserInfo().getUserId());
        param.put("no", no);
        HttpServices.execute(this, new ScreenCallBack(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                showToastShort("添加成功");
                iActManage.finishActivity(AddOilCardActivity.this);
            }
        }, HttpClient.getService(ApiService.class).saveOilCardNew(param));
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_oil_card);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("添加油卡");
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        et_oil_card_no = (EditText) findViewById(R.id.et_oil_card_no);
        findViewById(R.id.btn_add_oil_card).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }
}
