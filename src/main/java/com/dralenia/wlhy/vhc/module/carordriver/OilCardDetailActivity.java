/*
 * Details of one fuel card, identified by the card_no extra. initData shows that number at once,
 * then fetches every card of the current vehicle. showCard picks the entry whose full number
 * matches, fills in organ, province and status, and keeps the entry's id. The three buttons hand a
 * type code and an identifier to OilCardPhoneValActivity, which carries out the action.
 */
package com.dralenia.wlhy.vhc.module.carordriver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;
import com.dralenia.wlhy.vhc.bean.OicardInfo;
import com.dralenia.wlhy.vhc.base.ScreenCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 油卡详情：从油卡列表中找出 card_no 这张卡显示，挂失 / 删除 / 设为默认 经短信验证（OilCardPhoneValActivity）后完成
 */
public class OilCardDetailActivity extends TitleActivity {
    private String cardNo;
    /**
     * Stays -1 until a matching card is found, so a loss or delete tapped before the list loads,
     * or when no card matches, sends -1.
     */
    private int oilId = -1;

    @Override
    protected void onContentClick(View v) {
        // Type codes are 1 for report loss and 2 for delete, both sent with oilId, and 3 for set
        // as default, which sends the card number under the key carNo.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_oil_loss:
                bundle.putInt("type", 1);
                bundle.putInt("oilId", oilId);
                break;
            case R.id.btn_oil_delete:
                bundle.putInt("type", 2);
                bundle.putInt("oilId", oilId);
                break;
            case R.id.btn_oil_default:
                bundle.putInt("type", 3);
                bundle.putString("carNo", cardNo);
                break;
            default:
                // Other views start nothing.
                return;
        }
        startActivity(OilCardPhoneValActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oil_card_detail;
    }

    @Override
    protected String getTitleText() {
        return "油卡详情";
    }

    @Override
    public void initUI() {
        super.initUI();
        findViewById(R.id.btn_oil_loss).setOnClickListener(this);
        findViewById(R.id.btn_oil_delete).setOnClickListener(this);
        findViewById(R.id.btn_oil_default).setOnClickListener(this);
    }

    @Override
    public void initData() {
        cardNo = getIntent().getStringExtra("card_no");
        ((TextView) findViewById(R.id.tv_oil_card_no)).setText(cardNo);
        Map<String, Object> map = new HashMap<>();
        map.put("vhcId", myuser.getUserInfo().getVhcId());
        HttpServices.execute(this, new ScreenCallBack(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                showCard(response.getData());
            }
        }, HttpClient.getService(ApiService.class).listOilCard(map));
    }

    /**
     * 列表中 fullNo 与 card_no 相同的那张卡；它的 id 是挂失 / 删除用的 oilId
     */
    private void showCard(String json) {
        // An empty response leaves the fields as laid out and oilId at -1.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        for (OicardInfo card : GsonUtils.fromJsonList(json, OicardInfo.class)) {
            // TextUtils.equals treats two nulls as equal, so a missing card_no matches a card that
            // has no full number.
            if (TextUtils.equals(cardNo, card.getFullNo())) {
                // Only the first match is used. A main value of "1" marks the default card, which
                // is shown by appending 默认 to the status name.
                oilId = card.getId();
                ((TextView) findViewById(R.id.tv_oil_organ)).setText(card.getOrgan_name());
                ((TextView) findViewById(R.id.tv_oil_province)).setText(card.getProvince_name());
                ((TextView) findViewById(R.id.tv_oil_status)).setText("1".equals(card.getMain()) ? card.getStatus_name() + "  默认" : card.getStatus_name());
                return;
            }
        }
    }
}
