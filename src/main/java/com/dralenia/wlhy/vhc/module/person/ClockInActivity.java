/*
 * Drives the driver's clock-in page. A Baidu location client keeps the latest address in
 * mLocationInfo, and a handler loop refreshes the on-screen time every second. Each onStart
 * reloads the vehicle and driver info and the punch records. The field type holds the punch the
 * next button press sends (1 on duty, 0 off duty) and flips after each successful punch, while
 * vhcStatus renders the current state. A punch is sent only once a non-empty address has arrived;
 * after a success clock_able stays false until the 15-second MyTimerUtil finishes, and onDestroy
 * stops the time loop and the location client.
 */
package com.dralenia.wlhy.vhc.module.person;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.baidu.lbs.LocationInfo;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.L;
import com.dralenia.wlhy.vhc.common.util.TimerUtil;
import com.dralenia.wlhy.vhc.common.widget.dialog.PopDialog;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.TdCheck;
import com.dralenia.wlhy.vhc.entity.UserInfo;
import com.dralenia.wlhy.vhc.utils.Permission;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打卡页面
 */
public class ClockInActivity extends BaseActivity {

	private TextView tv_title_bar_title, tv_myname, tv_car_no, address_tv,
			data_clockin,data_clockout,notes_clockin,notes_clockout,status_tv;
	public TextView mTime_tv;
	private ImageView tv_title_bar_cancel,iv_attestation;
	private RelativeLayout clockIn_bt;
	private LinearLayout clockin_ll,clockout_ll;
	private Handler mHandler = new Handler();
	public LocationClient mLocationClient;
	/**
	 * Written by MyLocationListener and read by clockIn; an empty address means no usable fix has
	 * arrived yet.
	 */
	private LocationInfo mLocationInfo;
	private MyLocationListener myLocationListener;
	private static final String TAG = "ClockInActivity";
	/**
	 * Punch type the next clockIn sends: 1 is on duty, 0 off duty. It starts at 1 until setMyMsg
	 * derives it from the user's stored state.
	 */
	private int type=1;
	/**
	 * Cleared after a successful punch and set back only by MyTimerUtil.onFinish, so a repeat
	 * press within 15 s shows a toast instead of punching.
	 */
	private boolean clock_able=true;
	/**
	 * This activity's own dialog, created in initUI and shown by the clockIn and listSignInfo
	 * callbacks.
	 */
	protected PopDialog popDialog;
	private MyTimerUtil timer;


	@Override
	public void onClick(View v) {
		if (ClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		case R.id.clockIn_bt:
				if(clock_able){
					clockIn();
				}else{
					showToastLong("15秒内不能再次打卡哦");
				}
				break;
		}
	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_clock_in);
	}

	@Override
	public void initUI() {
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
		tv_title_bar_title.setText("我的打卡");
		tv_title_bar_cancel.setOnClickListener(this);
		tv_myname = (TextView) findViewById(R.id.tv_myname);
		tv_car_no = (TextView) findViewById(R.id.tv_car_no);
		address_tv = (TextView) findViewById(R.id.address_tv);
		iv_attestation = (ImageView)findViewById(R.id.iv_attestation);
		mTime_tv = (TextView) findViewById(R.id.arriver_timetv);
		data_clockin = (TextView)findViewById(R.id.data_clockin);
		notes_clockin = (TextView)findViewById(R.id.notes_clockin);
		data_clockout = (TextView)findViewById(R.id.data_clockout);
		notes_clockout = (TextView)findViewById(R.id.notes_clockout);
		clockin_ll = (LinearLayout)findViewById(R.id.clockin_ll);
		clockout_ll = (LinearLayout)findViewById(R.id.clockout_ll);
		status_tv = (TextView)findViewById(R.id.status_tv);
		clockIn_bt = (RelativeLayout) findViewById(R.id.clockIn_bt);
		clockIn_bt.setOnClickListener(this);
		popDialog = new PopDialog(this);
		//重新定义位置
		Drawable drawable = getResources().getDrawable( R.drawable.location_click);
		// setCompoundDrawables draws with the drawable's bounds, so without setBounds the icon
		// would have no size; here it is 60x60 px.
		drawable.setBounds(0,0,60,60);
		address_tv.setCompoundDrawables(drawable,null,null,null);

	}

	@Override
	public void initData() {
		getLocationInfo();
		// Starts the self-reposting clock runnable, which keeps rescheduling itself until
		// onDestroy removes it.
		mHandler.post(run);
		// 15000 ms in total with a 1000 ms tick; only onFinish does anything.
		timer=new MyTimerUtil(15*1000,1000);
	}


	@Override
	public void onStart() {
		super.onStart();
		// Runs on every return to the foreground, so the profile and the punch list refresh after
		// other screens.
		getAllMsgHttp();
		listSignInfo();
	}

	/**
	 * 百度定位相关
	 */
	public void getLocationInfo() {
		// Client, info holder and listener are created before the permission check, so
		// mLocationInfo is never null even when location never starts.
		mLocationClient = new LocationClient(this);
		mLocationInfo = new LocationInfo();
		myLocationListener = new MyLocationListener();
		// Location starts only when this check returns true; otherwise the address stays empty and
		// clockIn keeps reporting a location error.
		if(Permission.checkPermisssion(this,this,1110,"android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.ACCESS_FINE_LOCATION","android.permission.READ_PHONE_STATE")){
			try {
				if (mLocationClient != null) {
					initLocation();
					// The isStarted check avoids a second start when the client is already
					// running.
					if (!mLocationClient.isStarted()) {
						mLocationClient.start();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}

	}

	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setIsNeedLocationDescribe(true);
		// bd09ll is Baidu's coordinate system, so the gpsx and gpsy that clockIn sends are in that
		// system.
		option.setCoorType("bd09ll");
		// A 2000 ms scan span makes the client report repeatedly, so mLocationInfo keeps updating
		// while the page is open.
		option.setScanSpan(2000);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		if(myLocationListener!=null){
			mLocationClient.registerLocationListener(myLocationListener);
		}

	}

	private void getAllMsgHttp(){
		// Skipped silently when there is no cached user; ConnectServer shows no dialog.
		if(myuser!=null&&myuser.getUserInfo()!=null){
			Map<String,Object> param = new HashMap<>();
			param.put("vhcId",myuser.getUserInfo().getVhcId());
			param.put("userId",myuser.getUserInfo().getUserId());
			HttpServices.execute(this, new ConnectServer(), HttpClient.getService(ApiService.class).getVhcInfo(param));
		}
	}

	private void clockIn(){

		Map<String,Object> param = new HashMap<>();
		// The address is the gate: coordinates alone are not enough, and an address the listener
		// trimmed to empty also fails here.
		if(mLocationInfo!=null&& !TextUtils.isEmpty(mLocationInfo.getAddrStr())){
			param.put("vhcId",myuser.getUserInfo().getVhcId());
			param.put("driverId",myuser.getcDriver().getDriverId());
			// gpsx carries longitude and gpsy carries latitude.
			param.put("gpsx",mLocationInfo.getLongitude());
			param.put("gpsy",mLocationInfo.getLatitude());
			param.put("province",mLocationInfo.getProvince());
			param.put("city",mLocationInfo.getCity());
			param.put("area",mLocationInfo.getDistrict());
			param.put("address",mLocationInfo.getAddrStr());
			param.put("type",type);
			HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
				@Override
				public void onStart() {
					popDialog.show(ClockInActivity.this);
				}

				@Override
				public void onCompleted() {
					popDialog.hide();
				}

				@Override
				public void onNext(Map<String, Object> stringObjectMap) {
					BaseResponse res = new BaseResponse(stringObjectMap);
					if(res.success){
						// type still holds the punch just sent, so 0 reports off duty.
						// vhcStatus(type) then shows the new state before type flips: sending 1
						// shows the go-off-duty label, selects the button and leaves type at 0.
						showToastLong((type==0?"下班":"上班")+"打卡成功！");
						vhcStatus(type);
						type = type==0?1:0;
						clock_able = false;
						timer.start();//15秒内不能再次打卡
					}else{
						showToastLong(res.msg);
					}

				}
			},HttpClient.getService(ApiService.class).signIn(param));
		}else {
			showToastShort("获取当前定位异常");
		}
	}

	private void listSignInfo(){
		Map<String,Object> param = new HashMap<>();
		param.put("vhcId",myuser.getUserInfo().getVhcId());
		HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
			@Override
			public void onStart() {
				popDialog.show(ClockInActivity.this);
			}

			@Override
			public void onCompleted() {
				popDialog.hide();
			}

			@Override
			public void onNext(Map<String, Object> stringObjectMap) {
				BaseResponse res = new BaseResponse(stringObjectMap);
				if(res.success){
					// Records are applied in list order, so a later record of the same type
					// overwrites the text of an earlier one.
					List<TdCheck> checkList = res.getObjList(TdCheck.class);
					if(checkList!=null&&checkList.size()>0){
						for(TdCheck check:checkList){
							setClockMsg(check);
						}
					}
				}else{
					showToastLong(res.msg);
				}

			}
		},HttpClient.getService(ApiService.class).listSignInfo(param));
	}


	private void doCallMyMsg(BaseResponse resp) {
		// The server copy replaces the cached user but keeps the locally held name, password and
		// mobile. Of the two setMobile calls, the second one, getMobile(), is the value that
		// stays.
		UserInfo data = resp.getObj(UserInfo.class);
		data.setMobile(myuser.getUserInfo().getDriver_mobile());
		data.setName(myuser.getUserInfo().getName());
		data.setPassword(myuser.getUserInfo().getPassword());
		data.setMobile(myuser.getUserInfo().getMobile());
		MyUserManager.getInstance(this).setUserInfo(data);
		// Called before setMyMsg, which reads getcDriver() to fill in the name.
		myuser.setcDriver();
		setMyMsg();

	}
	private void setClockMsg(TdCheck msg){
		// Type 1 fills the on-duty row and type 0 the off-duty row; any other type is ignored and
		// both rows keep their current visibility.
		if(msg.getType()==1){
			clockin_ll.setVisibility(View.VISIBLE);
			data_clockin.setText("上班"+msg.getDate());
			notes_clockin.setText(msg.getDate()+"已打卡");
		}else if (msg.getType()==0){
			clockout_ll.setVisibility(View.VISIBLE);
			data_clockout.setText("下班"+msg.getDate());
			notes_clockout.setText(msg.getDate()+"已打卡");
		}
	}
	/**
	 * 设置我的信息
	 */
	private void setMyMsg() {
		if (myuser != null && myuser.getcDriver() != null) {
			String shortName = "";
			if (!TextUtils.isEmpty(myuser.getUserInfo().getMt_name())) {
				shortName = myuser.getUserInfo().getMt_name() + ":";
			}
			tv_myname
					.setText(TextUtils
							.isEmpty(myuser.getcDriver().getDriverName()) ? "无昵称"
							: myuser.getcDriver().getDriverName());
			tv_car_no.setText((shortName)
					+ (myuser.getUserInfo().getPlate() == null ? "" : myuser.getUserInfo().getPlate()));
			// A missing state is stored as off duty, so the button then offers clocking in.
			if(myuser.getUserInfo().getType()==null){
				myuser.getUserInfo().setType("下班");
			}
			// Maps the stored state to 0 or 1 for vhcStatus, then flips it so type names the next
			// punch. Stored off duty gives state 0 and the go-on-duty label, and leaves type at 1.
			type=myuser.getUserInfo().getType().equals("下班")?0:1;
			vhcStatus(type);
			type=type==1?0:1;
			// 设置认证状态
			switch (myuser.getUserInfo().getStatus()) {
				case 1:
					iv_attestation.setImageResource(R.drawable.unauthorized);
					break;
				case 2:
					iv_attestation.setImageResource(R.drawable.authentication);
					break;
				case 4:
					iv_attestation.setImageResource(R.drawable.unauthorized);
					break;
				case 5:
					iv_attestation.setImageResource(R.drawable.authentication);
					break;
				default:
					iv_attestation.setImageResource(R.drawable.unauthorized);
					break;
			}
		}
	}

	public void showPopDialog() {
		popDialog.show(this);
	}

	public void hidePopDialog() {
		popDialog.hide();
	}

	private class ConnectServer implements CommCallBack<Map<String, Object>> {


		@Override
		public void onStart() {
		}

		@Override
		public void onCompleted() {
		}

		@Override
		public void onNext(Map<String, Object> stringObjectMap) {
			BaseResponse res = new BaseResponse(stringObjectMap);
			if (res.success) {
				doCallMyMsg(res);
			} else {
				// On failure the page still renders from the cached user.
				setMyMsg();
			}
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(run);
		if(mLocationClient!=null){
			// The listener is unregistered and the client stopped only while it is running; a
			// client that never started needs neither.
			if(mLocationClient.isStarted()){
				mLocationClient.unRegisterLocationListener(myLocationListener);
				mLocationClient.stop();
			}
		}
		super.onDestroy();
	}

	/**
	 * 设置工作状态
	 * @param status
	 */
	private void vhcStatus(int status){
		status_tv.setText(status==0?"我要上班":"我要下班");
		if(status==1){
			clockIn_bt.setSelected(true);
		}else {
			clockIn_bt.setSelected(false);
		}
	}
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String date = formatter.format(curDate);
			mTime_tv.setText(date);// 向文本框中输出系统时间
			// Reposts itself every second; removeCallbacks in onDestroy is what ends the loop.
			mHandler.postDelayed(run, 1000);
		}
	};



	public class MyLocationListener extends BDAbstractLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			//Receive Location
			if (bdLocation == null) {
				return;
			}
			// Location types 162 through 167 are logged as failures and the fix is dropped, so the
			// previous address stays in place.
			if (bdLocation.getLocType() >= 162 && bdLocation.getLocType() <= 167)
			{
				L.e("定位失败");
				return;
			}
			// Addresses shorter than two characters are rejected because the lines below drop the
			// first two characters. A two-character address with no description becomes empty, and
			// clockIn refuses it.
			if (bdLocation == null || bdLocation.getAddrStr() == null || bdLocation.getAddrStr().length() < 2) {
				L.e("获取定位描述信息失败");
				return;
			}
			String addrStr = "";
			if(!TextUtils.isEmpty(bdLocation.getLocationDescribe())){
				addrStr = bdLocation.getAddrStr().substring(2)+bdLocation.getLocationDescribe();
			}else {
				addrStr = bdLocation.getAddrStr().substring(2);
			}
			// All fields are overwritten together, so clockIn sends coordinates and address from
			// the same fix.
			mLocationInfo.setLatitude(bdLocation.getLatitude());
			mLocationInfo.setLongitude(bdLocation.getLongitude());
			mLocationInfo.setProvince(bdLocation.getProvince());
			mLocationInfo.setCity(bdLocation.getCity());
			mLocationInfo.setDistrict(bdLocation.getDistrict());
			mLocationInfo.setAddrStr(addrStr);
			address_tv.setText(addrStr);
		}

	}


	private class MyTimerUtil extends TimerUtil {

		public MyTimerUtil(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			// The only place clock_able becomes true again after a punch.
			clock_able=true;
		}
	}


	}
