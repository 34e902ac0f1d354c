/*
 * Confirmation page shown after the registered phone is changed. It only reads the mobile number
 * from the cached user info and displays it, and the title bar's back icon closes the page.
 */
package com.dralenia.wlhy.vhc.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;

/**
 * 修改注册手机成功
 */
public class OwnerPhoneSuceedActivity extends BaseActivity {

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_owner_phone_suceed);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("修改注册手机");
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // OwnerPhoneValActivity 已把新号码存进用户信息
        ((TextView) findViewById(R.id.tv_phone_suceed)).setText("手机号修改成功\n新手机号："
                + myuser.getUserInfo().getMobile());
    }

    @Override
    public void onClick(View v) {
        // Only the back icon has this listener, so any other click is ignored.
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
