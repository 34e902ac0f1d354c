/*
 * Runs the screen where a driver attaches certificate photos and then sends the vehicle
 * registration. On start, a worker thread loads the photo paths saved under "regist_carcard" and
 * the server picture ids saved under "regist_submit", and the handler passes them to getSaveData
 * on the main thread. Pressing next checks the required slots, counts photos that have no server
 * id, uploads them through FileUploadManager, and when the last upload callback arrives builds the
 * request from the intent extras, the stored ids and the current user, then posts it through
 * carRegister. Leaving by the back button or the back key saves paths and ids so a later visit
 * restores them. certConfig decides which slots are shown and which are marked required.
 */
package com.dralenia.wlhy.vhc.module.person;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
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
import com.dralenia.wlhy.vhc.common.util.IActivityManager;
import com.dralenia.wlhy.vhc.common.util.StringUtils;
import com.dralenia.wlhy.vhc.common.widget.GalleryDialog;
import com.dralenia.wlhy.vhc.common.widget.PictureButton;
import com.dralenia.wlhy.vhc.db.dao.SavaFillMsgDao;
import com.dralenia.wlhy.vhc.db.sharedpreferences.KVActivitys;
import com.dralenia.wlhy.vhc.engine.FileUploadManager;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.SysFile;
import com.dralenia.wlhy.vhc.entity.UserInfo;
import com.dralenia.wlhy.vhc.module.photo.PickPhotoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 完善证件信息页面
 */
public class RegistCarCardActivity extends BaseActivity {
	/**
	 * Posted by goRegist's worker once registParems is built; the handler answers it by calling
	 * registerCar on the main thread.
	 */
	private static final int CALLBACK_REGIST = 1;
	/**
	 * Group name for the slots' local paths in sdbObject, written by saveData and read into dbMap;
	 * server ids live in the separate "regist_submit" group.
	 */
	private final String CARNOREGIST = "regist_carcard";

	/**
	 * Each slot's getValue is a local photo path and getPicId a server id; a slot counts as
	 * uploaded only when its id is neither empty nor "0".
	 */
	private PictureButton iv_driver_card1;// 驾驶证
	private PictureButton iv_driver_card2;// 驾驶证副页
	private PictureButton iv_vhcLicence;  // 行驶证页
	private PictureButton iv_vhcLicenceSide; // 行驶证主页
	private PictureButton iv_vhcLicenceSideRe;// 行驶证副页
	private PictureButton iv_vhcPurchaseTax;// 道路运输证
	private PictureButton iv_card_cert;//资格证
	private PictureButton iv_card_vhcPurchaseTax;// 车辆购置税
	private PictureButton iv_card_sweep;//车辆定检
	private PictureButton iv_sweep;//保险
	private PictureButton iv_idcard_ft;//身份证正面
	private PictureButton iv_idcard_re;//身份证反面
	private Button btn_next;
	private ImageView bn_back;
	/**
	 * Request body for carRegister, rebuilt by every goRegist; saveLogin later reads its "mobile"
	 * and "carNo" entries from it.
	 */
	private Map<String, Object> registParems = new HashMap<String, Object>();
	private Bundle bundle;
	private SavaFillMsgDao sdbObject;
	/**
	 * Filled by the loading worker in initData and read on the main thread in getSaveData; message
	 * 0 keeps that order.
	 */
	private HashMap<String, String> dbMap;
	/**
	 * Server ids keyed by request field, such as driverImgId, loaded from the "regist_submit"
	 * group.
	 */
	private HashMap<String, String> picMap;
	/**
	 * Created only in getSaveData; onClick and onActivityResult both pass photos through it.
	 */
	private GalleryDialog dialog;
	
	/**
	 * finishUp records the end time of each upload round through it.
	 */
	private KVActivitys kvobj;
	private LinearLayout tv_explain;
	private LinearLayout iv_tip_delete;
	private GridLayout gridlayout;

	/**
	 * Brings worker results onto the main thread; onDestroy sets it to null, and sendEmptyMessage
	 * checks for that.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case CALLBACK_REGIST:
				registerCar();
				break;

			// Posted by initData's worker after both maps are loaded.
			case 0:
				popDialog.hide();
				getSaveData();
				break;

			// Shows msg.obj as text after hiding the progress dialog.
			case 2:
				popDialog.hide();
				showToastShort(msg.obj.toString());
				break;

			// Expects msg.obj to be a Bundle and shows its "code" and "response" values joined by
			// "----".
			case 3:
				popDialog.hide();
				Bundle bun = (Bundle) msg.obj;
				// A null Bundle still hides the dialog but shows no toast.
				if (bun != null) {
					showToastShort(bun.getInt("code", 0) + "----"
							+ bun.getString("response"));
				}
				break;

			case 4:
				popDialog.hide();
				showToastShort((String) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	/** 待上传的文件数 */
	private int currentSize = 0;
	/** 上传失败列表 */
	private List<PictureButton> missFiles = new ArrayList<PictureButton>();
	/** 上传失败返回来的信息提示 */
	private String strMissMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		// Inflates the layout whose views initUI looks up with findViewById.
		setContentView(R.layout.activity_registr_carcard);
	}

	@Override
	public void initUI() {
		bn_back = (ImageView) findViewById(R.id.iv_title_bar_cancel);
		btn_next = (Button) findViewById(R.id.btn_next);
		iv_driver_card1 = (PictureButton) findViewById(R.id.iv_driver_card1);
		iv_driver_card2 = (PictureButton) findViewById(R.id.iv_driver_card2);
		iv_vhcLicence = (PictureButton) findViewById(R.id.iv_vhcLicence);
		iv_vhcLicenceSide = (PictureButton) findViewById(R.id.iv_vhcLicenceSide);
		iv_vhcLicenceSideRe = (PictureButton) findViewById(R.id.iv_vhcLicenceSideRe);
		iv_vhcPurchaseTax = (PictureButton) findViewById(R.id.iv_vhcPurchaseTax);

		iv_card_cert = (PictureButton) findViewById(R.id.iv_card_cert);
		iv_card_vhcPurchaseTax = (PictureButton) findViewById(R.id.iv_card_vhcPurchaseTax);
		iv_card_sweep = (PictureButton) findViewById(R.id.iv_card_sweep);
		iv_sweep = (PictureButton) findViewById(R.id.iv_sweep);

		iv_idcard_ft = (PictureButton) findViewById(R.id.iv_idcard_ft);
		iv_idcard_re = (PictureButton) findViewById(R.id.iv_idcard_re);

		TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_title.setText("完善证件信息");

		iv_driver_card1.setOnClickListener(this);
		iv_driver_card2.setOnClickListener(this);
		iv_vhcLicence.setOnClickListener(this);
		iv_vhcLicenceSide.setOnClickListener(this);
		iv_vhcLicenceSideRe.setOnClickListener(this);
		iv_vhcPurchaseTax.setOnClickListener(this);

		iv_card_cert.setOnClickListener(this);
		iv_card_vhcPurchaseTax.setOnClickListener(this);
		iv_card_sweep.setOnClickListener(this);
		iv_sweep.setOnClickListener(this);

		iv_idcard_ft.setOnClickListener(this);
		iv_idcard_re.setOnClickListener(this);

		btn_next.setOnClickListener(this);
		bn_back.setOnClickListener(this);
		
		tv_explain = (LinearLayout)findViewById(R.id.tv_explain);
		iv_tip_delete = (LinearLayout)findViewById(R.id.iv_tip_delete);
		iv_tip_delete.setOnClickListener(this);
		
		// A disabled type is removed from the grid and a required type gets the important default
		// picture. The three driving licence slots share isVhcLicence and isVhcLicenceReq, and
		// both driver licence pages share isDriverLicence. The road transport slot
		// iv_vhcPurchaseTax is not handled here, so it stays in the grid. Removed slots remain
		// fields, and saveData, checkPicId and getSaveData still read them.
		gridlayout = (GridLayout)findViewById(R.id.gridlayout);
		
		//是否需要身份证照片
		if(!certConfig.isDrivercard()){
			gridlayout.removeView(iv_idcard_ft);
		}
		if(certConfig.isDrivercardReq()){
			iv_idcard_ft.setDefaultPic(R.drawable.picture_selector_important);
		}
		
		//行驶证
		if(!certConfig.isVhcLicence()){
			gridlayout.removeView(iv_vhcLicence);
		}
		if(certConfig.isVhcLicenceReq()){
			iv_vhcLicence.setDefaultPic(R.drawable.picture_selector_important);
		}
		//行驶证正面
		if(!certConfig.isVhcLicence()){
			gridlayout.removeView(iv_vhcLicenceSide);
		}
		if(certConfig.isVhcLicenceReq()){
			iv_vhcLicenceSide.setDefaultPic(R.drawable.picture_selector_important);
		}
		//行驶证反面
		if(!certConfig.isVhcLicence()){
			gridlayout.removeView(iv_vhcLicenceSideRe);
		}
		if(certConfig.isVhcLicenceReq()){
			iv_vhcLicenceSideRe.setDefaultPic(R.drawable.picture_selector_important);
		}
		
		//驾驶证
		if(!certConfig.isDriverLicence()){
			gridlayout.removeView(iv_driver_card1);
		}
		if(certConfig.isDriverLicenceReq()){
			iv_driver_card1.setDefaultPic(R.drawable.picture_selector_important);
		}
		
		//驾驶证副页
		if(!certConfig.isDriverLicence()){
			gridlayout.removeView(iv_driver_card2);
		}
		if(certConfig.isDriverLicenceReq()){
			iv_driver_card2.setDefaultPic(R.drawable.picture_selector_important);
		}
		
		//保险
		if(!certConfig.isInsurance()){
			gridlayout.removeView(iv_sweep);
		}
		if(certConfig.isInsuranceReq()){
			iv_sweep.setDefaultPic(R.drawable.picture_selector_important);
		}
		
		//身份证反面
		if(!certConfig.isDrivercardRe()){
			gridlayout.removeView(iv_idcard_re);
		}
		if(certConfig.isDrivercardReReq()){
			iv_idcard_re.setDefaultPic(R.drawable.picture_selector_important);
		}
		
		//资格证
		if(!certConfig.isCert()){
			gridlayout.removeView(iv_card_cert);
		}
		if(certConfig.isCertReq()){
			iv_card_cert.setDefaultPic(R.drawable.picture_selector_important);
		}
		
		//车辆购置税
		if(!certConfig.isVhcPurchaseTax()){
			gridlayout.removeView(iv_card_vhcPurchaseTax);
		}
		if(certConfig.isVhcPurchaseTaxReq()){
			iv_card_vhcPurchaseTax.setDefaultPic(R.drawable.picture_selector_important);
		}
		
		//车辆定检
		if(!certConfig.isSweep()){
			gridlayout.removeView(iv_card_sweep);
		}
		if(certConfig.isSweepReq()){
			iv_card_sweep.setDefaultPic(R.drawable.picture_selector_important);
		}
	}

	@Override
	public void initData() {
		// Extras from the previous screen; goRegist copies each of them into the request, so the
		// activity must be started with extras.
		bundle = getIntent().getExtras();
		sdbObject = new SavaFillMsgDao(mApplication);
		kvobj = new KVActivitys(RegistCarCardActivity.this);
		// The dialog stays up until message 0 arrives from the worker below.
		popDialog.show(this, 1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				dbMap = sdbObject.getWidgetValue(CARNOREGIST);
				picMap = sdbObject.getWidgetValue("regist_submit");
				sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Drops a click that ClickUtils judges too close to the previous one, so a double tap does
		// not run the chosen action twice.
		if(ClickUtils.isFastClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.iv_title_bar_cancel:
			//取消的时候保存数据
			saveData();
			// saveData works on its own thread, so finishing the screen does not wait for the
			// save.
			iActManage.finishActivity(IActivityManager.getCurrentAct());
			break;
		case R.id.iv_tip_delete:
			tv_explain.setVisibility(View.GONE);
			break;
		case R.id.btn_next:
			StatService.onEvent(Wl01AppContext.getContext(), "EVENT_REGIST_CERTINFO",
					"车辆证件信息维护");

			btnClick();
			break;
		// Every picture slot hands the shared gallery dialog its own sample drawable and title
		// string through ActivitysUtil.setPicture.
		case R.id.iv_driver_card1:
			ActivitysUtil.setPicture(dialog, iv_driver_card1,
					R.drawable.icon_driver_lic, R.string.car_driverLicence);
			break;
		case R.id.iv_driver_card2:
			ActivitysUtil.setPicture(dialog, iv_driver_card2,
					R.drawable.icon_driver_lic_re, R.string.car_driverLicence);
			break;
		case R.id.iv_vhcLicence:
			ActivitysUtil.setPicture(dialog, iv_vhcLicence,
					R.drawable.vhclicence, R.string.car_vhcLicence);
			break;
		case R.id.iv_vhcLicenceSide:
			ActivitysUtil.setPicture(dialog, iv_vhcLicenceSide,
					R.drawable.vhclicence_side, R.string.car_vhcLicence_side);
			break;
		case R.id.iv_vhcLicenceSideRe:
			ActivitysUtil.setPicture(dialog, iv_vhcLicenceSideRe,
					R.drawable.vhclicence_side_re, R.string.car_vhcLicence_side_re);
			break;
		case R.id.iv_card_cert:
			ActivitysUtil.setPicture(dialog, iv_card_cert,
					R.drawable.qualification_cert, R.string.car_qualification_cert);
			break;
		case R.id.iv_vhcPurchaseTax:
			ActivitysUtil.setPicture(dialog, iv_vhcPurchaseTax,
					R.drawable.yunshu,R.string.car_yunshu);
			break;
		case R.id.iv_card_vhcPurchaseTax:
			ActivitysUtil.setPicture(dialog, iv_card_vhcPurchaseTax,
					R.drawable.gouzhi, R.string.car_chelianggouzhi);
			break;
		case R.id.iv_card_sweep:
			ActivitysUtil.setPicture(dialog, iv_card_sweep,
					R.drawable.cheban,R.string.car_cheban);
			break;
		case R.id.iv_sweep:
			ActivitysUtil.setPicture(dialog, iv_sweep,
					R.drawable.baoxian,R.string.car_baoxian);
			break;
		case R.id.iv_idcard_ft:
			ActivitysUtil.setPicture(dialog, iv_idcard_ft,
					R.drawable.shenfen, R.string.car_driver_idcard_ft);
			break;
		case R.id.iv_idcard_re:
			ActivitysUtil.setPicture(dialog, iv_idcard_re,
					R.drawable.shenfenbeimian, R.string.car_driver_idcard_re);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 201: // 拍照返回
			// The path is read before the result check so that the temporary file of a cancelled
			// shot can be deleted.
			String photoPath = dialog.getCurrentPhotoPath();
			if (resultCode == RESULT_OK) {
				// On success the photo is added to the device gallery and then passed to the
				// dialog.
				PickPhotoUtil.galleryAddPic(this, photoPath);
				dialog.setImageView(photoPath);
			} else {
				PickPhotoUtil.deleteTempFile(photoPath);
			}
			break;
		case 202: // 相册选择或删除图片返回
			// Result 2023 clears the picture with an empty path, 2021 carries the chosen path in
			// the "pickphoto_local_tag" extra, and any other code leaves the slot as it is.
			if (resultCode == 2023) {
				dialog.setImageView("");
			} else if (resultCode == 2021 && data != null) {
				dialog.setImageView(data.getStringExtra("pickphoto_local_tag"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A slot counts as missing only when its type is enabled, required and its path is empty.
	 * Missing slots do not block the submit: the confirm button still calls check, and the toast
	 * is shown together with the dialog. Example: with isVhcLicence and isVhcLicenceReq true and
	 * only iv_vhcLicence picked, the two side pages still set isEmpty.
	 */
	private void btnClick() {
		// 验证是否有没填写的必填项
		boolean isEmpty = false;
		if (StringUtils.isEmpty(iv_idcard_ft.getValue()) && certConfig.isDrivercard() && certConfig.isDrivercardReq()) {
			isEmpty = true;
		}
		if (StringUtils.isEmpty(iv_vhcLicence.getValue()) && certConfig.isVhcLicence() && certConfig.isVhcLicenceReq()) {
			isEmpty = true;
		}
		if (StringUtils.isEmpty(iv_vhcLicenceSide.getValue()) && certConfig.isVhcLicence() && certConfig.isVhcLicenceReq()) {
			isEmpty = true;
		}
		if (StringUtils.isEmpty(iv_vhcLicenceSideRe.getValue()) && certConfig.isVhcLicence() && certConfig.isVhcLicenceReq()) {
			isEmpty = true;
		}
		if (StringUtils.isEmpty(iv_driver_card1.getValue()) && certConfig.isDriverLicence() && certConfig.isDriverLicenceReq()) {
			isEmpty = true;
		}		
		if(StringUtils.isEmpty(iv_driver_card2.getValue()) && certConfig.isDriverLicence() && certConfig.isDriverLicenceReq()){
			isEmpty = true;
		}		
		if(StringUtils.isEmpty(iv_sweep.getValue()) && certConfig.isInsurance() && certConfig.isInsuranceReq()){
			isEmpty = true;
		}		
		if(StringUtils.isEmpty(iv_idcard_re.getValue()) && certConfig.isDrivercardRe() && certConfig.isDrivercardReReq()){
			isEmpty = true;
		}
		// This slot is checked against the road licence flags, isRoadlicence and isRoadlicenceReq.
		if(StringUtils.isEmpty(iv_vhcPurchaseTax.getValue()) && certConfig.isRoadlicence() && certConfig.isRoadlicenceReq()){
			isEmpty = true;
		}		
		if(StringUtils.isEmpty(iv_card_cert.getValue()) && certConfig.isCert() && certConfig.isCertReq()){
			isEmpty = true;
		}		
		if(StringUtils.isEmpty(iv_card_vhcPurchaseTax.getValue()) && certConfig.isVhcPurchaseTax() && certConfig.isVhcPurchaseTaxReq()){
			isEmpty = true;
		}
		if(StringUtils.isEmpty(iv_card_sweep.getValue()) && certConfig.isSweep() && certConfig.isSweepReq()){
			isEmpty = true;
		}
		
		// 如果有没填写的必填项，则提示
		if (isEmpty) {
			showConfirmDialog(
					getString(R.string.register_carcard_empty_dlg_title),
					getString(R.string.bind_carcard_empty_dlg_msg),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							hideDialog();
							check();
						}
					});

			showToastLong("请完善证件信息");
		} else {
			check();
		}
	}

	private void check() {
		// The first pass resets and counts the pending photos; the second pass starts their
		// uploads. Example: paths on two slots, one of which already holds id "57", give
		// currentSize 1, so one upload starts and goRegist waits for finishUp.
		checkPicId(false);
		if (currentSize == 0) {
			goRegist();
		} else {
			checkPicId(true);
		}
	}

	/** 检查是否需要上传图片 */
	private void checkPicId(boolean isUpload) {
		// The upload pass does not reset currentSize; it relies on the counting pass just before
		// it having picked the same slots, because each callback counts down and the one that
		// reaches zero calls finishUp. Each slot's condition must therefore stay identical in both
		// passes.
		if(!isUpload){
			missFiles.clear();
			currentSize = 0;
		} else {
			// This waiting dialog stays up until finishUp hides it.
			popDialog.show(this,1, getString(R.string.waiting_up));
		}

		//驾驶证1
		if (!"".equals(iv_driver_card1.getValue())
				&& ("".equals(iv_driver_card1.getPicId()) || "0"
						.equals(iv_driver_card1.getPicId()))) {
			// A slot is pending when it has a local path but its id is empty or "0"; a restored id
			// means the photo is already on the server, so it is skipped.
			if (isUpload) {
				FileUploadManager.uploadCertPicture(this, iv_driver_card1,
						iv_driver_card1.getValue(), new MyFileUpload());
			} else {
				currentSize++;
			}
		}
		//驾驶证2
		if (!"".equals(iv_driver_card2.getValue())
				&& ("".equals(iv_driver_card2.getPicId()) || "0"
						.equals(iv_driver_card2.getPicId()))) {
			if (isUpload) {
				FileUploadManager.uploadCertPicture(RegistCarCardActivity.this,
						iv_driver_card2, iv_driver_card2.getValue(),
						new MyFileUpload());
			} else {
				currentSize++;
			}
		}

		//行驶证1
		if (!"".equals(iv_vhcLicence.getValue())
				&& ("".equals(iv_vhcLicence.getPicId()) || "0"
						.equals(iv_vhcLicence.getPicId()))) {
			if (isUpload) {
				FileUploadManager.uploadCertPicture(this, iv_vhcLicence,
						iv_vhcLicence.getValue(), new MyFileUpload());
			} else {
				currentSize++;
			}
		}
		//行驶证2
		if (!"".equals(iv_vhcLicenceSide.getValue())
				&& ("".equals(iv_vhcLicenceSide.getPicId()) || "0"
						.equals(iv_vhcLicenceSide.getPicId()))) {
			if (isUpload) {
				FileUploadManager.uploadCertPicture(RegistCarCardActivity.this,
						iv_vhcLicenceSide, iv_vhcLicenceSide.getValue(),
						new MyFileUpload());
			} else {
				currentSize++;
			}
		}
		//行驶证3
		if (!"".equals(iv_vhcLicenceSideRe.getValue())
				&& ("".equals(iv_vhcLicenceSideRe.getPicId()) || "0"
						.equals(iv_vhcLicenceSideRe.getPicId()))) {
			if (isUpload) {
				FileUploadManager.uploadCertPicture(RegistCarCardActivity.this,
						iv_vhcLicenceSideRe, iv_vhcLicenceSideRe.getValue(),
						new MyFileUpload());
			} else {
				currentSize++;
			}
		}

		// 道路运输证
		if (!"".equals(iv_vhcPurchaseTax.getValue())
				&& ("".equals(iv_vhcPurchaseTax.getPicId()) || "0"
						.equals(iv_vhcPurchaseTax.getPicId()))) {
			if (isUpload) {
				FileUploadManager.uploadCertPicture(RegistCarCardActivity.this,
						iv_vhcPurchaseTax, iv_vhcPurchaseTax.getValue(),
						new MyFileUpload());
			} else {
				currentSize++;
			}
		}
		
		//资格证照
		if (!"".equals(iv_card_cert.getValue())
				&& ("".equals(iv_card_cert.getPicId()) || "0".equals(iv_card_cert.getPicId()))) {
			if (isUpload) {
				FileUploadManager.uploadCertPicture(RegistCarCardActivity.this,
						iv_card_cert, iv_card_cert.getValue(),
						new MyFileUpload());
			} else {
				currentSize++;
			}
		}
		//车辆购置税照
		if (!"".equals(iv_card_vhcPurchaseTax.getValue())
				&& ("".equals(iv_card_vhcPurchaseTax.getPicId()) || "0".equals(iv_card_vhcPurchaseTax.getPicId()))) {
			if (isUpload) {
				FileUploadManager.uploadCertPicture(RegistCarCardActivity.this,
						iv_card_vhcPurchaseTax, iv_card_vhcPurchaseTax.getValue(),
						new MyFileUpload());
			} else {
				currentSize++;
			}
		}
		//车辆定检照
		if (!"".equals(iv_card_sweep.getValue())
				&& ("".equals(iv_card_sweep.getPicId()) || "0".equals(iv_card_sweep.getPicId()))) {
			if (isUpload) {
				FileUploadManager.uploadCertPicture(RegistCarCardActivity.this,
						iv_card_sweep, iv_card_sweep.getValue(),
						new MyFileUpload());
			} else {
				currentSize++;
			}
		}
		//保险照
		if (!"".equals(iv_sweep.getValue())
				&& ("".equals(iv_sweep.getPicId()) || "0".equals(iv_sweep.getPicId()))) {
			if (isUpload) {
				FileUploadManager.uploadCertPicture(RegistCarCardActivity.this,
						iv_sweep, iv_sweep.getValue(), new MyFileUpload());
			} else {
				currentSize++;
			}
		}
		
		//身份证正面
		if (!StringUtils.isEmpty(iv_idcard_ft.getValue())
				&& (StringUtils.isEmpty(iv_idcard_ft.getPicId()) || "0".equals(iv_idcard_ft.getPicId()))) {
			if (isUpload) {
				// Both identity card pages are sent through uploadIdCardPicture rather than
				// uploadCertPicture.
				FileUploadManager.uploadIdCardPicture(RegistCarCardActivity.this,
						iv_idcard_ft, iv_idcard_ft.getValue(), new MyFileUpload());
			} else {
				currentSize++;
			}
		}
		//身份证反面
		if (!StringUtils.isEmpty(iv_idcard_re.getValue())
				&& (StringUtils.isEmpty(iv_idcard_re.getPicId()) || "0".equals(iv_idcard_re.getPicId()))) {
			if (isUpload) {
				FileUploadManager.uploadIdCardPicture(RegistCarCardActivity.this,
						iv_idcard_re, iv_idcard_re.getValue(), new MyFileUpload());
			} else {
				currentSize++;
			}
		}
	}

	/** 组装注册参数并往服务器发送请求
	 * 
	 */
	private void goRegist() {
		// finishUp has just hidden the upload dialog, so progress is shown again while the request
		// is built.
		popDialog.show(this, 1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared first so that a retry after a failed request starts again from the
				// extras.
				registParems.clear();
				for (String key : bundle.keySet()) {
					registParems.put(key, bundle.get(key));
				}
				// Reads the database rather than picMap. When every upload succeeded, finishUp has
				// just saved the new ids there; after a failure the stored group stays as it was.
				// Stored values go in after the extras, so they overwrite any extra with the same
				// key.
				HashMap<String, String> widgets = sdbObject.getWidgetValue("regist_submit");
				for (Map.Entry<String, String> entry : widgets.entrySet()) {
					registParems.put(entry.getKey(), entry.getValue());
				}
				// Put last, so these two override any extra or stored value with the same name.
				registParems.put("userId", myuser.getUserInfo().getUserId());
				registParems.put("driverId", myuser.getUserInfo().getDriver_id());
				sendEmptyMessage(CALLBACK_REGIST);
			}
		}).start();
	}

	/** 把控件的值持久化到本地 */
	private void saveData() {
		// The slot values are read on this worker; each path is saved under its field name, which
		// getSaveData uses to read it back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sdbObject.save(CARNOREGIST, "iv_driver_card1",
						iv_driver_card1.getValue());
				sdbObject.save(CARNOREGIST, "iv_driver_card2",
						iv_driver_card2.getValue());
				sdbObject.save(CARNOREGIST, "iv_vhcLicence",
						iv_vhcLicence.getValue());
				sdbObject.save(CARNOREGIST, "iv_vhcLicenceSide",
						iv_vhcLicenceSide.getValue());
				sdbObject.save(CARNOREGIST, "iv_vhcLicenceSideRe",
						iv_vhcLicenceSideRe.getValue());
				sdbObject.save(CARNOREGIST, "iv_vhcPurchaseTax",
						iv_vhcPurchaseTax.getValue());
				sdbObject.save(CARNOREGIST, "iv_card_cert",
						iv_card_cert.getValue());
				sdbObject.save(CARNOREGIST, "iv_card_vhcPurchaseTax",
						iv_card_vhcPurchaseTax.getValue());
				sdbObject.save(CARNOREGIST, "iv_card_sweep",
						iv_card_sweep.getValue());
				sdbObject.save(CARNOREGIST, "iv_sweep", iv_sweep.getValue());
				sdbObject.save(CARNOREGIST, "iv_idcard_ft", iv_idcard_ft.getValue());
				sdbObject.save(CARNOREGIST, "iv_idcard_re", iv_idcard_re.getValue());
				// The ids are then rewritten from the slots' current values.
				savePicId();
			}
		}).start();
	}

	/**
	 * Several pictures share one key, so for each shared key the last slot with an uploaded picture
	 * decides what is stored; an empty slot removes nothing. For example, drivingLicenseImgId keeps
	 * iv_vhcLicence's id when only that page was given. A key that no slot gives is removed.
	 */
	private void savePicId() {
		// Called from saveData's worker and from finishUp on the main thread.
		sdbObject.delWidgets("regist_submit");
		setSPid("driverImgId", iv_driver_card1.getPicId());
		setSPid("driverImgId", iv_driver_card2.getPicId());
		setSPid("drivingLicenseImgId", iv_vhcLicence.getPicId());
		setSPid("drivingLicenseImgId", iv_vhcLicenceSide.getPicId());
		setSPid("drivingLicenseImgId", iv_vhcLicenceSideRe.getPicId());
		setSPid("roadTransportImgId", iv_vhcPurchaseTax.getPicId());
		setSPid("certCardId", iv_card_cert.getPicId());
		setSPid("vhcPurchaseTaxId", iv_card_vhcPurchaseTax.getPicId());
		setSPid("sweepImgId", iv_card_sweep.getPicId());
		setSPid("insuranceImgId", iv_sweep.getPicId());
		setSPid("driverIdcardFt", iv_idcard_ft.getPicId());
		setSPid("driverIdcardRe", iv_idcard_re.getPicId());
	}
	
	private void setSPid(String key, String value){
		// null, "0" and "" all mean no uploaded picture, so nothing is saved for it.
		if (value != null && !"0".equals(value) && !"".equals(value)) {
			sdbObject.save("regist_submit", key, value);
		}
	}

	/** 从本地获取上一次的数据并填充到控件中 */
	private void getSaveData() {
		// Runs on the main thread after message 0. Paths go back into the slots by field name; a
		// key that is missing passes null to setPicture.
		if (dbMap != null && dbMap.size() != 0) {
			iv_driver_card1.setPicture(dbMap.get("iv_driver_card1"));
			iv_driver_card2.setPicture(dbMap.get("iv_driver_card2"));
			iv_vhcLicence.setPicture(dbMap.get("iv_vhcLicence"));
			iv_vhcLicenceSide.setPicture(dbMap.get("iv_vhcLicenceSide"));
			iv_vhcLicenceSideRe.setPicture(dbMap.get("iv_vhcLicenceSideRe"));
			iv_vhcPurchaseTax.setPicture(dbMap.get("iv_vhcPurchaseTax"));
			iv_card_cert.setPicture(dbMap.get("iv_card_cert"));
			iv_card_vhcPurchaseTax.setPicture(dbMap.get("iv_card_vhcPurchaseTax"));
			iv_card_sweep.setPicture(dbMap.get("iv_card_sweep"));
			iv_sweep.setPicture(dbMap.get("iv_sweep"));
			iv_idcard_ft.setPicture(dbMap.get("iv_idcard_ft"));
			iv_idcard_re.setPicture(dbMap.get("iv_idcard_re"));
		}
		if (picMap != null && picMap.size() != 0) {
			// Ids are restored per request field, so slots that share a key get the same id. For
			// example, a saved driverImgId marks both driver licence pages as uploaded, and
			// checkPicId sends neither again.
			iv_driver_card1.setPicId(picMap.get("driverImgId"));
			iv_driver_card2.setPicId(picMap.get("driverImgId"));
			iv_vhcLicence.setPicId(picMap.get("drivingLicenseImgId"));
			iv_vhcLicenceSide.setPicId(picMap.get("drivingLicenseImgId"));
			iv_vhcLicenceSideRe.setPicId(picMap.get("drivingLicenseImgId"));
			iv_vhcPurchaseTax.setPicId(picMap.get("roadTransportImgId"));
			iv_card_cert.setPicId(picMap.get("certCardId"));
			iv_card_vhcPurchaseTax.setPicId(picMap.get("vhcPurchaseTaxId"));
			iv_card_sweep.setPicId(picMap.get("sweepImgId"));
			iv_sweep.setPicId(picMap.get("insuranceImgId"));
			iv_idcard_ft.setPicId(picMap.get("driverIdcardFt"));
			iv_idcard_re.setPicId(picMap.get("driverIdcardRe"));
		}
		// Created after the slots are filled, so it is available only once the initial load has
		// finished.
		dialog = new GalleryDialog(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key saves paths and ids before the key is passed on to the default
			// handling.
			saveData();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called from the worker threads in initData and goRegist.
	 */
	public void sendEmptyMessage(final int what) {
		// A worker that ends after onDestroy finds no handler and sends nothing.
		Handler h = handler;
		if (h != null) {
			h.sendEmptyMessage(what);
		}
	}

	private void registerCar() {
		// Sends registParems to carRegister. The next button stays disabled from onStart until
		// onCompleted, which blocks a second request while one is running.
		HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
			@Override
			public void onStart() {
				btn_next.setEnabled(false);
				popDialog.show(RegistCarCardActivity.this);
			}

			@Override
			public void onCompleted() {
				btn_next.setEnabled(true);
				popDialog.hide();
			}

			@Override
			public void onNext(Map<String, Object> map) {
				BaseResponse response = new BaseResponse(map);
				// On success the new user is stored through saveLogin, the login success action is
				// broadcast, the current token is set to an empty string and RegistSubmitActivity
				// opens. A failure shows only the server message and leaves the slots for another
				// try.
				if (response.success) {
					saveLogin(response.data);
					Intent intent = new Intent();
					intent.setAction("com.dralenia.wlhy.vhc.login.success");
					sendBroadcast(intent);

					// Registration goes ahead even when some uploads failed; the toast shows
					// strMissMsg followed by the register_upaccount_up_again2 text, and the 300 ms
					// sleep pauses the calling thread.
					if (missFiles.size() > 0) {
						showToastLong(strMissMsg + getString(R.string.register_upaccount_up_again2));
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					ClientAPI.setCurrentToken(Wl01AppContext.getContext(), "");
					startActivity(RegistSubmitActivity.class);
				} else {
					showToastLong(response.msg);
				}
			}
		}, HttpClient.getService(ApiService.class).carRegister(registParems));
	}

	/** 图片全部上传完毕 */
	private void finishUp() {
		// Runs at the end of every upload round, whether or not any files failed.
		kvobj.setRegLast(System.currentTimeMillis());
		popDialog.hide();

		if (missFiles.size() == 0) { // 全部上传成功
			// The new ids are written to regist_submit only when every upload succeeded, so
			// goRegist reads them right after.
			savePicId();
		} else {
			StringBuilder missNames = new StringBuilder();
			for (PictureButton pic : missFiles) {// 显示失败提示图片
				pic.setMissPicture();
				// The failed names are joined with 、 and the trailing one is dropped: failures on
				// two slots named A and B give "A、B".
				missNames.append(pic.getText()).append("、");
			}
			// The length must exceed 1, so at least one name plus its separator is present. A
			// single failure with empty button text gives only "、", and strMissMsg then keeps its
			// earlier value.
			if (missNames.length() > 1) 
				strMissMsg = missNames.substring(0, missNames.length() - 1);
		}
		// Registration is sent even after failed uploads; failed slots keep an empty or "0" id.
		goRegist();
	}

	/**
	 * One instance is used per upload. Both callbacks count down the shared currentSize, and
	 * whichever brings it to zero runs finishUp.
	 */
	private class MyFileUpload implements FileUploadManager.FileUploadCallBack {
		@Override
		public void onSuccess(Object tag, SysFile file) {
			currentSize--;
			PictureButton picBtn = (PictureButton) tag;
			if (picBtn != null) {
				picBtn.setSucessPicture();
				// Storing the id makes the slot count as uploaded in later checkPicId passes and
				// gives savePicId a value to write.
				picBtn.setPicId(file.getId());
			}
			if (currentSize == 0)
				finishUp();
		}

		@Override
		public void onFailure(Object tag, String msg) {
			currentSize--;
			// A null tag still counts down but is not listed as missing.
			if (tag != null)
				missFiles.add((PictureButton) tag);
			if (currentSize == 0)
				finishUp();
		}
	}

	/** 保存登录信息 */
	private void saveLogin(String userJson) {
		// userJson is the data of a successful carRegister response. It is parsed into UserInfo
		// and made current in MyUserManager, then myuser is refreshed from it, so setVhcId below
		// reads the new user's vhcId.
		UserInfo userInfo = GsonUtils.fromJson(userJson, UserInfo.class);

		MyUserManager.getInstance(this).setUserInfo(userInfo);
		myuser = MyUserManager.getInstance(this).getUser();

		myuser.setcDriver();
		// registParems must hold "mobile" and "carNo", coming from the extras or the stored
		// widgets; otherwise toString is called on null.
		String mobile = registParems.get("mobile").toString();
		String carNo = registParems.get("carNo").toString();
		kvUser.saveMobile(mobile);
		kvUser.saveCarNo(carNo);
		kvUser.setVhcId(myuser.getUserInfo().getVhcId());
		// 清除信息
		sdbObject.delWidgets("regist");
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed so none of them runs against the destroyed screen;
		// sendEmptyMessage tests the handler for null.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}
}
