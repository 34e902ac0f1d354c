/*
 * Keeps the last fetched VhcStatus in a static field shared across the process, and uses it to
 * decide which certification screen, if any, to open. setVs has to run first, because openActivity
 * does nothing while the status is null.
 */
package com.dralenia.wlhy.vhc.engine;

import android.app.Activity;
import android.os.Bundle;

import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.dralenia.wlhy.vhc.entity.MyUser;
import com.dralenia.wlhy.vhc.entity.VhcStatus;
import com.dralenia.wlhy.vhc.module.person.RegistCarCardActivity;
import com.dralenia.wlhy.vhc.module.person.RegistSubmitActivity;

/**
 * 最近一次取得的车辆/司机状态
 */
public class VhcStatusManager {
    private static VhcStatus vs;

    public static VhcStatus getVs() {
        return vs;
    }

    public static void setVs(VhcStatus status) {
        vs = status;
    }

    /**
     * 首次认证（driver_status == 0）时打开证件补全页，审核未通过（-1）时打开提交结果页（showType 2，可重新提交），
     * 带上注册车辆要提交的手机号和车牌
     */
    public static void openActivity(Activity activity) {
        // && binds tighter than ||, so this returns when vs is null or the status is anything but
        // 0 or -1, for example 1 or -2.
        if (vs == null || vs.getDriver_status() != 0 && vs.getDriver_status() != -1) {
            return;
        }
        // Requires a logged-in user, because getUser() must be non-null for the plate lookup.
        MyUser user = MyUserManager.getInstance(activity).getUser();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", new KVUsers(activity).getMobile());
        bundle.putString("carNo", user.getUserInfo().getPlate());
        if (vs.getDriver_status() == -1) {
            bundle.putInt("showType", 2);
        }
        BaseActivity.startActivity(activity, vs.getDriver_status() == 0 ? RegistCarCardActivity.class : RegistSubmitActivity.class, bundle);
    }
}
