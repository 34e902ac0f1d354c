/*
 * Returns a ShanYanUIConfig built from the builder's defaults alone; the context argument is not
 * used.
 */
package com.dralenia.wlhy.vhc.utils;

import android.content.Context;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class ConfigUtils {

    /**
     * 闪验一键登录授权页的界面配置
     */
    public static ShanYanUIConfig getCJSConfig(Context context) {
        return new ShanYanUIConfig.Builder().build();
    }
}
