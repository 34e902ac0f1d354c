/*
 * Shows the driver's e-card and linked bank card and submits a withdrawal request that needs an
 * SMS code. initData reads the user ids and mobile and starts fetching the card details. Sending
 * the SMS code and submitting the withdrawal both go through RequestCallBack, which passes the
 * reply to doSucess or doFail using a request-kind constant. A successful code request starts a
 * 60-second countdown on the send button. A successful withdrawal closes the page.
 */
package com.dralenia.wlhy.vhc.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.StringUtils;
import com.dralenia.wlhy.vhc.common.util.TimerUtil;
import com.dralenia.wlhy.vhc.common.widget.ClearEditText;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.ECardInfo;

import java.util.HashMap;
import java.util.Map;

public class ECardWithDrawActivity extends BaseActivity {

    private TextView  btn_get_smscode;
    private ClearEditText txt_smscode;
    private TextView tv_mobile;
    private Button btn_submit;
    /**
     * A 60-second countdown that ticks once per second. It is started only after the server
     * accepts a code request.
     */
    private MyTimerUtil timer;
    private TextView tv_cardUser;
    private TextView tv_cardNo;
    private TextView tv_ecardNo;
    private EditText et_amt;

    private ECardInfo eCardInfo;

    private String mobile ;//账户手机号码

    private TextView tv_title_bar_title;

    private int driverId;

    private int vhcId;

    private final int SENDMSGCODE = 0;  //发送短信验证码

    private final int REQUESTWITHDRAW = 1;  //提现申请

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ecard_withdraw);
    }

    @Override
    public void initUI() {
        tv_title_bar_title = (TextView)findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText("提现");
        tv_cardUser = (TextView) findViewById(R.id.tv_cardUser);
        tv_cardNo = (TextView) findViewById(R.id.tv_cardNo);
        tv_ecardNo = (TextView) findViewById(R.id.tv_ecardNo);
        et_amt = (EditText) findViewById(R.id.et_amt);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);

        txt_smscode = (ClearEditText) findViewById(R.id.txt_smscode);

        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);
        btn_get_smscode.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The countdown is built here but not started until a code has been sent.
        timer = new MyTimerUtil(60 * 1000, 1000);
        driverId = myuser.getUserInfo().getDriver_id();
        vhcId = myuser.getUserInfo().getVhcId();
        mobile = kvUser.getMobile();
        // The mobile shown has characters 3 to 7 swapped for "****". The unmasked value in mobile
        // is what gets sent to the server.
        tv_mobile.setText(StringUtils.replaceString(this.mobile,"****",3,7));
        getEcardDetail();
    }

    /**
     * Loads the wallet and bank details using the driver and vehicle ids. On failure it shows the
     * server message and leaves the fields empty.
     */
    private void getEcardDetail(){
        Map<String,Object> paramObj = new HashMap<>();
        paramObj.put("driverId",driverId);
        paramObj.put("vhcId",vhcId);
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(ECardWithDrawActivity.this, 1);
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }

            @Override
            public void onNext(Map<String, Object> map) {
                BaseResponse baseRes = new BaseResponse(map);
                if (baseRes.success) {
                    eCardInfo = baseRes.getObj(ECardInfo.class);
                    setECardDetail(eCardInfo);
                } else {
                    showToastLong(baseRes.msg);
                }
            }
        }, HttpClient.getService(ApiService.class).getDriverEbankWallet(paramObj));
    }

    /**
     * The holder name and card number come from the bank part. The e-card number comes from the
     * wallet part.
     */
    private void setECardDetail(ECardInfo eCardInfo){
        ECardInfo.Wallet wallet = eCardInfo.getWallet();
        ECardInfo.Ebank ebank = eCardInfo.getEbank();
        tv_cardUser.setText(ebank.getCardUser());
        tv_cardNo.setText(ebank.getCardNo());
        tv_ecardNo.setText(wallet.getEcardNo());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.btn_get_smscode:
                sendSMSCode(mobile);
                break;
            case R.id.btn_submit:
                driverWithdraw();
                break;
            default:
                break;
        }
    }

    private void driverWithdraw(){
        // Only an empty amount is rejected here. The SMS code field is sent as it is.
        if (TextUtils.isEmpty(et_amt.getText())) {
            showToastLong("请输入提现金额");
            return;
        }
        // The amount is sent as the raw entered text, together with the unmasked mobile and the
        // typed code.
        Map<String, Object> paramObj = new HashMap<>();
        paramObj.put("driverId",myuser.getUserInfo().getDriver_id());
        paramObj.put("amt",et_amt.getText().toString());
        paramObj.put("mobile",mobile);
        paramObj.put("code",txt_smscode.getText().toString());

        HttpServices.execute(this, new RequestCallBack(REQUESTWITHDRAW),HttpClient.getService(ApiService.class).driverWithdraw(paramObj));
    }

    /**
     * 发送短信验证码
     */
    private void sendSMSCode(String phone) {
        // Asks the server to text a code to the account mobile, tagged with the withdrawal type.
        Map<String, Object> paramObj = new HashMap<>();
        paramObj.put("mobile", mobile);
        paramObj.put("type", "SHIPPER_WITHDRAW");

        HttpServices.execute(this, new RequestCallBack(SENDMSGCODE),HttpClient.getService(ApiService.class).sendSmsCode(paramObj));
    }

    /**
     * statue is the request kind given to RequestCallBack.
     */
    private void doFail(int statue, BaseResponse baseRes){
        switch (statue) {
            case SENDMSGCODE:
                showToastLong(baseRes.msg);
                break;
            case REQUESTWITHDRAW:
                showToastLong(baseRes.msg);
                // After a failed withdrawal the submit button stays disabled, overriding the
                // re-enable done in onNext.
                btn_submit.setEnabled(false);
                break;

            default:
                break;
        }
    }

    /**
     * A sent code starts the countdown. An accepted withdrawal closes the page.
     */
    private void doSucess(int statue, BaseResponse baseRes){
        switch (statue) {
            case SENDMSGCODE:
                showToastShort(getString(R.string.register_sms_sucess));
                timer.start();
                break;
            case REQUESTWITHDRAW:
                showToastShort("提现已申请，请等待审核");
                iActManage.finishActivity(this);
                break;
            default:
                break;
        }
    }

    /**
     * 接口回调函数 实例
     */
    class RequestCallBack implements CommCallBack<Map<String, Object>> {
        /**
         * Either SENDMSGCODE or REQUESTWITHDRAW. It decides how the reply is handled.
         */
        private int statue;

        public RequestCallBack(int statue) {
            this.statue = statue;
        }

        @Override
        public void onStart() {
            // Either request kind disables submit while it runs, so a withdrawal cannot be sent
            // twice during a request.
            btn_submit.setEnabled(false);
            popDialog.show(ECardWithDrawActivity.this);
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> map) {
            // Submit is turned back on before the reply is handled, so doFail can turn it off
            // again.
            btn_submit.setEnabled(true);
            BaseResponse baseRes = new BaseResponse(map);
            if (baseRes.success) {
                doSucess(statue, baseRes);
            } else {
                doFail(statue, baseRes);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would keep the closed page and its views.
        timer.cancel();
    }

    /**
     * Drives the send-code button during the countdown.
     */
    private class MyTimerUtil extends TimerUtil {

        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyTimerUtil(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_get_smscode.setEnabled(false);
            // Shows the whole seconds left in the "{count}" placeholder. For example, 59500 ms
            // left shows 59. The button stays disabled until onFinish.
            btn_get_smscode.setText(getString(R.string.register_get_smcode_again).replace("{count}", (millisUntilFinished / 1000) + ""));

        }

        @Override
        public void onFinish() {
            btn_get_smscode.setText(R.string.register_get_smscode);
            btn_get_smscode.setEnabled(true);
        }
    }
}
