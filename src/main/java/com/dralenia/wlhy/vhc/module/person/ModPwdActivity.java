package com.dralenia.wlhy.vhc.module.person;

import com.dralenia.wlhy.vhc.base.TitleActivity;

/**
 * 找回 / 修改密码（modPwdTag 0 为忘记密码）。没有对应的接口，只显示标题
 */
public class ModPwdActivity extends TitleActivity {

    @Override
    protected String getTitleText() {
        return getIntent().getIntExtra("modPwdTag", 0) == 0 ? "找回密码" : "修改密码";
    }
}
