/*
 * Turns numeric status codes into what the screen shows: a driver certification code becomes a
 * fixed label, and a waybill state becomes a pair of string resource ids.
 */
package com.dralenia.wlhy.vhc.engine;

import com.dralenia.wlhy.vhc.R;

/**
 * 状态码对应的显示文字
 */
public class MappingManager {

    /** 司机证件状态：1 已认证，-2 证件过期，其余（0 首次认证，-1 审核未通过）未认证 */
    public static String getDriverStatus(int status) {
        switch (status) {
            case 1:
                return "已认证";
            case -2:
                return "证件过期";
            default:
                return "未认证";
        }
    }

    /** 运单状态：[0] 状态文字，[1] 说明，均为字符串资源 id；30 及以上为已完成 */
    public static int[] getOrderState(int status) {
        // The boundary is inclusive, so 30 or 45 count as finished, while 29, 0 or any negative
        // value fall through to running.
        if (status >= 30) {
            return new int[]{R.string.order_state_finished, R.string.order_state_finished_des};
        }
        return new int[]{R.string.order_state_running, R.string.order_state_running_des};
    }
}
