/*
 * Runs phone-number registration: the user requests an SMS code, enters it with a password, and
 * the screen checks the input locally before sending a chain of server calls. The chain runs
 * checkSMSCode, then registing, then validateMobilePlate when there is no push id, then
 * registNext, then RequestCallBack. It ends either by closing the screen or by calling login,
 * which opens HomeActivity. The mobile, smsCode and password fields are captured on each click and
 * read later by these callbacks. Draft phone, code and password hash are saved to SavaFillMsgDao
 * on background threads and restored on the next start. While the screen is visible, an SMS
 * receiver fills in the code field.
 */
package com.dralenia.wlhy.vhc.module.person;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.dralenia.wlhy.vhc.HomeActivity;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.Wl01AppContext;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ActivitysUtil;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.MD5Util;
import com.dralenia.wlhy.vhc.common.util.RegexUtil;
import com.dralenia.wlhy.vhc.common.util.TimerUtil;
import com.dralenia.wlhy.vhc.common.widget.ClearEditText;
import com.dralenia.wlhy.vhc.common.widget.PassWordEditText;
import com.dralenia.wlhy.vhc.common.widget.listener.TextChangedListener;
import com.dralenia.wlhy.vhc.constant.Constant;
import com.dralenia.wlhy.vhc.db.dao.SavaFillMsgDao;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.engine.impl.PhoneCheck;
import com.dralenia.wlhy.vhc.engine.impl.SmsCodeCheck;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.UserInfo;
import com.dralenia.wlhy.vhc.module.setting.ProtocolActivity;
import com.dralenia.wlhy.vhc.receiver.SmsReciver;
import com.dralenia.wlhy.vhc.safe.HashUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class RegisterActivity extends BaseActivity implements TextChangedListener {
    /**
     * Tag passed to RequestCallBack; only this value triggers the success handling for the
     * registration response.
     */
    private final int USER_REGISTER = 1;
    private ImageView tv_title_bar_cancel;
    private TextView tv_title_bar_title;
    private TextView tv_login_phone;
    private Button fbtn_regist;
    private ClearEditText txt_register_validate_phone, txt_register_validate_smscode;
    private PassWordEditText pwedt_password;
    private TextView btn_get_smscode;//获取短信验证码;
    private String password, smsCode, mobile;//密码,验证码，(短信--登录获取)手机
    private CheckBox mAgreementCB;

    /**
     * Sixty-second countdown started only after the server accepts an SMS send request; it keeps
     * the send button disabled until it finishes.
     */
    private MyTimerUtil timer;
    /**
     * Request code for the privacy policy screen; onActivityResult checks it to learn that the
     * policy was read.
     */
    private final int REQUEST_CODE_PROTOCOL = 2;
    public static final String CARNOREGIST = "regist_carno";

    /**
     * Dao group key under which the phone draft is saved by savePhoneData and read back by
     * getPhoneSaveData.
     */
    private final String CARNOREGIST_PHONE = "registphone_sms";
    private SavaFillMsgDao sdbObject;

    //监听短信
    private SmsReciver mSmsReciver;


    /**
     * Set to true only when the user confirms the dialog for response code 1004. RequestCallBack
     * then closes the screen instead of logging in.
     */
    boolean mobileIsExist = false;//该手机号码是否存在

    /**
     * Becomes true only when the policy screen returns RESULT_OK. Until then the agreement
     * checkbox cannot stay checked.
     */
    boolean isReadPrivacyPolicy = false;//是否阅读了隐私协议条款

    /**
     * The soft input mode is set on the window before the base class onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);

    }

    @Override
    public void initUI() {
        pwedt_password = (PassWordEditText) findViewById(R.id.pwedt_password);
        fbtn_regist = (Button) findViewById(R.id.register);
        tv_login_phone = (TextView) findViewById(R.id.tv_login_phone);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        tv_title_bar_title.setText(getString(R.string.register_button_name));
        setAgreementText();
        setPrivacyPolicyText();
        tv_title_bar_cancel.setOnClickListener(this);
        fbtn_regist.setOnClickListener(this);
        pwedt_password.setTextChangedListener(this);

        txt_register_validate_phone = (ClearEditText) findViewById(R.id.txt_register_validate_phone);
        txt_register_validate_smscode = (ClearEditText) findViewById(R.id.txt_register_validate_smscode);
        btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);

        btn_get_smscode.setOnClickListener(this);
        mAgreementCB = (CheckBox) findViewById(R.id.check_box_agreement);

        // Builds the service line text as the layout's label followed by the service phone number.
        String label = tv_login_phone.getText().toString();
        String phone = Constant.SERVICE_PHONE;

        SpannableString sp = new SpannableString(label + phone);

        // The bold span covers only the phone part, from label.length() to the end. For a
        // 5-character label and an 11-character phone number, that is 5 to 16.
        sp.setSpan(new StyleSpan(Typeface.BOLD), label.length(), sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A URLSpan over the same range makes the number a link. LinkMovementMethod below is what
        // makes the span respond to taps.
        sp.setSpan(new URLSpan(Constant.SERVICE_PHONE), label.length(), sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_login_phone.setText(sp);
        tv_login_phone.setMovementMethod(LinkMovementMethod.getInstance());

        // Checking the box before the policy has been read opens the policy screen and unchecks
        // the box. The setChecked(false) call re-enters this listener with isChecked false, so
        // that branch does nothing.
        mAgreementCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isReadPrivacyPolicy && isChecked) {
                    showToastLong("请阅读隐私协议");
                    Bundle bundle = new Bundle();
                    bundle.putString("protocol_type", "app_privacy_policy");
                    startActivityForResult(ProtocolActivity.class, REQUEST_CODE_PROTOCOL, bundle);
                    mAgreementCB.setChecked(false);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        initListener();
    }

    /**
     * Unregisters the SMS receiver and clears the field, so the next onResume registers a fresh
     * one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mSmsReciver != null) {
            unregisterReceiver(mSmsReciver);
            mSmsReciver = null;
        }
    }

    /**
     * timer is created in initData, so the countdown is stopped before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * The null check ensures only one receiver is registered at a time. The filter uses the
     * highest priority for incoming SMS broadcasts.
     */
    private void initListener() {
        // 实例化监听
        if (mSmsReciver == null) {
            mSmsReciver = new SmsReciver();
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            intentFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(mSmsReciver, intentFilter);
            mSmsReciver.setOnReceivedMessageListener(new SmsReciver.MessageListener() {
                @Override
                public void onReceived(String message) {
                    // Whatever string SmsReciver passes is put into the code field as is.
                    txt_register_validate_smscode.setText(message);
                }
            });
        }
    }

    @Override
    public void initData() {
        // The dao must exist before getPhoneSaveData reads saved values and before any save call.
        sdbObject = new SavaFillMsgDao(mApplication);
        getPhoneSaveData();
        // Counts down 60000 ms in 1000 ms steps.
        timer = new MyTimerUtil(60000, 1000); // 定时60s
        txt_register_validate_smscode.setTextChangedListener(this);
        txt_register_validate_phone.setTextChangedListener(this);
        // Handles pasted phone numbers by dropping a country prefix. For example, "+86" followed
        // by eleven digits leaves only the eleven digits. It returns true only when it has set the
        // text itself.
        txt_register_validate_phone.setOnClipCallback(new ClearEditText.SimpleClipCallback() {
            @Override
            public boolean onPaste(String text) {
                if (!TextUtils.isEmpty(text)) {
                    text = text.trim();
                    // The "86" check comes first. A "+86" value does not start with "86", so it
                    // reaches the next branch, which removes three characters.
                    if (text.startsWith("86")) {
                        text = text.substring(2);
                        txt_register_validate_phone.setText("");
                        txt_register_validate_phone.setText(text);
                        return true;
                    } else if (text.startsWith("+86")) {
                        text = text.substring(3);
                        txt_register_validate_phone.setText("");
                        txt_register_validate_phone.setText(text);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Countdown for the send-code button: onTick disables the button and shows the seconds left,
     * and onFinish restores the original label.
     */
    private class MyTimerUtil extends TimerUtil {

        public MyTimerUtil(long mSecond, long countDownInterval) {
            super(mSecond, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinish) {
            btn_get_smscode.setEnabled(false); // 当前按钮不可用
            // Seconds come from integer division. With 45300 ms left, 45300 / 1000 gives 45, which
            // replaces {count} in the label.
            btn_get_smscode.setText(getString(R.string.register_get_smcode_again).replace("{count}", "" + millisUntilFinish / 1000));
        }

        @Override
        public void onFinish() {
            btn_get_smscode.setText(R.string.register_get_smscode);
            btn_get_smscode.setEnabled(true); // button可用
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated clicks are ignored before any field is read.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // The phone, code and password are read on every click, including cancel, so later async
        // callbacks use the values present at the last click.
        mobile = ActivitysUtil.FormatPhoneEditText.getText(txt_register_validate_phone);
        smsCode = txt_register_validate_smscode.getText().toString();
        password = pwedt_password.getText().toString();
        switch (v.getId()) {
            case R.id.btn_get_smscode:
                if (!checkPhone(mobile))
                    return;
                sendSMSCode(mobile);
                break;
            // Closing saves the password hash and phone draft before finishing through the
            // activity manager.
            case R.id.iv_title_bar_cancel:
                saveData();
                savePhoneData();
                iActManage.finishActivity(this);
                break;
            case R.id.register:
                // The stats event is logged on every register click, before any validation.
                StatService.onEvent(this, "EVENT_REGIST_BASICINFO", "基本信息注册", 1, HashUtils.getMap("MOBILE", mobile));
                // Checks run in order: agreement, phone, code, then password. The first failure
                // shows a message and stops.
                if (!mAgreementCB.isChecked()) {
                    showToastShort(getString(R.string.register_check_agreement));
                    return;
                }
                if (!checkPhone(mobile))
                    return;
                if (!checkCode(smsCode))
                    return;
                // The password must be 8 to 20 letters or digits, with at least one uppercase
                // letter, one lowercase letter and one digit. "Abc12345" passes; "abc12345" fails
                // because it has no uppercase letter.
                if (!RegexUtil.Validate("(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])[a-zA-Z0-9]{8,20}", password)) {
                    showTiShiDialog(getString(R.string.register_dlg_tishi_title_miss),
                            getString(R.string.register_dlg_tishi_msg_psw_required));
                    return;
                }
                // Only the server check of the code continues the flow. Registration starts from
                // its success callback.
                checkSMSCode(mobile, smsCode); //验证码验证
                break;
        }
    }

    /**
     * Writes on a new thread, so the saved value may land after the screen has closed.
     */
    private void saveData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveSData(sdbObject, pwedt_password.getText().toString());
            }
        }).start();

    }

    public void saveSData(SavaFillMsgDao dao, String password) {
        //保存用户注册信息（只存 MD5，不存明文密码）
        dao.save("regist_submit", "password", MD5Util.getMD5Str(password));
    }

    /**
     * 设置注册协议点击事件
     */
    private void setAgreementText() {
        TextView textView = findViewById(R.id.tv_register_agreement_link);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("protocol_type", "prc_reg_vhc");
                startActivity(ProtocolActivity.class, bundle);
            }
        });
    }

    /**
     * 设置隐私政策文本
     */
    private void setPrivacyPolicyText() {
        TextView textView = findViewById(R.id.register_privacy_policy_link);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("protocol_type", "app_privacy_policy");
                startActivityForResult(ProtocolActivity.class, REQUEST_CODE_PROTOCOL, bundle);
            }
        });
    }

    /**
     * The push registration id only picks the route. An empty id goes through validateMobilePlate
     * first, and any other id goes straight to registNext.
     */
    private void registing() {
        //获取极光推送返回的regId
        String regId = JPushInterface.getRegistrationID(Wl01AppContext.getContext());
        if (TextUtils.isEmpty(regId)) {
            validateMobilePlate(regId);
            return;
        }
        registNext();
    }

    /**
     * 判断获取不到regId, 是否失败
     */
    private void validateMobilePlate(String regId) {
        // The map sent here holds the empty regId itself.
        Map<String, Object> param = new HashMap<>();
        param.put("regId", regId);
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(RegisterActivity.this);
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }

            @Override
            public void onNext(Map<String, Object> result) {
                BaseResponse response = new BaseResponse(result);
                // A failed response shows the server message, and registration stops.
                if (response.success) {
                    registNext();
                } else {
                    showToastLong(response.msg);
                }
            }
        }, HttpClient.getService(ApiService.class).validateMobilePlate(param));
    }

    /**
     * Saves the password hash draft and sends the register request. The password is sent as its
     * MD5 string, matching what login sends.
     */
    private void registNext() {
        saveData();
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("smsCode", smsCode);
        map.put("password", MD5Util.getMD5Str(password));
        HttpServices.execute(this, new RequestCallBack(USER_REGISTER),
                HttpClient.getService(ApiService.class).userRegister(map));
    }

    /**
     * Shared callback for register requests. The type passed in selects which success handling
     * runs; any other type ignores a successful response.
     */
    class RequestCallBack implements CommCallBack<Map<String, Object>> {
        private int type;

        public RequestCallBack(int type) {
            this.type = type;

        }

        @Override
        public void onStart() {
            popDialog.show(RegisterActivity.this);
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> result) {
            BaseResponse response = new BaseResponse(result);
            if (response.success) {
                // The user info parsed from the response data is stored before the choice between
                // closing and logging in.
                if (type == USER_REGISTER) {
                    //用户信息保存
                    UserInfo userInfo = GsonUtils.fromJson(response.data, UserInfo.class);
                    MyUserManager.getInstance(RegisterActivity.this).setUserInfo(userInfo);

                    // For a number the user confirmed as already existing, only the mobile is
                    // saved and the screen closes. For a new number, login runs with the same
                    // mobile and password.
                    if (mobileIsExist) {
                        kvUser.saveMobile(mobile);
                        finish();
                    } else {
                        showToastShort(getString(R.string.register_account_sucess));
                        login();//注册成功后自动登录
                    }
                }
            } else {
                showToastLong(response.msg);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves the drafts, then still lets the base class handle the key.
        if (keyCode == event.KEYCODE_BACK) {
            saveData();
            savePhoneData();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 发送验证码
     */
    private void sendSMSCode(String phoneNo) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("phoneNo", phoneNo);

        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(RegisterActivity.this);
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }

            @Override
            public void onNext(Map<String, Object> result) {
                BaseResponse response = new BaseResponse(result);
                // The countdown starts only when the server confirms the code was sent, so a
                // failed request leaves the button usable.
                if (response.success) {
                    showToastShort(getString(R.string.register_sms_sucess));
                    timer.start();
                } else {
                    showToastLong(response.msg);
                }
            }
        }, HttpClient.getService(ApiService.class).sendRegisterCode(values));
    }

    /**
     * 验证验证码
     */
    private void checkSMSCode(String mobile, String validCode) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("mobile", mobile);
        values.put("smsCode", validCode);

        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(RegisterActivity.this);
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }

            @Override
            public void onNext(Map<String, Object> result) {
                BaseResponse response = new BaseResponse(result);
                // A correct code saves the phone draft and moves on to registration.
                if (response.success) {
                    savePhoneData();
                    registing();

                } else {
                    // For response code 1004, a confirm dialog shows the server message.
                    // Confirming hides the password field, starts registration and sets
                    // mobileIsExist, which RequestCallBack reads when the register response
                    // arrives.
                    if (response.code == 1004) {
                        showConfirmDialog(0, "提示",
                                response.msg, null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pwedt_password.setVisibility(View.GONE);
                                        hideDialog();
                                        registing();
                                        mobileIsExist = true;
                                    }
                                },
                                "取消",
                                "确定");

                    } else {
                        showToastLong(response.msg);
                    }
                }
            }
        }, HttpClient.getService(ApiService.class).validateRegisterCode(values));
    }

    /**
     * 检查手机号
     */
    private boolean checkPhone(String phoneNo) {
        // PhoneCheck result 1 and result 2 each show their own message and return false. Any other
        // result is treated as a valid phone number.
        switch (PhoneCheck.check(phoneNo)) {
            case 1:
                showToastShort(getString(R.string.register_phone_empty));
                return false;
            case 2:
                showToastShort(getString(R.string.register_dlg_tishi_msg_mobile_wrong));
                return false;
            default:
                break;
        }
        return true;
    }

    /**
     * 检查验证码
     */
    private boolean checkCode(String smsCode) {
        // Any nonzero result from SmsCodeCheck counts as an invalid code.
        if (SmsCodeCheck.check(smsCode) != 0) {
            showToastShort(getString(R.string.register_valphone_smscode_error));
            return false;
        }
        return true;
    }

    /**
     * 获取保存的手机号码
     */
    private void getPhoneSaveData() {
        String phone = "";
        Bundle bundle = getIntent().getExtras();
        // A phone passed in the launch extras takes priority over the saved draft. If the extras
        // exist without "mobile", phone is null and the isEmpty check below leaves the field
        // untouched.
        if (bundle != null) {
            // 手机号码
            phone = bundle.getString("mobile");
        } else {
            HashMap<String, String> savedValues;
            savedValues = sdbObject.getWidgetValue(CARNOREGIST_PHONE);
            if (savedValues.size() != 0) {
                phone = savedValues.get("txt_register_validate_phone");
            }
        }
        // Only a non-empty phone is written, and the field is then reformatted by
        // FormatPhoneEditText.
        if (!TextUtils.isEmpty(phone)) {
            txt_register_validate_phone.setText(phone);
            ActivitysUtil.FormatPhoneEditText.setPhoneEditText(txt_register_validate_phone);
        }
    }

    /**
     * 保存号码
     */
    private void savePhoneData() {
        // Saves the phone under two groups and the current code under regist_submit, all on a new
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The phone is read through FormatPhoneEditText, the same reader used in onClick.
                final String phone = ActivitysUtil.FormatPhoneEditText.getText(txt_register_validate_phone);
                sdbObject.save(CARNOREGIST_PHONE, "txt_register_validate_phone", phone);
                sdbObject.save("regist_submit", "mobile", phone);
                sdbObject.save("regist_submit", "smsCode", txt_register_validate_smscode.getText().toString());
            }
        }).start();
    }

    /**
     * Shows the password field again in case the confirm dialog for an existing number had hidden
     * it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        pwedt_password.setVisibility(View.VISIBLE);
    }

    /**
     * 注册成功后登录
     */
    private void login() {
        // Logs in with the registered mobile and the MD5 of the password. usemd5Pwd is set to 1
        // alongside the hashed value.
        Map<String, Object> param = new HashMap<>();
        param.put("loginName", mobile);
        param.put("password", MD5Util.getMD5Str(password));
        param.put("productKey", "app-wlhy-vhc");
        param.put("usemd5Pwd", 1);
        HttpServices.execute(this, new CommCallBack<Response<Map<String, Object>>>() {
            @Override
            public void onStart() {
                popDialog.show(RegisterActivity.this);
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }

            @Override
            public void onNext(Response<Map<String, Object>> response) {
                // The session token is read from the SHARETOKEN response header, not the body, and
                // is stored only on success.
                String token = response.headers().get("SHARETOKEN");
                BaseResponse result = new BaseResponse(response.body());
                if (result.success) {
                    ClientAPI.setCurrentToken(RegisterActivity.this, token);
                    UserInfo info = new UserInfo();
                    // A "vhc" object in the body becomes the user info. Without it, only the user
                    // id is taken from body.user.id.
                    if (null != response.body().get("vhc")) {
                        info = GsonUtils.fromJson(response.body().get("vhc").toString(), UserInfo.class);
                    } else {
                        // The id is cast from Double because Gson maps JSON numbers to Double when
                        // parsing into a Map of Objects. For example, 1234.0 becomes 1234.
                        info.setUserId(((Double) ((Map) response.body().get("user")).get("id")).intValue());
                    }
                    kvUser.setVhcId(info.getVhcId());// 无车辆的用户为 0，不沿用上一个用户的车辆
                    kvUser.saveMobile(mobile);
                    // The password stored in the login user info is the one from the response's
                    // user object, not the locally typed one.
                    String userPassword = ((Map) response.body().get("user")).get("password").toString();
                    info.setName(mobile);
                    info.setPassword(userPassword);
                    MyUserManager.getInstance(RegisterActivity.this).setLoginUserInfo(info);
                    // All activities are finished before HomeActivity starts, so this screen does
                    // not stay on the back stack.
                    iActManage.finishAll();
                    startActivity(HomeActivity.class);
                    shanYanDestory();
                    //登录成功发送登录成功广播
                    RegisterActivity.this.sendBroadcast(new Intent("com.dralenia.wlhy.vhc.receiver.registSuccess"));
                } else {
                    showToastLong(result.msg);
                }
            }
        }, HttpClient.getService(ApiService.class).login(param));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the policy screen marks the policy as read. Any other
        // result leaves the flag unchanged.
        if (requestCode == REQUEST_CODE_PROTOCOL && resultCode == Activity.RESULT_OK) {
            isReadPrivacyPolicy = true;
        }
    }

    /**
     * Receives size updates from the password, code and phone fields but does nothing with them.
     */
    @Override
    public void onTextChanged(int size) {

    }
}
