package com.dralenia.wlhy.vhc.module.goodowner;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;

/**
 * 货主信息。没有取货主资料的接口，只显示所带的货主编号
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
        ((TextView) findViewById(R.id.tv_shipper_id)).setText("货主编号：" + getIntent().getIntExtra("shipper_id", 0));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
