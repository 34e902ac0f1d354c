/*
 * Runs one-key login through the OneKeyLoginManager SDK and falls back to LoginActivity if the
 * SDK's authorization page cannot be opened. When the user taps login, the SDK result is handled
 * by a chain of calls in a fixed order: getPhone, then fetchloginUserByMobile, then login.
 * getPhone exchanges the SDK token for an encrypted mobile number and decrypts it into the mobile
 * field. fetchloginUserByMobile asks the backend for that user's password, which is kept in the
 * password field. login then signs in with both fields. A failed lookup or login opens
 * RegisterActivity with the number prefilled.
 */
package com.dralenia.wlhy.vhc.module.person;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dralenia.wlhy.vhc.HomeActivity;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.MD5Util;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.UserInfo;
import com.dralenia.wlhy.vhc.utils.AESUtils;
import com.dralenia.wlhy.vhc.utils.AbScreenUtils;
import com.dralenia.wlhy.vhc.utils.ConfigUtils;
import com.dralenia.wlhy.vhc.utils.SignUtils;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 *
 *闪验登陆界面
 */
public class LoginChooseActivity extends BaseActivity {
    private String mobile;
    private String password;
    private final int FETCHLOGINUSERBYMOBILE = 0x01;
    /**
     * Set to true when the authorization page opens and to false when the user backs out of it.
     */
    private boolean isOpenAuth = false;//是否拉起授权页面

    @Override
    public void initUI() {
    }
    @Override
    public void initData() {
    }
    @Override
    public void onClick(View v) {
    }
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start_app);
        // The theme config is applied to the SDK before openLoginActivity asks it to show the
        // authorization page.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getCJSConfig(getApplicationContext()));
        openLoginActivity();//执行免密登录
    }

    private void openLoginActivity() {
        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                //拉起授权页回调
                if (1000 == code) {
                    isOpenAuth = true;
                    Log.e("VVV", "拉起授权页成功：" + " _code==" + code + "   _result==" + result);
                } else {
                    Log.e("VVV", "拉起授权页失败：" + " _code==" + code + "   _result==" + result);
                    AbScreenUtils.showToast(getApplicationContext(), result);
                    startActivity(LoginActivity.class);
                    iActManage.finishActivity(LoginChooseActivity.this);
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                //闪验获取本机号码回调
                if (1011 == code) {
                    isOpenAuth = false;
                    Log.e("VVV", "用户点击授权页返回：" + " _code==" + code + "   _result==" + result);
                    iActManage.finishActivity(LoginChooseActivity.this);
                } else {
                    if (1000 == code) {
                        // the result holds the login token, so it is not logged
                        Log.e("VVV", "用户点击登录获取token成功：" + " _code==" + code);
                    } else {
                        Log.e("VVV", "用户点击登录获取token失败：" + " _code==" + code + "   _result==" + result);
                    }
                    // Every code except 1011 reaches getPhone, failed ones included. In that case
                    // a result that is not JSON leaves the token as "" and the request is still
                    // sent.
                    getPhone(result);
                }
            }
        });
    }

    private void getPhone(String result) {

        String token = "";
        try {
            JSONObject object = new JSONObject(result);
            // optString returns "" when the token key is missing, so token is never null here.
            token = object.optString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap();
        param.put("appId", "YOUR_SHANYAN_APP_ID");
        param.put("token", token);
        // The signature is computed over appId and token only. The sign entry is added afterwards,
        // so it is not part of its own input.
        String sign = SignUtils.getSign(param, "YOUR_SHANYAN_APP_KEY");
        param.put("sign", sign);
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            public void onStart() {
                popDialog.show(LoginChooseActivity.this);
            }

            public void onCompleted() {
                popDialog.hide();
            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {
                String code = stringObjectMap.get("code").toString();
                // The phone-lookup service reports success as the string "200000". Any other code
                // shows its "message" field.
                if ("200000".equals(code)) {
                    Map<String, Object> objectMap = (Map<String, Object>) stringObjectMap.get("data");
                    String mobileName = objectMap.get("mobileName").toString();
                    String keyStr = "YOUR_SHANYAN_APP_KEY";
                    String md5AppKey = MD5Util.getMD5Str(keyStr);
                    // The AES key is the first 16 characters of the MD5 string of the app key, and
                    // the IV is its last 16 characters.
                    String key = md5AppKey.substring(0, 16);
                    String ivStr = md5AppKey.substring(md5AppKey.length() - 16, md5AppKey.length());
                    try {
                        mobile = AESUtils.decrypt(mobileName, key, ivStr);
                        fetchloginUserByMobile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToastLong(stringObjectMap.get("message").toString());
                }
            }
        }, HttpClient.getShanyanService(ApiService.class).getShanyanPhone(param));
    }

    private void fetchloginUserByMobile() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("mobile", mobile);
        HttpServices.execute(this, new RequestCallBack(FETCHLOGINUSERBYMOBILE), HttpClient.getService(ApiService.class).fetchloginUserByMobile(param));
    }

    /**
     * Unlike the other callbacks, it shows no progress dialog. Any unsuccessful response sends the
     * user to registration, whatever the type.
     */
    class RequestCallBack implements CommCallBack<Map<String, Object>> {

        private int type;

        public RequestCallBack(int type) {
            this.type = type;
        }

        public void onStart() {
        }

        public void onCompleted() {
        }

        @Override
        public void onNext(Map<String, Object> response) {
            BaseResponse baseResponse = new BaseResponse(response);
            if (baseResponse.success) {
                if (type == FETCHLOGINUSERBYMOBILE) {
                    // The response data becomes the password that login sends next.
                    password = baseResponse.data;
                    login();
                }
            } else {
                needRegister();
            }
        }
    }

    /**
     * 登录
     */
    private void login() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("loginName", mobile);
        param.put("password", password);
        param.put("productKey", "app-wlhy-vhc");
        // usemd5Pwd is set to 1 because the password here is the value fetched by mobile, not text
        // typed by the user.
        param.put("usemd5Pwd", 1);
        HttpServices.execute(this, new CommCallBack<Response<Map<String, Object>>>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
                // Hides the SDK's loading indicator once the request ends, whether it succeeded or
                // not.
                OneKeyLoginManager.getInstance().setLoadingVisibility(false);
            }

            @Override
            public void onNext(Response<Map<String, Object>> response) {
                String sharetoken = response.headers().get("SHARETOKEN");
                BaseResponse baseResponse = new BaseResponse(response.body());
                if (baseResponse.success) {
                    ClientAPI.setCurrentToken(LoginChooseActivity.this, sharetoken);
                    //登录成功
                    UserInfo ui = new UserInfo();
                    if (response.body().get("vhc") != null) {
                        ui = GsonUtils.fromJson(response.body().get("vhc").toString(), UserInfo.class);
                    } else {
                        double userId = (double) ((Map) response.body().get("user")).get("id");
                        ui.setUserId((int) userId);
                    }
                    // Success handling follows LoginActivity's, except that navigation happens at
                    // once and the stored plain password is not cleared.
                    kvUser.setVhcId(ui.getVhcId());// 无车辆的用户为 0，不沿用上一个用户的车辆
                    String password = ((Map) response.body().get("user")).get("password").toString();
                    ui.setName(mobile);
                    ui.setPassword(password);
                    ui.setMobile(mobile);
                    kvUser.saveMobile(mobile);
                    MyUserManager.getInstance(LoginChooseActivity.this).setLoginUserInfo(ui);
                    sendBroadcast(new Intent("com.dralenia.wlhy.vhc.receiver.registSuccess"));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("autologin", false);
                    startActivity(HomeActivity.class, bundle);
                    iActManage.finishActivity(LoginChooseActivity.this);
                    shanYanDestory();//关闭闪验登录页
                } else {
                    //登录失败,未注册
                    needRegister();
                }
            }
        }, HttpClient.getService(ApiService.class).login(param));
    }

    private void needRegister() {
        Bundle bundle = new Bundle();
        // The number decrypted earlier is passed to RegisterActivity as the "mobile" extra.
        bundle.putString("mobile", mobile);
        startActivity(RegisterActivity.class, bundle);
    }
}
