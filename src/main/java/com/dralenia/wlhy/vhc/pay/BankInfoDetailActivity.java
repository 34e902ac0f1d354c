/*
 * Overrides only getTitleText; the layout, clicks and data loading come from TitleActivity's
 * defaults.
 */
package com.dralenia.wlhy.vhc.pay;

import com.dralenia.wlhy.vhc.base.TitleActivity;

/**
 * 银行卡详情（无人启动；绑定 / 删除成功后 BankPhoneValActivity 关闭本页），只显示标题
 */
public class BankInfoDetailActivity extends TitleActivity {

    @Override
    protected String getTitleText() {
        return "银行卡详情";
    }
}
