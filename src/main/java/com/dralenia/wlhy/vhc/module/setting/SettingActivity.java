/*
 * Settings menu built on TitleActivity, which takes the layout id and title from the two
 * overrides. Tapping one of the two rows opens either the phone-change flow or the suggestion
 * list.
 */
package com.dralenia.wlhy.vhc.module.setting;

import android.view.View;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;
import com.dralenia.wlhy.vhc.module.suggest.ListSuggestActivity;

/**
 * 设置
 */
public class SettingActivity extends TitleActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected String getTitleText() {
        return "设置";
    }

    @Override
    public void initUI() {
        // Runs TitleActivity's own setup before registering the two menu rows with this activity.
        super.initUI();
        findViewById(R.id.tv_set_phone).setOnClickListener(this);
        findViewById(R.id.tv_set_suggest).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onContentClick(View v) {
        // Ids other than the two rows fall through without any action.
        switch (v.getId()) {
            case R.id.tv_set_phone:// 修改注册手机
                startActivity(OwnerPhoneValActivity.class);
                break;
            case R.id.tv_set_suggest:// 咨询建议
                startActivity(ListSuggestActivity.class);
                break;
        }
    }
}
