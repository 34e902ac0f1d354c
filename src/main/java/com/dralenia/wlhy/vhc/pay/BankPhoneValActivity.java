/*
 * Android screen that confirms a bank-card or e-card change with an SMS code sent to the driver's
 * stored mobile number. On load, doIntent reads the intent extras and requests a code. The next
 * button then checks the code and, once it is accepted, sends a bind, delete, or create/modify
 * virtual-account request. Every request is sent through HttpServices with a RequestCallBack
 * tagged by a stage constant, and successful replies reach handlerMsg, which starts the next step
 * or shows the result dialog for that tag. ecardFlag, ecardType and responseType are set once from
 * the intent and choose which endpoints are called; a 60-second timer locks the resend button, and
 * an SMS receiver fills in the code field.
 */
package com.dralenia.wlhy.vhc.pay;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.StringUtils;
import com.dralenia.wlhy.vhc.common.util.TimerUtil;
import com.dralenia.wlhy.vhc.common.widget.ClearEditText;
import com.dralenia.wlhy.vhc.common.widget.listener.TextChangedListener;
import com.dralenia.wlhy.vhc.db.sharedpreferences.KVActivitys;
import com.dralenia.wlhy.vhc.engine.impl.SmsCodeCheck;
import com.dralenia.wlhy.vhc.entity.BankItemInfo;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.module.order.OrderActivity;
import com.dralenia.wlhy.vhc.receiver.SmsReciver;

import java.util.HashMap;
import java.util.Map;

/**
 * Also listens to text changes on the code field, to turn the next button on or off.
 */
public class BankPhoneValActivity extends BaseActivity implements TextChangedListener{
	private static final String TAG = "BankPhoneValActivity";
	private TextView txt_validate_phone;
	private ClearEditText txt_register_validate_smscode;
	private TextView btn_get_smscode;
	private Button btn_register_next;
	private ImageView tv_title_bar_cancel;
	private TextView tv_title_bar_title;


	/**
	 * Started only after a code has been sent successfully, so the resend button stays locked for
	 * the countdown.
	 */
	private MyTimerUtil timer;
	private SmsReciver mSmsReciver;
	private String mobile;
	private boolean isModify_bank = false;
	private KVActivitys akv;
	BankItemInfo bank;
	
	/**
	 * Id of the card to delete, sent by deleteBankCard.
	 */
	String id = null;
	/**
	 * 1 means bind and 2 means delete once the code is verified; with any other value, a verified
	 * code triggers no request.
	 */
	int responseType = -1;

	boolean ecardFlag = false;
	
	/**
	 * 1 maps to CREATE_VIR_ACC and createDriverVirAcc, 2 to MODIFY_VIR_ACC and modifyDriverVirAcc.
	 */
	int ecardType = -1;

	/**
	 * Stage tags given to RequestCallBack and matched in handlerMsg; the delete request uses the
	 * literal 0 instead.
	 */
	private final int SENDDRIREGEDITCODE = 1;
	private final int VERIFYDRIREGEDITCODE = 2;
	private final int BINDBANKCARD = 3;
	private final int BINDECARD = 4;

	@Override
	public void onClick(View v) {
		// Drops repeated taps so the same request is not sent twice.
		if (ClickUtils.isFastClick()) return;
		switch (v.getId()) {
		case R.id.btn_get_smscode:
			if(!ecardFlag){
				sendSMSCode();
			} else {
				// Same ecardType-to-command mapping as in doIntent and the next-button branch.
				String ecardCmd = null;
				 if(ecardType == 1){
					ecardCmd = "CREATE_VIR_ACC";
				}else if(ecardType ==2) {
					ecardCmd = "MODIFY_VIR_ACC";
				}
				getEcardCode(ecardCmd);
			} 
			break;
		case R.id.btn_register_next:
			String ecode = txt_register_validate_smscode.getText().toString();
			// A code that fails the local format check never reaches the server.
			if (!checkCode(ecode)) {
				return;
			} 
			 if(!ecardFlag){
				checkSMSCode(ecode);
				} else {
					String ecardCmd = null;
					 if(ecardType == 1){
						ecardCmd = "CREATE_VIR_ACC";
					}else if(ecardType ==2) {
						ecardCmd = "MODIFY_VIR_ACC";
					}
					submitEcard(ecode, ecardCmd);
				} 
			break;
		case R.id.iv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		}
	}

	/**
	 * Verifies by vehicle id. It shares the VERIFYDRIREGEDITCODE tag with submitEcard, so
	 * handlerMsg handles both replies in the same branch.
	 */
	private void checkSMSCode(String code) {
		Map<String, Object> params = new HashMap<>();
		params.put("vhcId",myuser.getUserInfo().getVhcId());
		params.put("verify",code);
		HttpServices.execute(this,new RequestCallBack(VERIFYDRIREGEDITCODE),HttpClient.getService(ApiService.class).checkVerify(params));
	}

	/**
	 * E-card verification is keyed by mobile number and command type, not by vehicle id.
	 */
	private void submitEcard(String code, String type) {
		Map<String, Object> params = new HashMap<>();
		params.put("mobile",mobile);
		params.put("type",type);
		params.put("verify",code);
		HttpServices.execute(this,new RequestCallBack(VERIFYDRIREGEDITCODE),HttpClient.getService(ApiService.class).checkSmsCode(params));
	}
	private void sendSMSCode() {
		Map<String, Object> params = new HashMap<>();
		params.put("vhcId",myuser.getUserInfo().getVhcId());
		HttpServices.execute(this,new RequestCallBack(SENDDRIREGEDITCODE),HttpClient.getService(ApiService.class).requestVerify(params));
	}

	/**
	 * E-card codes go through a different endpoint than sendSMSCode, keyed by mobile and the
	 * command type.
	 */
	private void getEcardCode(String type) {
		Map<String, Object> params = new HashMap<>();
		params.put("mobile",mobile);
		params.put("type",type);
		HttpServices.execute(this,new RequestCallBack(SENDDRIREGEDITCODE),HttpClient.getService(ApiService.class).sendSmsCode(params));
	}
	/**
	 * SmsCodeCheck.check returns 0 for an acceptable code; any other result shows the error toast
	 * and returns false.
	 */
	private boolean checkCode(String ecode) {
		if (SmsCodeCheck.check(ecode) != 0) {
			showToastShort(getString(R.string.register_valphone_smscode_error));
			return false;
		}

		return true;
	}

	/**
	 * Copies every field of the card given in the intent; its success reply reaches the
	 * BINDBANKCARD branch.
	 */
	private void bindBankCard() {//绑定银行卡
		Map<String, Object> params = new HashMap<>();
		params.put("id",bank.getEbank_id());
		params.put("vhcId",myuser.getUserInfo().getVhcId());
		params.put("userId",myuser.getUserInfo().getUserId());
		params.put("card_user",bank.getCard_user());
		params.put("card_no",bank.getCard_no());
		params.put("bank",bank.getBank());
		params.put("prov",bank.getProvince());
		params.put("city",bank.getCity());
		params.put("card_site",bank.getCard_site());
		params.put("flag",bank.getFlag());

		HttpServices.execute(this,new RequestCallBack(BINDBANKCARD),HttpClient.getService(ApiService.class).saveEbank(params));
	}
	
	private void handleECardCard() {
		Map<String, Object> ecardInfo = new HashMap<>();
		// The id is added only when the card already has one.
		if (!TextUtils.isEmpty(bank.getEbank_id())){
			ecardInfo.put("id", bank.getEbank_id());
		}
		ecardInfo.put("cardUser", bank.getCard_user());//户主
		ecardInfo.put("cardNo", bank.getCard_no());//卡号
		ecardInfo.put("idCardNo", bank.getEcard_idcard());//身份证号
		Map<String, Object> params = new HashMap<>();
		// Card details travel as a single JSON string under "ebank"; if ecardType is neither 1 nor
		// 2, no request is sent and no dialog appears.
		params.put("ebank", GsonUtils.toJson(ecardInfo));//电子卡信息
		params.put("vhcId",myuser.getUserInfo().getVhcId());
		params.put("driverId",myuser.getUserInfo().getDriver_id());
		if(ecardType == 1){
			HttpServices.execute(this,new RequestCallBack(BINDECARD),HttpClient.getService(ApiService.class).createDriverVirAcc(params));
		}else if(ecardType ==2) {
			HttpServices.execute(this,new RequestCallBack(BINDECARD),HttpClient.getService(ApiService.class).modifyDriverVirAcc(params));
		}
	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bank_val);
	}

	@Override
	public void initUI() {
		txt_validate_phone = (TextView) findViewById(R.id.txt_validate_phone);
		txt_register_validate_smscode = (ClearEditText) findViewById(R.id.txt_register_validate_smscode);
		btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);// 获取验证码
		btn_register_next = (Button) findViewById(R.id.btn_register_next);
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
		
		btn_get_smscode.setOnClickListener(this);
		btn_register_next.setOnClickListener(this);
		tv_title_bar_title.setText("安全验证");
		tv_title_bar_cancel.setOnClickListener(this);
		txt_register_validate_smscode.setTextChangedListener(this);

	}

	@Override
	public void initData() {
		mobile = myuser.getUserInfo().getDriver_mobile();
		// Counts 60 seconds in 1-second ticks.
		timer = new MyTimerUtil(60 * 1000, 1000);

		// Stays disabled until onTextChanged sees a non-empty code.
		btn_register_next.setEnabled(false);
		txt_register_validate_smscode.setTextChangedListener(this);
		akv = new KVActivitys(this);
		setPhoneText();
		doIntent();
	}
	private void setPhoneText(){
		// The colored span starts at the length of the prefix text and covers exactly
		// phone.length() characters, so only the inserted number is highlighted.
		String phone = StringUtils.replaceString(mobile, "****", 3, 7);
		txt_validate_phone.setText(phone);
		SpannableString spannableString = new SpannableString("已发送短信验证码到："+ phone 
				+ ",请输入验证码：");  
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_fb7e06)), 
				"已发送短信验证码到：".length(), "已发送短信验证码到：".length()+phone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);   
		txt_validate_phone.setText(spannableString);	
	}
	
	/**
	 * Runs last in initData because getEcardCode needs mobile, and the code request it sends can
	 * lead to timer.start().
	 */
	private void doIntent(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			ecardFlag =  bundle.getBoolean("ecard_flag");
			bank = (BankItemInfo) bundle.getSerializable("bankinput");
			isModify_bank = bundle.getBoolean("is_modify", false);
			id = bundle.getString("id");
			if(!ecardFlag){
				responseType = bundle.getInt("type",-1);
			} else {
				ecardType = bundle.getInt("ecard_type",-1);
			} 
		}
		
		// Covers both a missing extras bundle and a missing "bankinput" entry; the screen closes
		// before any code is requested.
		if(bank == null){
			showToastLong("您 还没有填写银行信息");
			iActManage.finishActivity(this);
			return;
		}
		if(!ecardFlag){
			sendSMSCode();
			}else{
				String ecardCmd = null;
				if(ecardType == 1){
					ecardCmd = "CREATE_VIR_ACC";
				}else if(ecardType ==2) {
					ecardCmd = "MODIFY_VIR_ACC";
				}
				getEcardCode(ecardCmd);
			}
	}

	@Override
	public void onTextChanged(int len) {
		// The len argument is ignored. Because setPhoneText always fills the label, in practice
		// only the code field decides whether the button is enabled.
		boolean anyEmpty = TextUtils.isEmpty(txt_validate_phone.getText().toString().trim()) || TextUtils.isEmpty(txt_register_validate_smscode.getText().toString().trim());
		btn_register_next.setEnabled(!anyEmpty);
	}

	/**
	 * Shows the remaining whole seconds. For example, 59500 ms divided by 1000 gives 59, which
	 * replaces {count}.
	 */
	private class MyTimerUtil extends TimerUtil {
		public MyTimerUtil(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_get_smscode.setEnabled(false);
			btn_get_smscode.setText(getString(R.string.register_get_smcode_again).replace("{count}", millisUntilFinished / 1000 + ""));
		}

		@Override
		public void onFinish() {
			btn_get_smscode.setText(R.string.register_get_smscode);
			btn_get_smscode.setEnabled(true);
		}
	}


	/**
	 * The null check keeps the receiver from being registered twice across onResume calls; onStop
	 * unregisters it and sets it to null, so the next onResume registers it again.
	 */
	private void initListener() {
		if (mSmsReciver == null) {
			mSmsReciver = new SmsReciver();
			IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(mSmsReciver, filter);
			mSmsReciver.setOnReceivedMessageListener(new SmsReciver.MessageListener() {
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
		if (mSmsReciver != null) {
			unregisterReceiver(mSmsReciver);
			mSmsReciver = null;
		}
	}

	/**
	 * statue is the tag given to the RequestCallBack that produced data.
	 */
	public void handlerMsg(String data, int statue) {
		switch (statue) {
		case SENDDRIREGEDITCODE: // 验证码发送成功
			showToastShort(getString(R.string.register_sms_sucess));
			timer.start();
			break;
		case VERIFYDRIREGEDITCODE: // 验证验证码发成功
			// Any data other than "true" (ignoring case) counts as a wrong code.
			if(Boolean.parseBoolean(data)){
				if(!ecardFlag){
					if(responseType==2){// 删除
						deleteBankCard();
					}else if(responseType ==1){// 绑定
						bindBankCard();
					}	
					}else{
						handleECardCard();
					}	
			}else{
				showToastShort(getString(R.string.register_valphone_smscode_error));
			}
			break;
		case BINDBANKCARD: // 绑定银行卡成功 
				// Disables next so the finished operation cannot be submitted again from this
				// screen.
				btn_register_next.setEnabled(false);
				String add_bank_msg=getString(R.string.bank_phone_val_add_suceed);
				if(isModify_bank){
					add_bank_msg="银行账号修改成功";
				}
				showTiShiDialog(0, getString(R.string.register_carcard_empty_dlg_title),
						 add_bank_msg, 
				    			new View.OnClickListener() {
				    				@Override
				    				public void onClick(View v) {
				    					if (ClickUtils.isFastClick()) return;
				    					iActManage.finishActivity(BankPhoneValActivity.class);
				    					iActManage.finishActivity(EditBankInfoActivity.class);
				    					iActManage.finishActivity(BankInfoDetailActivity.class);
				    					// A non-zero stored order id means the flow began from an
				    					// order. Any open OrderActivity is closed and reopened
				    					// with that id as a string and orderfrom set to 1.
				    					int fromOrderId = akv.getComeFromOrder();
				    					if(fromOrderId!=0){//订单跳转过来 
				    						iActManage.finishActivity(OrderActivity.class);
				    						Intent orderIntent = new Intent(BankPhoneValActivity.this,OrderActivity.class);
				    						orderIntent.putExtra("orderid",String.valueOf(fromOrderId));
				    						orderIntent.putExtra("orderfrom",1);
				    						startActivity(orderIntent);
				    					}
				    			}
				    		});
			break;
		case BINDECARD:
			// 电子钱包
			btn_register_next.setEnabled(false);
			String ebank_msg = getString(R.string.bank_phone_val_add_suceed);
			if(isModify_bank){
				ebank_msg="银行账号修改成功";
			}
			showTiShiDialog(0, getString(R.string.register_carcard_empty_dlg_title),
					ebank_msg, 
			    			new View.OnClickListener() {
			    				@Override
			    				public void onClick(View v) {
			    					if (ClickUtils.isFastClick()) return;
			    					iActManage.finishActivity(BankPhoneValActivity.class);
			    					// Closes the screen that started the create or modify flow,
			    					// then opens ECardEditActivity.
			    					if(ecardType == 1){
			    						iActManage.finishActivity(ECardActivity.class);
			    					}else if(ecardType ==2) {
			    						iActManage.finishActivity(ECardEditActivity.class);
			    					}
			    					startActivity(ECardEditActivity.class);
			    			}
			    		});
			break;
		// Delete success closes the same three screens as bind, with no dialog.
		case 0:// 删除
			iActManage.finishActivity(BankPhoneValActivity.class);
			iActManage.finishActivity(EditBankInfoActivity.class);
			iActManage.finishActivity(BankInfoDetailActivity.class);
			break;
		default:
			break;
		}
	}
	
	private void deleteBankCard() {//删除银行卡
		Map<String, Object> params = new HashMap<>();
		params.put("vhcId",myuser.getUserInfo().getVhcId());
		params.put("userId",myuser.getUserInfo().getUserId());
		params.put("id",id);
		// The code is read from the field again when the delete request is built and is sent as
		// smsCode.
		params.put("smsCode",txt_register_validate_smscode.getText().toString());
		HttpServices.execute(this,new RequestCallBack(0),HttpClient.getService(ApiService.class).deleteEbank(params));
	}


	/**
	 * Shows popDialog on start and hides it on completion. onNext wraps the raw map in
	 * BaseResponse; on failure it shows the server message and never calls handlerMsg, so the flow
	 * stops at that step.
	 */
	class RequestCallBack implements CommCallBack<Map<String, Object>> {
		private int statue;

		public RequestCallBack(int statue) {
			this.statue = statue;
		}

		@Override
		public void onStart() {
			popDialog.show(BankPhoneValActivity.this,1);
		}

		@Override
		public void onCompleted() {
			popDialog.hide();
		}

		@Override
		public void onNext(Map<String, Object> result) {
			BaseResponse response = new BaseResponse(result);
			if(response.success){
				handlerMsg(response.getData(),statue);
			} else {
				showToastLong(response.msg);
			}
		}
	}

}
