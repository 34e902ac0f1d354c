package com.dralenia.wlhy.vhc.module.person;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;

/**
 * 找回 / 修改密码（modPwdTag 0 为忘记密码）。没有对应的接口，只显示标题
 */
public class ModPwdActivity extends BaseActivity {

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.title_bar);
    }

    @Override
    public void initUI() {
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        int modPwdTag = getIntent().getIntExtra("modPwdTag", 0);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(modPwdTag == 0 ? "找回密码" : "修改密码");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
