/*
 * Models one photo slot with two separate states: status from the server and intState for the
 * local upload. The constructor derives intState from whether a file path exists. After that,
 * setIntState moves it between the STATE_ values. The PSTATE_ constants apply to status, not
 * intState. Their values 2 and 3 overlap STATE_SUCEED and STATE_FAIL, so comparing against the
 * wrong field gives wrong results.
 */
package com.dralenia.wlhy.vhc.entity;

import android.text.TextUtils;

/**
 * 照片格子：status 为服务器审核状态（-2 为本地新增的格子），intState 为本地上传状态
 */
public class PictureButtonItem {
    /** 已选本地图片，未上传 */
    public static final int STATE_NONE = 0;
    /** 未选图片 */
    public static final int STATE_NEW = 1;
    /** 已上传 */
    public static final int STATE_SUCEED = 2;
    /** 上传失败 */
    public static final int STATE_FAIL = 3;

    /** 审核未通过 */
    public static final int PSTATE_NOT_PASS = 2;
    /** 服务器端文件上传失败 */
    public static final int PSTATE_UPLOAD_FAIL = 3;

    private int status;
    private int intState;
    /**
     * Starts as an empty string rather than null, so equals checks and concatenation work before
     * setStr_id is called.
     */
    private String str_id = "";
    private String last_id;
    private String str_uuid;
    private String str_value;
    private String str_tv_text;

    /**
     * 带文件路径的格子是服务器上已有的图片，记为已上传；否则为空格子
     */
    public PictureButtonItem(int status, String uuid, String filePath, String tvText) {
        this.status = status;
        this.str_uuid = uuid;
        this.str_value = filePath;
        this.str_tv_text = tvText;
        // TextUtils.isEmpty treats null and "" alike. A null filePath gives STATE_NEW, and
        // "/a.jpg" gives STATE_SUCEED.
        this.intState = TextUtils.isEmpty(filePath) ? STATE_NEW : STATE_SUCEED;
    }

    public int getStatus() {
        return status;
    }

    public int getIntState() {
        return intState;
    }

    public void setIntState(int intState) {
        this.intState = intState;
    }

    public String getStr_id() {
        return str_id;
    }

    public void setStr_id(String str_id) {
        this.str_id = str_id;
    }

    public void setLast_id(String last_id) {
        this.last_id = last_id;
    }

    public String getStr_uuid() {
        return str_uuid;
    }

    public void setStr_uuid(String str_uuid) {
        this.str_uuid = str_uuid;
    }

    public String getStr_value() {
        return str_value;
    }

    public void setStr_value(String str_value) {
        this.str_value = str_value;
    }

    public String getStr_tv_text() {
        return str_tv_text;
    }

    public void setStr_tv_text(String str_tv_text) {
        this.str_tv_text = str_tv_text;
    }
}
