package com.dralenia.wlhy.vhc.engine.impl;

import android.text.TextUtils;

/**
 * 手机号检查：0 正确，1 为空，2 格式不对（11 位、1 开头）
 */
public class PhoneCheck {

    public static int check(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return 1;
        }
        return mobile.matches("1\\d{10}") ? 0 : 2;
    }
}
