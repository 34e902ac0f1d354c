/*
 * Lets a user submit the four-digit unlock code that customer service issues, and opens
 * BankOrderActivity when the server confirms it. The confirm button is enabled only while the
 * input holds non-blank text, and the code must pass SmsCodeCheck before it is sent together with
 * the user's vehicle id. An SMS receiver is registered in onResume and removed in onStop, and it
 * writes any message it gets into the code field. The service phone number in the footer is shown
 * bold and can be tapped to dial.
 */
package com.dralenia.wlhy.vhc.pay;

import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.http.ClientAPIAbstract;
import com.dralenia.wlhy.vhc.common.http.request.BankUnusualLockCodeCheckRequest;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.widget.ClearEditText;
import com.dralenia.wlhy.vhc.common.widget.listener.TextChangedListener;
import com.dralenia.wlhy.vhc.constant.Constant;
import com.dralenia.wlhy.vhc.engine.impl.SmsCodeCheck;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.receiver.SmsReciver;

import java.util.Map;

/**
 * 锁单验证码提交页（四位解锁码）
 */
public class LockCheckActivity extends BaseActivity implements TextChangedListener{

    private TextView tv_title_bar_title;//标题
    private ImageView tv_title_bar_cancel;//关闭
    private ClearEditText txt_register_validate_smscode;//输入的验证码
    private Button btn_register_next;//确认按钮
    private TextView btn_get_smscode;
    /**
     * Null whenever the activity is stopped; onResume creates and registers it again only when it
     * is null.
     */
    private SmsReciver mSmsReciver;

    @Override
    public void onClick(View view) {
        if(ClickUtils.isFastClick()){
            return;
        }
        switch (view.getId()) {
            case R.id.btn_register_next:
                String code = txt_register_validate_smscode.getText().toString();
                // A code rejected by SmsCodeCheck shows a toast and no request is made.
                if (!checkCode(code)) {
                    break;
                }
                checkSMSCode(code);
                break;
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
        }
    }

    /**
     * 解锁码校验
     */
    private void checkSMSCode(String code) {
        // The vehicle id is turned into a string and sent with the entered code.
        BankUnusualLockCodeCheckRequest bankUnusualLockCodeCheckRequest = new BankUnusualLockCodeCheckRequest(code,""+myuser.getUserInfo().getVhcId());
        Map<String,Object> maps = bankUnusualLockCodeCheckRequest.getMap();
        ClientAPI.requestAPIServer(this,maps, new RequestCallBack());
    }

    //判断是否输入验证码
    private boolean checkCode(String code) {
        if (SmsCodeCheck.check(code) != 0) {
            showToastShort(getString(R.string.register_valphone_smscode_error));
            return false;
        }
        return true;
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lock_check);
    }

    @Override
    public void initUI() {
        txt_register_validate_smscode = (ClearEditText) findViewById(R.id.txt_register_validate_smscode);
        btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);
        btn_register_next = (Button) findViewById(R.id.btn_register_next);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        btn_get_smscode.setOnClickListener(this);
        btn_register_next.setOnClickListener(this);
        tv_title_bar_title.setText(getString(R.string.order_bank_lock_title));
        tv_title_bar_cancel.setOnClickListener(this);
        txt_register_validate_smscode.setTextChangedListener(this);
    }

    @Override
    public void initData() {
        // The button stays disabled until onTextChanged sees non-blank input.
        btn_register_next.setEnabled(false);
        txt_register_validate_smscode.setTextChangedListener(this);
        setPhoneText();
    }

    /**
     * 设置底部啊带电话号码说明（可打电话）
     */
    private void setPhoneText() {
        String phone = Constant.SERVICE_PHONE;
        String msg = "请联系客服"+phone+"验证身份获取四位解锁码(解锁码30分钟有效)，然后点击下一步进入订单收款账号修改";//主体文字
        TextView tvBottomBeizhu = findViewById(R.id.tv_bottom_beizhu);
        /**----------------------------------------------------------**/
        //操作字符串
        SpannableString sb = new SpannableString(msg);

        //获取电话号码的position
        int start = "请联系客服".length();
        // The phone number follows the prefix directly, so its span starts at the prefix length (5
        // characters) and covers phone.length() characters.
        int end = start + phone.length();

        //加粗显示
        sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //可拨号
        sb.setSpan(new URLSpan("tel:"+phone), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //赋值显示
        tvBottomBeizhu.setText(sb);

        //这句得加上，设置movementMethod
        tvBottomBeizhu.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onTextChanged(int total) {
        //是否输了字
        boolean entered = !TextUtils.isEmpty(txt_register_validate_smscode.getText().toString().trim());
        // Input of spaces only keeps the button disabled, because the text is trimmed before the
        // check.
        btn_register_next.setEnabled(entered);
    }

    /**
     * 监听事件
     */
    private void initListener () {
        // Guarded by null so a second onResume without an onStop in between does not register it
        // twice.
        if (mSmsReciver==null) {
            mSmsReciver = new SmsReciver();
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            // Highest priority, so this receiver is offered incoming SMS broadcasts before
            // lower-priority ones.
            intentFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(mSmsReciver, intentFilter);
            mSmsReciver.setOnReceivedMessageListener(new SmsReciver.MessageListener() {
                @Override
                public void onReceived(String message) {
                    // The whole message text goes into the field, and setting it also goes through
                    // onTextChanged, which can enable the button.
                    txt_register_validate_smscode.setText(message);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initListener ();//初始化监听器
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistered and set to null together, so the next onResume registers a fresh receiver.
        if (null!=mSmsReciver) {
            unregisterReceiver(mSmsReciver);
            mSmsReciver = null;
        }
    }

    /**
     * 请求回调
     */
    class RequestCallBack implements ClientAPIAbstract.MyHttpRequestCallback {

        @Override
        public void onStart() {
            // The loading dialog covers the request and is hidden in onFinish.
            popDialog.show(LockCheckActivity.this, 1);
        }

        @Override
        public void onFinish() {
            popDialog.hide();
        }

        @Override
        public void onSuccess(String result) {
            BaseResponse response = new BaseResponse(result);
            if (response.success) {
                // Only "true", in any letter case, counts as a match; null or any other text takes
                // the mismatch branch.
                boolean matched = Boolean.parseBoolean(response.getData());
                if(matched){//解锁码校验成功
                    //跳转订单页
                    startActivity(BankOrderActivity.class);
                }else{//解锁码校验失败
                    showToastShort(getString(R.string.order_bank_lock_smscode_error));
                }
            }else{
                // A failed response with no message shows nothing.
                if(response.msg != null){
                    showToastShort(response.msg);
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // The transport error is shown with its number in brackets; for example, message "x"
            // with number 404 shows "x(404)".
            showToastShort(strMsg+"("+errorNo+")");
        }
    }
}
