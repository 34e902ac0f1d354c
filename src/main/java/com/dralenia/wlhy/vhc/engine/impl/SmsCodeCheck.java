/*
 * Checks verification codes, both SMS and certification ones, against a single digits-only length
 * rule.
 */
package com.dralenia.wlhy.vhc.engine.impl;

import android.text.TextUtils;

/**
 * 验证码检查：0 正确，1 为空，2 不是 4 到 6 位数字
 */
public class SmsCodeCheck {

    public static int check(String code) {
        if (TextUtils.isEmpty(code)) {
            return 1;
        }
        // matches() tests the whole string, so "12345" gives 0, while "1234567" or "12a4" gives 2.
        return code.matches("\\d{4,6}") ? 0 : 2;
    }

    /** 认证验证码，规则同短信验证码 */
    public static int checkCertCode(String code) {
        return check(code);
    }
}
