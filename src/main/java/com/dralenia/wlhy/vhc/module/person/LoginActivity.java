/*
 * Drives the manual login screen, where a user signs in with a mobile number plus either a
 * password or an SMS code. Clicks land in onClick, which reads the number first and then
 * dispatches to login, the mode switch or sendSMSCode. Each request goes through HttpServices with
 * a callback that shows and hides popDialog. A successful login stores the header token and user
 * record, then routes to the home screen or just closes. A 60-second countdown started after a
 * code is sent keeps the send button disabled until it ends.
 */
package com.dralenia.wlhy.vhc.module.person;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.HomeActivity;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.IActivityManager;
import com.dralenia.wlhy.vhc.common.util.TimerUtil;
import com.dralenia.wlhy.vhc.common.widget.ClearEditText;
import com.dralenia.wlhy.vhc.constant.Constant;
import com.dralenia.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.engine.impl.PhoneCheck;
import com.dralenia.wlhy.vhc.engine.impl.SmsCodeCheck;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.SpecialConfig;
import com.dralenia.wlhy.vhc.entity.UserInfo;
import com.dralenia.wlhy.vhc.timeselector.Utils.TextUtil;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class LoginActivity extends BaseLoginActivity implements View.OnClickListener {
    /**
     * Created in initData and cancelled in onDestroy. It drives the label and enabled state of
     * btn_get_smscode.
     */
    private MyTimerUtil timer;
    private EditText cet_mobile;
    private ClearEditText cet_code;
    /**
     * Refreshed from the phone field at the start of every onClick, so login and sendSMSCode
     * always use the current text.
     */
    private String mobile;
    private String password;
    private String smscode;
    private TextView tv_switch;
    private TextView tv_login_phone;
    private TextView btn_register;
    private TextView btn_get_smscode;
    private LinearLayout ll_code;
    /**
     * The switch handler flips this value and which input is shown. login reads it to choose
     * between the password and the SMS code.
     */
    private int type_login = 1;//1为密码登录，2为验证码登录

    private final int REG_STATUS = 0x0;
    private ImageView ivLoginLogo;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the screen returns to the foreground. Without this check, a
        // number typed while waiting for a code would be overwritten.
        if (cet_mobile.length() > 0) {
            return;// 已填的号码（如等短信验证码时输入的）不再被上次登录的账号覆盖
        }
        // A successful login in this class stores an empty plain password, so after that the
        // password field is refilled with "".
        String mobile = new KVUsers(this).getMobile();
        String notMd5Password = new KVUsers(this).getNotMd5Password();
        cet_mobile.setText(mobile);
        pwedt_password.setText(notMd5Password);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before the activity goes away, so pending ticks no longer write to
        // btn_get_smscode.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void initUI() {
        super.initUI();
        cet_mobile = (EditText) findViewById(R.id.cet_mobile);
        tv_switch = (TextView) findViewById(R.id.tv_switch);
        Drawable mobileIcon = ContextCompat.getDrawable(this, R.drawable.login_carnum);
        // setCompoundDrawables draws a drawable only within bounds set on it, so each icon is
        // given an explicit pixel size first.
        mobileIcon.setBounds(0, 0, 60, 51);// 设置图片的大小
        cet_mobile.setCompoundDrawables(mobileIcon, null, null, null);

        Drawable passwordIcon = ContextCompat.getDrawable(this, R.drawable.login_pwd);
        passwordIcon.setBounds(0, 0, 60, 60);// 设置图片的大小
        // Only the left drawable is replaced. Index 1 to 3 reuse the field's current top, right
        // and bottom drawables, so any icon the widget already placed there is kept.
        pwedt_password.setCompoundDrawables(passwordIcon, pwedt_password.getCompoundDrawables()[1], pwedt_password.getCompoundDrawables()[2], pwedt_password.getCompoundDrawables()[3]);

        tv_switch = (TextView) findViewById(R.id.tv_switch);
        tv_switch.setOnClickListener(this);
        btn_register = (TextView) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        bn_back = findViewById(R.id.bn_back);
        bn_back.setOnClickListener(this);
        //闪验客服电话
        tv_login_phone = (TextView) findViewById(R.id.tv_login_phone);
        cet_code = (ClearEditText) findViewById(R.id.cet_code);
        Drawable codeIcon = ContextCompat.getDrawable(this, R.drawable.login_pwd);
        codeIcon.setBounds(0, 0, 60, 60);// 设置图片的大小
        cet_code.setCompoundDrawables(codeIcon, cet_code.getCompoundDrawables()[1], cet_code.getCompoundDrawables()[2], cet_code.getCompoundDrawables()[3]);
        btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);
        btn_get_smscode.setOnClickListener(this);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        ivLoginLogo = (ImageView) findViewById(R.id.iv_login_logo);
    }

    @Override
    public void initData() {
        super.initData();
        // 60 000 ms in total with a tick every 1 000 ms, so onTick receives about 59 to 0 seconds
        // remaining.
        timer = new MyTimerUtil(60 * 1000, 1000);
        // The logo and the service-phone link are both applied only when the special config and
        // its func section are present. Otherwise the layout's defaults stay.
        if (specialConfig != null && specialConfig.getFunc() != null) {
            SpecialConfig.Func func = specialConfig.getFunc();
            if (func.getMobilelogo() != null && func.getMobilelogo().getFilePath() != null) {
                Glide.with(this).load("https://www.files-host.example/filestorage/" + func.getMobilelogo().getFilePath()).placeholder(R.drawable.login_logo).into(ivLoginLogo);
            }
            //闪验客服电话
            String s = tv_login_phone.getText().toString();
            String phone = Constant.SERVICE_PHONE;
            // The service number is appended to the label's existing text. Both spans cover only
            // the appended part, from s.length() to the end; with a 6-character label they span
            // from index 6 to the full length.
            SpannableString spannableString = new SpannableString(s + phone);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), s.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new URLSpan("tel:" + Constant.SERVICE_PHONE), s.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_login_phone.setText(spannableString);
            // A URLSpan reacts to taps only when the TextView has a LinkMovementMethod, so the
            // tel: link depends on this call.
            tv_login_phone.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
        }

    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
    }

    @Override
    public String getLoginUserName() {
        return cet_mobile.getText().toString();
    }

    @Override
    public void onClick(View v) {
        mobile = getLoginUserName();
        switch (v.getId()) {
            case R.id.bn_back:
                iActManage.finishActivity(IActivityManager.getCurrentAct());
                break;
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(IActivityManager.getCurrentAct());
                break;
            case R.id.fbtn_login:
                login();
                break;
            case R.id.tv_switch:
                // The label always names the other mode. Entering code mode shows the code row and
                // hides the password field, and leaving it does the reverse.
                if (type_login == 1) {
                    tv_switch.setText(getString(R.string.password_login));
                    type_login = 2;
                    ll_code.setVisibility(View.VISIBLE);
                    pwedt_password.setVisibility(View.GONE);
                } else {
                    tv_switch.setText(getString(R.string.verification_code_login));
                    type_login = 1;
                    ll_code.setVisibility(View.GONE);
                    pwedt_password.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_get_smscode:
                // 获取验证码
                if (!checkPhone(mobile)) return;
                sendSMSCode(mobile);
                break;
            case R.id.btn_register:
                // After starting RegisterActivity, control falls through to default, which only
                // breaks.
                startActivity(RegisterActivity.class);
            default:
                break;
        }
    }


    @Override
    public void onTextChanged(int requestCode) {
        //不需要
    }

    //登录
    private void login() {
        Map<String, Object> param = new HashMap<String, Object>();
        if (!checkPhone(mobile)) return;
        if (type_login == 1) {
            password = pwedt_password.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                showToastLong(getString(R.string.please_input_password));
                return;
            }
            param.put("password", password);
        } else {
            smscode = cet_code.getText().toString();
            if (!checkCode(smscode)) return;
            param.put("smsCode", smscode);
        }
        param.put("loginName", mobile);
        param.put("productKey", "app-wlhy-vhc");
        HttpServices.execute(this, new CommCallBack<Response<Map<String, Object>>>() {

            @Override
            public void onStart() {
                popDialog.show(LoginActivity.this);
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }

            @Override
            public void onNext(Response<Map<String, Object>> response) {
                // The SHARETOKEN response header is read before the body is checked, but it is
                // saved as the current token only when the body reports success.
                String sharetoken = response.headers().get("SHARETOKEN");
                BaseResponse baseResponse = new BaseResponse(response.body());
                if (baseResponse.success) {
                    ClientAPI.setCurrentToken(LoginActivity.this, sharetoken);
                    //登录成功
                    UserInfo ui = new UserInfo();
                    // The user record comes from the "vhc" object when present. Otherwise only the
                    // user id is taken from the "user" map; it arrives as a double and is narrowed
                    // to int.
                    if (response.body().get("vhc") != null) {
                        ui = GsonUtils.fromJson(response.body().get("vhc").toString(), UserInfo.class);
                    } else {
                        double userId = (double) ((Map) response.body().get("user")).get("id");
                        ui.setUserId((int) userId);
                    }
                    kvUser.setVhcId(ui.getVhcId());// 无车辆的用户为 0，不沿用上一个用户的车辆
                    // The password stored in UserInfo is the one the server returns in the "user"
                    // map, not the value typed into the form.
                    String password = ((Map) response.body().get("user")).get("password").toString();
                    ui.setName(mobile);
                    ui.setPassword(password);
                    ui.setMobile(mobile);
                    kvUser.saveMobile(mobile);
                    kvUser.saveNotMd5Pwd("");//不在本地保存明文密码，并清掉以前记录的
                    // msgTj is set only when both the real name and the ID card number are
                    // non-empty.
                    if (!TextUtil.isEmpty(ui.getRealName()) && !TextUtil.isEmpty(ui.getIdcardNo())) {
                        ui.setMsgTj(true);
                    }

                    MyUserManager.getInstance(LoginActivity.this).setLoginUserInfo(ui);
                    sendBroadcast(new Intent("com.dralenia.wlhy.vhc.receiver.registSuccess"));
                    // Navigation waits 1 000 ms. A "comefrom" extra of "from_share" only closes
                    // this screen. Any other value, or no extras, leads to comLoginSuccess.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Bundle bundle = getIntent().getExtras();
                            if (bundle != null) {
                                String comefrom = bundle.getString("comefrom");
                                if ("from_share".equals(comefrom)) {
                                    String orderId = bundle.getString("orderid");
                                    shareLoginSuccess(orderId);
                                } else {
                                    comLoginSuccess();
                                }
                            } else {
                                comLoginSuccess();
                            }
                        }
                    }, 1000);
                } else {
                    showToastLong(baseResponse.msg);
                }
            }

        }, HttpClient.getService(ApiService.class).login(param));
    }

    private void comLoginSuccess() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("autologin", false);
        // autologin=false is passed to HomeActivity. After that this screen and the one-key login
        // page are closed.
        startActivity(HomeActivity.class, bundle);
        iActManage.finishActivity(LoginActivity.this);
        shanYanDestory();//关闭闪验登录页
    }

    private void shareLoginSuccess(String orderId) {
        iActManage.finishActivity(LoginActivity.this);
    }

    private void sendSMSCode(String mobile) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("mobile", mobile);
        param.put("productKey", "app-wlhy-vhc");
        // Tag 0 tells ConnectServerPhone that this is a send-code call. That is the only case in
        // which it starts the countdown.
        HttpServices.execute(this, new ConnectServerPhone(0), HttpClient.getService(ApiService.class).getSmsCode(param));
    }


    /**
     * 处理服务器的请求
     *
     */
    private class ConnectServerPhone implements CommCallBack<Map<String, Object>> {
        int call_tag = 0x0;

        public ConnectServerPhone(int call_tag) {
            super();
            this.call_tag = call_tag;
        }

        @Override
        public void onStart() {
            popDialog.show(LoginActivity.this);
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> response) {
            BaseResponse baseResponse = new BaseResponse(response);
            // The countdown starts only when the response succeeds and the tag is 0. Any other
            // combination falls through and shows the server's message.
            if (baseResponse.success && call_tag == 0) {
                //发送验证码回调
                showToastShort(getString(R.string.register_sms_sucess));
                //启动倒计时
                timer.start();
                return;
            }
            showToastShort(baseResponse.msg);
        }
    }

    /**
     * 验证手机号
     *
     * @param mobile
     */
    private boolean checkPhone(String mobile) {
        // PhoneCheck result 1 shows the empty-number toast and 2 shows the wrong-format toast.
        // Every other value counts as valid.
        switch (PhoneCheck.check(mobile)) {
            case 1:
                showToastShort(getString(R.string.register_phone_empty));
                return false;
            case 2:
                showToastShort(getString(R.string.register_dlg_tishi_msg_mobile_wrong));
                return false;
            default:
                return true;
        }
    }

    /**
     * 验证验证码
     *
     * @param smsCode
     */
    private boolean checkCode(String smsCode) {
        // The empty check comes first, so SmsCodeCheck only sees non-empty input. Any non-zero
        // result from it is rejected.
        if (TextUtils.isEmpty(smsCode)) {
            showToastShort(getString(R.string.register_sms_validate));
            return false;
        }
        int result = SmsCodeCheck.check(smsCode);
        if (result != 0) {
            showToastShort(getString(R.string.register_valphone_smscode_error));
            return false;
        }
        return true;
    }

    /**
     * 内部类实现的Timer
     */
    private class MyTimerUtil extends TimerUtil {

        public MyTimerUtil(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled again on every tick, so it stays unusable for the whole
            // countdown.
            btn_get_smscode.setEnabled(false);
            String format = getString(R.string.register_get_smcode_again);
            if (format.contains("{count}")) {
                // The {count} placeholder becomes the whole seconds left, truncated. For example,
                // 45 300 ms remaining shows 45.
                format = format.replace("{count}", (millisUntilFinished / 1000) + "");
            }
            btn_get_smscode.setText(format);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the original label comes back and the button is enabled so
            // a new code can be requested.
            btn_get_smscode.setText(R.string.register_get_smscode);
            btn_get_smscode.setEnabled(true);
        }
    }
}
