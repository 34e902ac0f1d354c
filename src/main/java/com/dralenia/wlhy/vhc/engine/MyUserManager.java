/*
 * Keeps the logged-in user as one MyUser per process, restored from the "my_user" preferences when
 * the manager is built and saved there as JSON on every update. getInstance creates the manager
 * lazily and rebuilds it when a different application context is passed. Both update methods write
 * the JSON first and then refresh the in-memory user and its CarDriver, so memory and disk hold
 * the same UserInfo.
 */
package com.dralenia.wlhy.vhc.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.dralenia.wlhy.vhc.entity.MyUser;
import com.dralenia.wlhy.vhc.entity.UserInfo;

/**
 * 当前登录用户。用户信息保存在本地，进程内共用同一个 MyUser；未登录时 getUser() 为 null。
 */
public class MyUserManager {
    private static MyUserManager instance;

    private final Context app;
    private final SharedPreferences sp;
    private MyUser user;

    private MyUserManager(Context app) {
        this.app = app;
        sp = app.getSharedPreferences("my_user", Context.MODE_PRIVATE);
        // Only a non-null parse creates a user; otherwise user stays null.
        UserInfo info = GsonUtils.fromJson(sp.getString("userInfo", null), UserInfo.class);
        if (info != null) {
            user = new MyUser();
            user.setUserInfo(info);
            user.setcDriver();
        }
    }

    public static synchronized MyUserManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Contexts are compared by identity, so a new application context drops the cached user
        // and reloads it from disk.
        if (instance == null || instance.app != app) {
            instance = new MyUserManager(app);
        }
        return instance;
    }

    public MyUser getUser() {
        return user;
    }

    /** 登录成功：保存用户，标记为首次登录 */
    public void setLoginUserInfo(UserInfo userInfo) {
        new KVUsers(app).savePassword(userInfo.getPassword());
        setUserInfo(userInfo);
        // Must come after setUserInfo, which guarantees user is non-null here.
        user.setFirstLogin(true);
    }

    /** 替换当前用户信息，并由它重新生成司机缓存 */
    public void setUserInfo(UserInfo userInfo) {
        sp.edit().putString("userInfo", GsonUtils.toJson(userInfo)).apply();
        if (user == null) {
            user = new MyUser();
        }
        user.setUserInfo(userInfo);
        user.setcDriver();
    }
}
