/*
 * Verifies the owner's phone by SMS before an oil-card action, then carries that action out. The
 * caller passes an int "type" (0 bind, 1 report loss, 2 delete, 3 set default), an "oilId" and a
 * "carNo" extra. The type picks both the SMS template name and the follow-up request. The phone
 * field is filled from the logged-in user and locked; asking for a code starts a 60-second
 * countdown, and a successful check leads handlerMsg to open the add-card page or send the
 * matching card request. While the page is resumed, an SMS receiver writes incoming message text
 * into the code field.
 */
package com.dralenia.wlhy.vhc.module.carordriver;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ActivitysUtil;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.TimerUtil;
import com.dralenia.wlhy.vhc.common.widget.ClearEditText;
import com.dralenia.wlhy.vhc.common.widget.listener.TextChangedListener;
import com.dralenia.wlhy.vhc.engine.CarDriverManager;
import com.dralenia.wlhy.vhc.engine.impl.PhoneCheck;
import com.dralenia.wlhy.vhc.engine.impl.SmsCodeCheck;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.CarDriver;
import com.dralenia.wlhy.vhc.receiver.SmsReciver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 油卡操作短信验证
 */
public class OilCardPhoneValActivity extends BaseActivity implements TextChangedListener {
    private static final String TAG = OilCardPhoneValActivity.class.getSimpleName();
    /**
     * 电话号码Et
     */
    private EditText txt_validate_phone;
    /**
     * 验证码Et
     */
    private ClearEditText txt_register_validate_smscode;
    /**
     * 获取短信验证码Tv
     */
    private TextView btn_get_smscode;
    /**
     * 下一步
     */
    private Button btn_register_next;
    /**
     * 标题
     */
    private TextView tv_title_bar_title;
    /**
     * 返回Iv
     */
    private ImageView tv_title_bar_cancel;
    /**
     * 倒计时工具类
     */
    private MyTimerUtil timer;
    /**
     * Refreshed from the phone field on every click before the switch, so handlerMsg reads the
     * number from the most recent click.
     */
    private String phone;
    private int come = 1;
    private CarDriver cdriver;

    private SmsReciver mSmsReciver;

    /**
     * Action code from the "type" extra; -1 means none was given, and then neither the send
     * request nor the check request is made.
     */
    int requesttype = -1;
    int oilId = -1;
    /**
     * Filled from the "carNo" extra and sent as "no" only when setting a card as default (type 3).
     */
    String cardNo = null;

    @Override
    public void onClick(View view) {
        // Drops a click that follows the previous one too closely, so one tap cannot start two
        // requests.
        if (ClickUtils.isFastClick()) {
            return;
        }

        // 手机号
        phone = ActivitysUtil.FormatPhoneEditText.getText(txt_validate_phone);
        switch (view.getId()) {


            // Requests a code only after the number passes checkPhone; the countdown starts later,
            // in handlerMsg, once the server confirms the send.
            case R.id.btn_get_smscode:
                if (!checkPhone(phone)) {
                    return;
                }

                sendSMSCode(phone);
                break;
            // Both the number and the code are checked locally first; only then is the code sent
            // to the server.
            case R.id.btn_register_next:
                if (!checkPhone(phone)) {
                    return;
                }
                String smsCode = txt_register_validate_smscode.getText().toString();
                if (!checkCode(smsCode)) {
                    return;
                }

                checkSMSCode(phone, smsCode);
                break;
            case R.id.iv_title_bar_cancel:// 返回上一页
                iActManage.finishActivity(this);
                break;

            default:
                break;
        }
    }


    /**
     * Builds the same type name as sendSMSCode, so the server checks the code against the template
     * it was sent with; the answer comes back through RequestCallBack as VERIFYDRIREGEDITCODE. A
     * type outside 0 to 3, other than -1, leaves the type name empty.
     */
    private void checkSMSCode(String mobile, String smsCode) {
        if (requesttype == -1) return;
        String smsType = "";
        if (requesttype == 0)
            smsType = "vhc_fuelCard_bind";
        //补卡
        else if (requesttype == 1)
            smsType = "vhc_fuelCard_loss";
        //删除
        else if (requesttype == 2)
            smsType = "vhc_fuelCard_delete";
        else if (requesttype == 3)
            smsType = "vhc_fuelCard_default";

        // The request identifies the account by the vehicle id from the user profile, together
        // with the type name and the typed code.
        Map<String, Object> param = new HashMap<>();
        param.put("vhcId", myuser.getUserInfo().getVhcId());
        param.put("type", smsType);
        param.put("code", smsCode);
        // 请求服务器
        HttpServices.execute(this, new RequestCallBack(VERIFYDRIREGEDITCODE), HttpClient.getService(ApiService.class).verifyCode(param));

    }


    /**
     * 获取短信验证码
     */
    private void sendSMSCode(String mobile) {
        // Same guard as the verify path: without a type extra no code is requested.
        if (requesttype == -1) return;
        String smsType = "";
        if (requesttype == 0)
            smsType = "vhc_fuelCard_bind";
            //补卡
        else if (requesttype == 1)
            smsType = "vhc_fuelCard_loss";
            //删除
        else if (requesttype == 2)
            smsType = "vhc_fuelCard_delete";
        else if (requesttype == 3)
            smsType = "vhc_fuelCard_default";

        // Only the vehicle id and type name are sent; the response arrives as SENDDRIREGEDITCODE
        // and starts the countdown if its data reads true.
        Map<String, Object> param = new HashMap<>();
        param.put("vhcId", myuser.getUserInfo().getVhcId());
        param.put("type", smsType);
        // 请求服务器
        HttpServices.execute(this, new RequestCallBack(SENDDRIREGEDITCODE), HttpClient.getService(ApiService.class).sendCode(param));

    }


    /**
     * 电话号码校验
     *
     * @param phone 手机号
     * @return true 为正确的手机号
     */
    private boolean checkPhone(String phone) {
        // Result 1 shows the empty-number message and 2 the wrong-format message; any other result
        // counts as a valid number.
        switch (PhoneCheck.check(phone)) {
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
     * 短信验证码校验
     *
     * @param code 短信验证码
     * @return true 为正确的短信验证码
     */
    private boolean checkCode(String code) {
        // Any non-zero result from SmsCodeCheck is treated as a bad code, with one message for all
        // such cases.
        if (SmsCodeCheck.check(code) != 0) {
            showToastShort(getString(R.string.register_valphone_smscode_error));
            return false;
        }
        return true;
    }


    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_oil_val);
    }

    @Override
    public void initUI() {
        txt_validate_phone = (EditText) findViewById(R.id.txt_validate_phone);
        txt_register_validate_smscode = (ClearEditText) findViewById(R.id.txt_register_validate_smscode);
        btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);
        btn_register_next = (Button) findViewById(R.id.btn_register_next);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        btn_get_smscode.setOnClickListener(this);
        btn_register_next.setOnClickListener(this);
        tv_title_bar_title.setText("验证手机");
        tv_title_bar_cancel.setOnClickListener(this);

        txt_register_validate_smscode.setTextChangedListener(this);
        // Prefilled with the account owner's number and disabled, so the code is always requested
        // for that number.
        txt_validate_phone.setText(myuser.getUserInfo().getOwner_mobile());
        txt_validate_phone.setEnabled(false);

    }

    @Override
    public void initData() {
        // 实例化倒计时工具类
        timer = new MyTimerUtil(60000, 1000);
        //设置button无效
        btn_register_next.setEnabled(false);

        txt_register_validate_smscode.setTextChangedListener(this);


        // Missing extras fall back to -1, -1 and null.
        requesttype = getIntent().getIntExtra("type", -1);
        oilId = getIntent().getIntExtra("oilId", -1);
        cardNo = getIntent().getStringExtra("carNo");

    }

    /**
     * Status codes handed to RequestCallBack; handlerMsg switches on them to decide how to read
     * the response data.
     */
    private final int ISCHECK = 0;
    private final int SENDDRIREGEDITCODE = 1;
    private final int VERIFYDRIREGEDITCODE = 2;


    @Override
    public void onTextChanged(int id) {
        // Reformats the phone field's text when that field changes; the button state is then
        // recomputed from both fields.
        if (id == R.id.txt_validate_phone) {
            ActivitysUtil.FormatPhoneEditText.setPhoneEditText(txt_validate_phone);
        }
        String mobile = txt_validate_phone.getText().toString().trim();
        String code = txt_register_validate_smscode.getText().toString().trim();
        // Values are trimmed, so a field holding only spaces keeps the button off; e.g. a number
        // present and a code of " " gives false.
        boolean canSubmit = !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(code);
        btn_register_next.setEnabled(canSubmit);
    }


    /**
     * Callback for the final card request (loss, delete, default). On success it closes this page
     * and OilCardDetailActivity; on failure it shows the server message and closes only this page.
     * The loading dialog spans onStart to onCompleted.
     */
    class OperationCallback implements CommCallBack<Map<String, Object>> {

        private int status;

        private OperationCallback(int status) {
            this.status = status;
        }

        @Override
        public void onStart() {
            popDialog.show(OilCardPhoneValActivity.this);
        }

        @Override
        public void onNext(Map<String, Object> result) {
            BaseResponse response = new BaseResponse(result);
            if (response.success) {

                iActManage.finishActivity(OilCardPhoneValActivity.this);
                iActManage.finishActivity(OilCardDetailActivity.class);
            } else {

                showToastShort(response.msg);
                iActManage.finishActivity(OilCardPhoneValActivity.this);
            }
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }
    }

    /**
     * Callback for the send and verify requests. A successful response passes its data string and
     * the stored status code to handlerMsg; a failure only shows the server message and leaves the
     * page open for another try.
     */
    class RequestCallBack implements CommCallBack<Map<String, Object>> {


        private int statue;

        public RequestCallBack(int status) {
            statue = status;
        }

        @Override
        public void onStart() {
            popDialog.show(OilCardPhoneValActivity.this);
        }

        @Override
        public void onNext(Map<String, Object> result) {
            BaseResponse response = new BaseResponse(result);
            if (response.success) {
                handlerMsg(response.getData(), statue);

            } else {
                showToastShort(response.msg);
            }

        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }
    }

    /**
     * The null check means a resume without a stop in between does not register a second receiver.
     */
    private void initListener() {
        if (mSmsReciver == null) {
            mSmsReciver = new SmsReciver();
            //提高短信广播接收优先级
            IntentFilter mIntentFilter = new IntentFilter(
                    "android.provider.Telephony.SMS_RECEIVED");
            // Highest priority for this ordered broadcast, so this receiver is offered the SMS
            // ahead of lower-priority receivers.
            mIntentFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(mSmsReciver, mIntentFilter);

            mSmsReciver.setOnReceivedMessageListener(new SmsReciver.MessageListener() {
                @Override
                public void onReceived(String message) {
                    // Whatever text the receiver passes on replaces the code field's content.
                    txt_register_validate_smscode.setText(message);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistered and cleared on stop, so the next onResume registers a fresh receiver.
        if (mSmsReciver != null) {
            unregisterReceiver(mSmsReciver);
            mSmsReciver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would keep the closed page and its views.
        timer.cancel();
    }

    /**
     * Routes a successful response by status. Data strings for the send and verify steps are read
     * with Boolean.parseBoolean, so only "true" in any letter case counts; any other text,
     * including null, does nothing and shows no message.
     */
    public void handlerMsg(String msg, int status) {

        switch (status) {
            case ISCHECK:
                // Looks up the entered number among the returned drivers: a match offers to save
                // that driver and close the page, and no match opens DriverCarCardActivity with
                // the number.
                List<CarDriver> cds = GsonUtils.fromJsonList(msg, CarDriver.class);
                final CarDriver registeredDriver = CarDriverManager.getDriverByPhone(cds, phone);

                if (registeredDriver != null) {
                    showConfirmDialog(
                            "验证手机",
                            "该司机已注册,是否返回直接选择", new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    if (ClickUtils.isFastClick()) {
                                        return;
                                    }
                                    kvUser.saveDriverByPhone(GsonUtils.createGsonString(registeredDriver));
                                    iActManage.finishActivity(OilCardPhoneValActivity.this);

                                }
                            });
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("mobile", phone);
                    startActivity(DriverCarCardActivity.class, bundle);
                }

                break;

            case SENDDRIREGEDITCODE:
                boolean timerState = Boolean.parseBoolean(msg);
                if (timerState) {
                    showToastShort(getString(R.string.register_sms_sucess));
                    // The countdown starts only after the server reports the code as sent, which
                    // disables the send button until it finishes.
                    timer.start();
                }
                break;
            case VERIFYDRIREGEDITCODE:
                boolean validateCode = Boolean.parseBoolean(msg);
                // After the code is accepted, each type builds its request on a base of vehicle id
                // and user id; type 0 sends nothing here and moves to AddOilCardActivity instead.
                if (validateCode) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("vhcId", myuser.getUserInfo().getVhcId());
                    param.put("userId", myuser.getUserInfo().getUserId());
                    //绑定
                    if (requesttype == 0) {
                        startActivity(AddOilCardActivity.class);
                        iActManage.finishActivity(this);
                    }
                    //挂失
                    else if (requesttype == 1) {
                        param.put("id", oilId);
                        // The loss, delete and default requests are all handled by
                        // OperationCallback. The status passed to it is stored but never read.
                        HttpServices.execute(this, new OperationCallback(0), HttpClient.getService(ApiService.class).reportLoss(param));
                    }
                    //删除
                    else if (requesttype == 2) {
                        // Delete sends the card id and the typed code again; report loss sends
                        // only the id.
                        param.put("id", oilId);
                        param.put("smsCode", txt_register_validate_smscode.getText().toString());
                        HttpServices.execute(this, new OperationCallback(0), HttpClient.getService(ApiService.class).deleteOilCard(param));
                    } else if (requesttype == 3) {
                        // Default setting keys the card by number rather than by oilId and sends
                        // main as 1, together with the code the user typed.
                        param.put("no", cardNo);
                        param.put("main", 1);
                        param.put("smsCode", txt_register_validate_smscode.getText().toString());
                        HttpServices.execute(this, new OperationCallback(0), HttpClient.getService(ApiService.class).saveOilCardNew(param));
                    }

                }
                break;
            default:
                break;
        }

    }

    /**
     * 倒计时工具类
     */
    private class MyTimerUtil extends TimerUtil {
        public MyTimerUtil(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick, so repeat requests are blocked for the whole countdown.
            btn_get_smscode.setEnabled(false);
            // Whole seconds left replace {count}; e.g. 45,300 ms remaining shows 45.
            btn_get_smscode.setText(getString(R.string.register_get_smcode_again).replace("{count}", (millisUntilFinished / 1000) + ""));
        }

        @Override
        public void onFinish() {
            // Restores the original label and re-enables the button once the 60 seconds run out.
            btn_get_smscode.setText(R.string.register_get_smscode);
            btn_get_smscode.setEnabled(true);
        }
    }
}
