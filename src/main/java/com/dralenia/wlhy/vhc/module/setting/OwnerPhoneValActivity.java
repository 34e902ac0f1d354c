/*
 * Runs a two-step change of the registered mobile number. In the first step a code is sent to the
 * current number and checked. In the second step a code is sent for a new number, which is then
 * bound to the account. activity_flag holds the current step, and onClick uses it to choose the
 * isOld branch of sendSMSCode and checkSMSCode. Each request carries a tag to RequestCallBack,
 * which passes a successful response's data string to handlerMsg. A passed check calls setNewPhone
 * to switch the form, and a successful binding saves the number and finishes. One 60-second
 * countdown and an SMS receiver, active between onResume and onStop, serve both steps.
 */
package com.dralenia.wlhy.vhc.module.setting;

import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ActivitysUtil;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.L;
import com.dralenia.wlhy.vhc.common.util.TimerUtil;
import com.dralenia.wlhy.vhc.common.widget.ClearEditText;
import com.dralenia.wlhy.vhc.common.widget.listener.TextChangedListener;
import com.dralenia.wlhy.vhc.constant.Constant;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.engine.impl.PhoneCheck;
import com.dralenia.wlhy.vhc.engine.impl.SmsCodeCheck;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.receiver.SmsReciver;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机验证
 */
public class OwnerPhoneValActivity extends BaseActivity implements
        TextChangedListener {

    /**
     * Shows the masked current number during step one; setNewPhone hides it.
     */
    private TextView txt_validate_phone;// 手机号
    private ClearEditText txt_register_validate_smscode; // 验证码
    /**
     * Input for the new number, made visible only by setNewPhone; its value is read through
     * ActivitysUtil.FormatPhoneEditText.getText each time a request is built.
     */
    private ClearEditText cedt_validate_phone;
    private TextView btn_get_smscode;// 获取验证码
    private Button btn_register_next;// 下一步
    private TextView tv_title_bar_title;// 标题
    private ImageView iv_title_bar_cancel;// 关闭
    private LinearLayout ll_old_phone_bezhu;

    /**
     * Created in initData, started by handlerMsg only after the server reports a code was sent,
     * and cancelled by setNewPhone.
     */
    private MyTimerUtil timer;
    /**
     * Read from the user info in initData; sent as mobile in step one and as old_mobile when
     * requesting a code for the new number.
     */
    private String oldPhone;    // 旧手机号

    /**
     * Non-null only while registered; initListener and onStop use null to tell whether a receiver
     * is currently registered.
     */
    private SmsReciver mSmsReciver;

    // 当前步骤: 验证旧手机 / 绑定新手机
    private final int ACTIVITY_OLD = 1;
    private final int ACTIVITY_NEW = 2;
    /**
     * Moved to ACTIVITY_NEW only by setNewPhone; onClick reads it to decide which request branch
     * runs.
     */
    private int activity_flag = ACTIVITY_OLD;

    /**
     * Request tags handed to RequestCallBack and matched in handlerMsg, so the four values must
     * stay distinct from each other.
     */
    private final int SENDDRIREGEDITCODE_OLD = 1;   // 旧手机发送短信结果
    private final int VERIFYDRIREGEDITCODE_OLD = 2; // 旧手机验证短信结果
    private final int SENDDRIREGEDITCODE_NEW = 3;   // 新手机发送短信结果
    private final int BINDNEWPHONE = 4;             // 绑定手机结果

    @Override
    public void onClick(View v) {
        // Returns with no action when ClickUtils.isFastClick reports a rapid repeat tap, so one
        // tap sends at most one request.
        if (ClickUtils.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.btn_get_smscode:
                // 获取验证码
                if (activity_flag == ACTIVITY_OLD) {
                    sendSMSCode(true);
                } else {
                    sendSMSCode(false);
                }
                break;
            case R.id.btn_register_next:
                // 下一步
                String smscode = txt_register_validate_smscode.getText().toString();
                // A code that fails the format check shows a toast and sends nothing.
                if (!checkCode(smscode))
                    return;
                if (activity_flag == ACTIVITY_OLD) {
                    checkSMSCode(true, smscode);
                } else {
                    checkSMSCode(false, smscode);
                }
                break;
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            default:
                break;
        }
    }

    // 验证短信验证码
    private void checkSMSCode(boolean isOld, String smscode) {
        // Step one posts mobile and verify to changeMobileCheckVerify. Step two first validates
        // the new number, then posts userId, new_mobile and verify to changeMobile. An invalid new
        // number stops after a toast without a request.
        Map<String, Object> map = new HashMap<>();
        if (isOld) {
            map.put("mobile", oldPhone);
            map.put("verify", smscode);
            HttpServices.execute(this, new RequestCallBack(VERIFYDRIREGEDITCODE_OLD),
                    HttpClient.getService(ApiService.class).changeMobileCheckVerify(map));
        } else {
            // The new number is read at the moment of the tap rather than taken from the earlier
            // code request, so edits made after sending are what gets bound.
            String phone = ActivitysUtil.FormatPhoneEditText.getText(cedt_validate_phone);
            if (!checkPhone(phone)) {
                return;
            }
            map.put("userId", myuser.getUserInfo().getUserId());
            map.put("new_mobile", phone);
            map.put("verify", smscode);
            HttpServices.execute(this, new RequestCallBack(BINDNEWPHONE),
                    HttpClient.getService(ApiService.class).changeMobile(map));
        }
    }

    // 发送短信
    private void sendSMSCode(boolean isOld) {
        // Step one asks for a code for the stored old number. Step two needs a valid new number
        // and sends both old_mobile and new_mobile. The countdown starts only when handlerMsg sees
        // success.
        Map<String, Object> map = new HashMap<>();
        if (isOld) {
            map.put("mobile", oldPhone);
            HttpServices.execute(this, new RequestCallBack(SENDDRIREGEDITCODE_OLD),
                    HttpClient.getService(ApiService.class).changeMobileSendVerify(map));
        } else {
            String phone = ActivitysUtil.FormatPhoneEditText.getText(cedt_validate_phone);
            if (!checkPhone(phone)) {
                return;
            }
            map.put("old_mobile", oldPhone);
            map.put("new_mobile", phone);
            HttpServices.execute(this, new RequestCallBack(SENDDRIREGEDITCODE_NEW),
                    HttpClient.getService(ApiService.class).changeMobileNewVerify(map));
        }
    }

    // 验证短信验证码
    private boolean checkCode(String smscode) {
        // Any non-zero result from SmsCodeCheck.check counts as invalid; the particular value does
        // not change the message.
        if (SmsCodeCheck.check(smscode) != 0) {
            showToastShort(getString(R.string.register_valphone_smscode_error));
            return false;
        }
        return true;
    }

    private boolean checkPhone(String mobile) {
        // State 1 gives the empty-number toast and state 2 the wrong-number toast; every other
        // state is accepted.
        int state = PhoneCheck.check(mobile);
        if (state == 1) {
            showToastShort(getString(R.string.register_phone_empty));
            return false;
        }
        if (state == 2) {
            showToastShort(getString(R.string.register_dlg_tishi_msg_mobile_wrong));
            return false;
        }
        return true;
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_owner_val);
    }

    @Override
    public void initUI() {
        txt_validate_phone = (TextView) findViewById(R.id.txt_validate_phone);
        txt_register_validate_smscode = (ClearEditText) findViewById(R.id.txt_register_validate_smscode);
        cedt_validate_phone = (ClearEditText) findViewById(R.id.cedt_validate_phone);
        btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);
        btn_register_next = (Button) findViewById(R.id.btn_register_next);
        ll_old_phone_bezhu = (LinearLayout) findViewById(R.id.ll_old_phone_bezhu);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        iv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);

        btn_get_smscode.setOnClickListener(this);
        btn_register_next.setOnClickListener(this);
        tv_title_bar_title.setText("修改注册手机");
        iv_title_bar_cancel.setOnClickListener(this);
        txt_register_validate_smscode.setTextChangedListener(this);
    }

    @Override
    public void initData() {
        // Each initData starts the flow again at the old-number step.
        activity_flag = ACTIVITY_OLD;
        // 60 000 ms in total with a 1 000 ms interval, so onTick relabels the button about once a
        // second.
        timer = new MyTimerUtil(60 * 1000, 1000);
        // Next stays disabled until onTextChanged finds both required fields non-empty.
        btn_register_next.setEnabled(false);

        txt_register_validate_smscode.setTextChangedListener(this);
        oldPhone = myuser.getUserInfo().getDriver_mobile();
        // Replaces characters 3 to 6 with the mask: for example, 12345678901 becomes 123****8901.
        String oldPhoneStar = replaceString(oldPhone, "****", 3, 7);
        txt_validate_phone.setText(oldPhoneStar);

        setKeFuText();
    }

    // 设置客服电话
    private void setKeFuText() {
        // Appends Constant.SERVICE_PHONE to the label text from the layout. Only the appended
        // range, from label.length() to the end, is made bold and given a URLSpan.
        // LinkMovementMethod is needed for the span to react to taps.
        TextView tv_kefu_phone = (TextView) findViewById(R.id.tv_kefu_phone);
        String label = tv_kefu_phone.getText().toString();
        String phone = Constant.SERVICE_PHONE;
        SpannableString span = new SpannableString(label + phone);
        span.setSpan(new StyleSpan(Typeface.BOLD), label.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        URLSpan urlSpan = new URLSpan(Constant.SERVICE_PHONE);
        span.setSpan(urlSpan, label.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_kefu_phone.setText(span);
        tv_kefu_phone.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 对文本字符串进行** 处理
     */
    private String replaceString(String src, String mask, int start, int end) {
        // Keeps src before start and from end onward, with the mask in between. A null or empty
        // src returns an empty string. A start past the last index logs and also returns an empty
        // string.
        String s = "";
        if (TextUtils.isEmpty(src)) {
            return s;
        }
        if (start > src.length() - 1) {
            L.e("截取手机号码越界了");
            return s;
        }
        String head = src.substring(0, start);
        String tail = src.substring(end);
        return head + mask + tail;
    }

    @Override
    public void onTextChanged(int id) {
        // Only edits to the new-number field are reformatted; the code field just triggers the
        // enable check below.
        if (id == R.id.cedt_validate_phone) {
            ActivitysUtil.FormatPhoneEditText.setPhoneEditText(cedt_validate_phone);
        }
        String mobile = txt_validate_phone.getText().toString().trim();
        String smsCode = txt_register_validate_smscode.getText().toString().trim();
        // The button is enabled when the displayed number text and the trimmed code are both
        // non-empty.
        boolean isNextClickable = !TextUtils.isEmpty(mobile)
                && !TextUtils.isEmpty(smsCode);
        btn_register_next.setEnabled(isNextClickable);
    }

    private void initListener() {
        // The null guard keeps repeated onResume calls from registering a second receiver. Each
        // received message is written into the code field.
        if (mSmsReciver == null) {
            mSmsReciver = new SmsReciver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            // Requests the highest priority on the filter for this SMS broadcast action.
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(mSmsReciver, filter);
            mSmsReciver
                    .setOnReceivedMessageListener(new SmsReciver.MessageListener() {
                        @Override
                        public void onReceived(String message) {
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

        // Pairs with the registration in initListener; clearing the field lets the next onResume
        // register again.
        if (mSmsReciver != null) {
            unregisterReceiver(mSmsReciver);
            mSmsReciver = null;
        }
    }

    /**
     * requestType is the request tag given to RequestCallBack, not an activity step. Its values overlap
     * ACTIVITY_OLD and ACTIVITY_NEW numerically, but the two are unrelated.
     */
    public void handlerMsg(String data, int requestType) {
        // data is parsed with Boolean.parseBoolean, so only the text true (in any letter case)
        // counts as success; null or anything else takes the failure branch.
        switch (requestType) {
            case SENDDRIREGEDITCODE_OLD:
                boolean oldSent = Boolean.parseBoolean(data);
                if (oldSent) {
                    // 发送短信成功
                    showToastLong(getString(R.string.register_sms_sucess));
                    timer.start();
                } else {
                    // 短信发送失败
                    showToastLong(getString(R.string.sms_number_send_error));
                }
                break;
            case VERIFYDRIREGEDITCODE_OLD:
                boolean verify = Boolean.parseBoolean(data);
                if (verify) {
                    // 验证短信成功
                    setNewPhone();
                } else {
                    // 验证短信失败
                    showToastLong(getString(R.string.register_valphone_smscode_error));
                }
                break;
            case SENDDRIREGEDITCODE_NEW:
                boolean newSent = Boolean.parseBoolean(data);
                if (newSent) {
                    // 发送短信成功
                    showToastLong(getString(R.string.register_sms_sucess));
                    timer.start();
                } else {
                    // 短信发送失败
                    showToastLong(getString(R.string.sms_number_send_error));
                }
                break;
            case BINDNEWPHONE:
                // 绑定新手机号
                boolean bound = Boolean.parseBoolean(data);
                if (bound) {
                    // 绑定成功
                    doBandSuceed();
                } else {
                    // 绑定失败
                    showToastLong(getString(R.string.register_valphone_smscode_error));
                }
                break;
        }
    }

    // 绑定新手机成功
    private void doBandSuceed() {
        // The new number is read from the field before finishing. It is stored on the user info,
        // saved through MyUserManager and kept as the login mobile that the SMS-code screens read.
        myuser.getUserInfo().setMobile(ActivitysUtil.FormatPhoneEditText.getText(cedt_validate_phone));
        // The updated user info is stored through MyUserManager, and the mobile is saved with
        // kvUser before the screen closes.
        MyUserManager.getInstance(this).setUserInfo(myuser.getUserInfo());
        kvUser.saveMobile(myuser.getUserInfo().getMobile());
        showToastShort("修改手机号成功");
        iActManage.finishActivity(this);
        // Runs after this activity is finished, so going back from the success screen does not
        // return to this form.
        startActivity(OwnerPhoneSuceedActivity.class);
    }

    // 验证旧手机成功,填写新手机号
    private void setNewPhone() {
        // Stops the step-one countdown; the lines below restore the button label and enable it
        // directly.
        timer.cancel();
        cedt_validate_phone.setVisibility(View.VISIBLE);
        txt_validate_phone.setVisibility(View.GONE);
        ll_old_phone_bezhu.setVisibility(View.GONE);
        // Clears the old-number code so it cannot be submitted as the code for the new number.
        txt_register_validate_smscode.setText("");
        btn_get_smscode.setText(getString(R.string.register_get_smscode));
        // From here on, onClick sends and checks using the new-number branches.
        activity_flag = ACTIVITY_NEW;
        btn_get_smscode.setEnabled(true);
        cedt_validate_phone.requestFocus();
        // Makes typing in the new-number field go through onTextChanged, which reformats it.
        cedt_validate_phone.setTextChangedListener(this);
    }

    /**
     * Holds the request tag. onNext wraps the raw map in BaseResponse: on success it passes the
     * data string and tag to handlerMsg, otherwise it shows the server message. onStart and
     * onCompleted do nothing, so no progress dialog appears.
     */
    class RequestCallBack implements CommCallBack<Map<String, Object>> {
        private int requestType;

        public RequestCallBack(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onNext(Map<String, Object> value) {
            BaseResponse response = new BaseResponse(value);
            if (response.success) {
                handlerMsg(response.getData(), requestType);
            } else {
                showToastShort(response.msg);
            }
        }

        @Override
        public void onCompleted() {

        }
    }

    /**
     * 倒计时器
     */
    private class MyTimerUtil extends TimerUtil {

        public MyTimerUtil(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * 间隔回调
         */
        @Override
        public void onTick(long millisUntilFinished) {
            btn_get_smscode.setEnabled(false);
            // Replaces {count} with whole seconds left: for example, 42 300 ms shows 42.
            btn_get_smscode.setText(getString(R.string.register_get_smcode_again).replace("{count}", (millisUntilFinished / 1000) + ""));
        }

        /**
         * 结束回调
         */
        @Override
        public void onFinish() {
            // Restores the original label and re-enables the button, so a new code can be
            // requested.
            btn_get_smscode.setText(R.string.register_get_smscode);
            btn_get_smscode.setEnabled(true);
        }
    }
}
