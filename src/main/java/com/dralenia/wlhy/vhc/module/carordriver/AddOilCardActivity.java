/*
 * Screen with a single field for adding a fuel card. The button handler checks the typed number
 * and, when it is not blank, posts it to saveOilCardNew together with the current user's vehicle
 * id and user id. On success it shows a toast and closes itself; onSuccess is the only callback
 * this screen overrides.
 */
package com.dralenia.wlhy.vhc.module.carordriver;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;
import com.dralenia.wlhy.vhc.base.ScreenCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加油卡（短信验证 vhc_fuelCard_bind 之后进入）
 */
public class AddOilCardActivity extends TitleActivity {
    private EditText et_oil_card_no;

    @Override
    protected void onContentClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_oil_card:
                // Surrounding spaces are trimmed first, so input made only of spaces counts as
                // empty and no request is sent.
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
        // The vehicle and user ids come from the logged-in user that the base activity holds in
        // myuser.
        param.put("vhcId", myuser.getUserInfo().getVhcId());
        param.put("userId", myuser.getUserInfo().getUserId());
        param.put("no", no);
        HttpServices.execute(this, new ScreenCallBack(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                showToastShort("添加成功");
                // Closing through iActManage returns to the previous screen once the card is
                // saved.
                iActManage.finishActivity(AddOilCardActivity.this);
            }
        }, HttpClient.getService(ApiService.class).saveOilCardNew(param));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_oil_card;
    }

    @Override
    protected String getTitleText() {
        return "添加油卡";
    }

    @Override
    public void initUI() {
        super.initUI();
        et_oil_card_no = (EditText) findViewById(R.id.et_oil_card_no);
        // The button's clicks reach onContentClick through the activity itself as listener.
        findViewById(R.id.btn_add_oil_card).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }
}
