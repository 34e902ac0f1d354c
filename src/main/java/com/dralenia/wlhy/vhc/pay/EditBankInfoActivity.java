/*
 * Overrides only getTitleText; the layout, clicks and data loading come from TitleActivity's
 * defaults.
 */
package com.dralenia.wlhy.vhc.pay;

import com.dralenia.wlhy.vhc.base.TitleActivity;

/**
 * 编辑银行卡（无人启动；绑定 / 删除成功后 BankPhoneValActivity 关闭本页），只显示标题
 */
public class EditBankInfoActivity extends TitleActivity {

    @Override
    protected String getTitleText() {
        return "编辑银行卡";
    }
}
