package com.dralenia.wlhy.vhc.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.module.suggest.ListSuggestActivity;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("设置");
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.tv_set_phone).setOnClickListener(this);
        findViewById(R.id.tv_set_suggest).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.tv_set_phone:// 修改注册手机
                startActivity(OwnerPhoneValActivity.class);
                break;
            case R.id.tv_set_suggest:// 咨询建议
                startActivity(ListSuggestActivity.class);
                break;
        }
    }
}
