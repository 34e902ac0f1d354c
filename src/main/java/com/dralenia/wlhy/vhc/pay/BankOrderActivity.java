/*
 * Overrides only getTitleText and leaves everything else to TitleActivity.
 */
package com.dralenia.wlhy.vhc.pay;

import com.dralenia.wlhy.vhc.base.TitleActivity;

/**
 * 解锁码校验通过后的订单收款账号页（后台没有给出这些订单的接口），只显示标题
 */
public class BankOrderActivity extends TitleActivity {

    @Override
    protected String getTitleText() {
        return "订单收款账号";
    }
}
