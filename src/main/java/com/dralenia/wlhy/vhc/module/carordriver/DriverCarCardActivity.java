/*
 * Shows the phone number passed in the mobile extra after a fixed label. initData reads it once
 * when the screen starts, and the screen makes no network call and allows no editing.
 */
package com.dralenia.wlhy.vhc.module.carordriver;

import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;

/**
 * 司机证件（新手机号）：显示传入的手机号（mobile）
 */
public class DriverCarCardActivity extends TitleActivity {

    @Override
    protected String getTitleText() {
        return "司机证件";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_driver_carcard;
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tv_mobile)).setText("手机号码：" + getIntent().getStringExtra("mobile"));
    }
}
