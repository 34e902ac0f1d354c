/*
 * Shows the result page after a certification submission. The finish button's label depends on
 * whether e-sign is enabled and whether the intent marks the user as verified. The status line is
 * filled from an e-sign driver lookup keyed by the stored mobile number. initData reads the e-sign
 * flag, sets the label, then sends the request. RequestCallBack shows the shared progress dialog
 * while the request runs and, on success, colours the status name green for status value 3 and
 * orange otherwise.
 */
package com.dralenia.wlhy.vhc.module.person;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.Driver;

import java.util.HashMap;
import java.util.Map;

/**
 * 认证提交完成页面
 * ClassName CertifyCompleteActivity
 */
public class CertifyCompleteActivity extends BaseActivity {

    /**
     * Receives the coloured status line; it keeps its layout text if the lookup fails.
     */
    private TextView tv_submit_state;
    private int showType = 0;
    private ImageView bn_back;
    private Button btn_finish;
    private boolean isEnableEsign;
    /**
     * Driver from the last successful lookup; null until then.
     */
    private Driver driver;
    private boolean isVerify;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.certify_success);
    }

    @Override
    public void initUI() {
        bn_back = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        btn_finish = (Button) findViewById(R.id.btn_finish);

        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.certify_submit_title));
        tv_submit_state = (TextView) findViewById(R.id.tv_submit_state);

        btn_finish.setOnClickListener(this);
        bn_back.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        isEnableEsign = kvUser.getEnableEsign();
        // getBundle writes to btn_finish, so initUI must have run before initData.
        getBundle();
        getEsignDriverInfo();
    }

    @Override
    public void onClick(View v) {
        // Drops a click that follows the previous one too closely, as ClickUtils decides.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_finish:
                // Closes the page whatever label the button shows.
                iActManage.finishActivity(this);
                break;
        }
    }

    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        // A missing is_verify key reads as false.
        isVerify = bundle.getBoolean("is_verify");
        String msg = "";
        // The submit-real-name label appears only when e-sign is enabled and the user is not
        // verified; every other combination shows the finish label.
        if (isEnableEsign) {
            if (isVerify) {
                msg = "完成";
            } else {
                msg = "提交实名认证";
            }
        } else {
            msg = "完成";
        }
        btn_finish.setText(msg);

    }

    private void setTextColor(TextView tv, final String text, int color, int index) {
        SpannableStringBuilder ss = new SpannableStringBuilder(text);
        /**ForegroundcolorSpan会使用一种颜色为某段文字上色*/
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // 从index处到末尾的文字上色
        ss.setSpan(colorSpan, index, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(ss);
    }

    /**
     * 获取esign会员数据
     */
    private void getEsignDriverInfo() {
        Map<String, Object> param = new HashMap<>();
        param.put("mobile", kvUser.getMobile());
        HttpServices.execute(this, new RequestCallBack(), HttpClient.getService(ApiService.class).getEsignDriverInfo(param));
    }

    class RequestCallBack implements CommCallBack<Map<String, Object>> {

        @Override
        public void onStart() {
            popDialog.show(CertifyCompleteActivity.this);
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> stringObjectMap) {
            BaseResponse response = new BaseResponse(stringObjectMap);
            if (response.success) {
                driver = response.getObj(Driver.class);
                Driver.Status status = driver.getStatus();
                // The prefix is seven chars (two CJK characters, a space, three tabs and a colon),
                // so index 7 is the first char of the name; a name of length 3 is coloured from 7
                // to 10.
                String stateMsg = "状 \t\t\t态：" + status.getName();
                int color = status.getValue() == 3 ? getResources().getColor(R.color.state_green) : getResources().getColor(R.color.state_orange);
                setTextColor(tv_submit_state, stateMsg, color, 7);
            } else {
                showToastShort(response.msg);
            }

        }
    }
}
