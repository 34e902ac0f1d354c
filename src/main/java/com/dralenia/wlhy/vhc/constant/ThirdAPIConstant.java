package com.dralenia.wlhy.vhc.constant;

/**
 * discipe: 集中管理第三方软件或者平台的API资源ID的地方
 */

public class ThirdAPIConstant {
    /**
     * 讯飞语音appkey
     */
    public static final String IFLYTEK_APPKEY = "YOUR_IFLYTEK_APPKEY";
}
