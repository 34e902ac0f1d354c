package com.dralenia.wlhy.vhc.carnet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;

/**
 * 我的小票包。没有对应的接口，只显示标题
 */
public class MyCarnetListActivity extends BaseActivity {

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.title_bar);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("我的小票包");
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
