/*
 * Holds static string constants used as keys: YM_KEY, plus the share app id and its secret.
 */
package com.dralenia.wlhy.vhc;

public class AppKey {

    public static final String YM_KEY = "YOUR_UMENG_APP_KEY";


    /**
     * 微信分享的appId
     */
    public final static String WX_SHARE_ID = "YOUR_WX_APP_ID";
    public final static String WX_SHARE_APPSECRET = "YOUR_WX_APP_SECRET";
}
