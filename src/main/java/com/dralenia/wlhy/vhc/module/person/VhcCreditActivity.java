package com.dralenia.wlhy.vhc.module.person;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.module.order.fragment.VhcTdKpiFragment;

/**
 * 我的kpi考核：承载 VhcTdKpiFragment（没有取 kpi 数据的接口，只显示页面）
 */
public class VhcCreditActivity extends BaseActivity {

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
        getSupportFragmentManager().beginTransaction().add(R.id.fl_kpi, new VhcTdKpiFragment()).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
