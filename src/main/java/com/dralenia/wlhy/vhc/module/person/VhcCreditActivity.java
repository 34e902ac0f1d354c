/*
 * Shows the vehicle's KPI assessment. The embedded fragment is attached first. Then the logged-in
 * user's vehicle id is sent to getVhcCredit, and the parsed VhcCredit is handed to that same
 * fragment instance. The back icon in the title bar closes the page.
 */
package com.dralenia.wlhy.vhc.module.person;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.base.ScreenCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.VhcCredit;
import com.dralenia.wlhy.vhc.module.order.fragment.VhcTdKpiFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的kpi考核：承载 VhcTdKpiFragment，用 getVhcCredit 取本车的信用分和 kpi 明细交给它
 */
public class VhcCreditActivity extends BaseActivity {
    /**
     * Created together with the activity, so the success callback in initData writes into the
     * exact fragment that was added to fl_kpi.
     */
    private final VhcTdKpiFragment kpiFragment = new VhcTdKpiFragment();

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vhc_credit);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("我的KPI考核");
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The fragment transaction is committed before the request is issued. The data reaches the
        // fragment through setKpiDtls, not through fragment arguments.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_kpi, kpiFragment).commit();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vhcId", myuser.getUserInfo().getVhcId());
        HttpServices.execute(this, new ScreenCallBack(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                kpiFragment.setKpiDtls(response.getObj(VhcCredit.class));
            }
        }, HttpClient.getService(ApiService.class).getVhcCredit(params));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
