// Stand-in for the Shanyan one-key login SDK's OneKeyLoginManager. The phone's number would come from
// the operator network; here it comes from the system property "shanyan.phone". Unset: opening the
// auth page fails as on a phone without operator data network. Set: the auth page "opens" (1000) and
// the login listener then gets 1000 with {"token":"SY-<phone>"}, which the backend stand-in's
// getShanyanPhone turns back into the number. Answers come on the main thread.
package com.chuanglan.shanyan_sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_NO_OPERATOR_NETWORK = 1023;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OpenLoginAuthListener openListener;
    private OneKeyLoginListener loginListener;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** No auth page is drawn, so its look is not used. */
    public void setAuthThemeConfig(ShanYanUIConfig config) {
    }

    public void openLoginAuth(boolean finishAfterLogin, OpenLoginAuthListener openListener,
                              OneKeyLoginListener loginListener) {
        this.openListener = openListener;
        this.loginListener = loginListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OpenLoginAuthListener open = OneKeyLoginManager.this.openListener;
                if (open == null) {
                    return;
                }
                final String phone = System.getProperty("shanyan.phone");
                if (TextUtils.isEmpty(phone)) {
                    open.getOpenLoginAuthStatus(CODE_NO_OPERATOR_NETWORK, "未开启移动数据网络，无法本机号码一键登录");
                    return;
                }
                open.getOpenLoginAuthStatus(CODE_SUCCESS, "拉起授权页成功");
                // the user taps the auth page's login button
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OneKeyLoginListener login = OneKeyLoginManager.this.loginListener;
                        if (login == null) {
                            return;
                        }
                        try {
                            login.getOneKeyLoginStatus(CODE_SUCCESS, new JSONObject().put("token", "SY-" + phone).toString());
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        });
    }

    /** The loading spinner belongs to the auth page, which the stand-in does not draw. */
    public void setLoadingVisibility(boolean visible) {
    }

    /** Closing the auth page means no login button can be tapped any more. */
    public void finishAuthActivity() {
        loginListener = null;
    }

    public void removeAllListener() {
        openListener = null;
        loginListener = null;
    }
}
