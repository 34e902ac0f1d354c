/*
 * Shows the up to three trailer vehicle-licence photo slots that the shared certificate config
 * enables, fills them from the server's licence list, and lets the user resubmit photos that were
 * rejected or expired. initView builds one PictureButton per enabled slot, and initData wires the
 * clicks and calls getHttp. RequestCallBack carries a request type that routes each response to
 * doSucess or doFail. On the modify button, checkPicId first counts the photos that have no server
 * id and then uploads them through MyFileUpload, whose callbacks count down currentSize and call
 * finishUp at zero. finishUp calls modCarHttp, which posts the trailer record with the new licence
 * ids and then chains to modDriverHttp.
 */
package com.dralenia.wlhy.vhc.module.carordriver.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.base.BaseFragment;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ActivitysUtil;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.StringUtils;
import com.dralenia.wlhy.vhc.common.widget.GalleryDialog;
import com.dralenia.wlhy.vhc.common.widget.PictureButton;
import com.dralenia.wlhy.vhc.engine.FileUploadManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.BasicConfig;
import com.dralenia.wlhy.vhc.entity.CarCardPics;
import com.dralenia.wlhy.vhc.entity.CarInfo;
import com.dralenia.wlhy.vhc.entity.DriveCardPics;
import com.dralenia.wlhy.vhc.entity.PictureItem;
import com.dralenia.wlhy.vhc.entity.SysFile;
import com.dralenia.wlhy.vhc.module.carordriver.TrailerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 挂车行驶证信息
 */
public class TrailerCarCardFragment extends BaseFragment {

	private Button btn_mod;
	private View layout_msg;
	private View layout_error;
	private PictureButton iv_vhcLicence;
	private PictureButton iv_vhcLicenceSide;
	private PictureButton iv_vhcLicenceSideRe;
	private BasicConfig.CertConfig certConfig;
	// 证件信息数据
	private ArrayList<PictureItem> listCards;

	/**
	 * Request kinds passed to RequestCallBack; doSucess and doFail switch on them to choose the
	 * follow-up step.
	 */
	private final int CALLBACK_GET_PICID = 0;
	private final int CALLBACK_MOD_CAR = 1;
	private final int CALLBACK_MOD_DRIVER = 2;
	/**
	 * Set to true in setPic and getEmpty when any shown slot is not passed or has no file; setPics
	 * uses it to enable btn_mod, and nothing here sets it back to false.
	 */
	private boolean is_mod = false;
	private GridLayout gridlayout;
	private LinearLayout view_tip;
	private LinearLayout iv_tip_delete;
	private String[] pic;
	private int[] drawables;
	private int[] drawableTips;
	private GalleryDialog dialog;
	private Map<String, Boolean>[] pic1;
	/**
	 * Set by setSucessPics after a successful save. modCarHttp clears it before each attempt so
	 * that modDriverHttp can tell whether a car save has just succeeded.
	 */
	private boolean mod_car_suceed = false;

	/**
	 * Pending upload count: raised once per unsaved photo in the counting pass of checkPicId,
	 * lowered in every MyFileUpload callback; finishUp runs when it reaches zero.
	 */
	private int currentSize = 0;

	/**
	 * Buttons whose upload failed in the current attempt; the counting pass of checkPicId empties
	 * it.
	 */
	private List<PictureButton> missFiles = new ArrayList<PictureButton>();

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.fragment_mod_carcard,
				container, false);
		btn_mod = (Button) rootView.findViewById(R.id.btn_mod);
		layout_msg = rootView.findViewById(R.id.layout_msg);
		layout_error = rootView.findViewById(R.id.layout_error);
		view_tip = (LinearLayout) rootView.findViewById(R.id.view_tip);
		iv_tip_delete = (LinearLayout) rootView
				.findViewById(R.id.iv_tip_delete);

		rootView.findViewById(R.id.layout_error).setOnClickListener(this);
		gridlayout = (GridLayout) rootView.findViewById(R.id.gridlayout);

		// 获取配置信息
		certConfig = BaseActivity.certConfig;
		// Slot indexes 0, 1 and 2 follow the order of pic, drawables and drawableTips, so one
		// index picks the label, sample image and tip for the same licence side.
		if (certConfig.isVhcLicence()) {
			addView(0, certConfig.isVhcLicenceReq());
		}
		if (certConfig.isVhcLicenceSide()) {
			addView(1, certConfig.isVhcLicenceSideReq());
		}
		if (certConfig.isVhcLicenceSideRe()) {
			addView(2, certConfig.isVhcLicenceSideReReq());
		}

		return rootView;
	}

	/**
	 * Inflates one photo cell into the grid for the slot at index and marks it required when
	 * isNece is true.
	 */
	private void addView(final int index, boolean isNece) {
		pic = new String[] { getString(R.string.register_carcard_carrun1),
				getString(R.string.register_carcard_carrun2_p),
				getString(R.string.register_carcard_carrun2_n) };
		View view = View.inflate(getActivity(), R.layout.item_cert_pic, null);
		final PictureButton vhc_licence = (PictureButton) view
				.findViewById(R.id.vhc_licence);

		// 用于操作提交图片判断图片是否为空
		if (index == 0) {
			// Keeps one field per slot; a slot disabled in the config leaves its field null, and
			// every later check allows for that.
			iv_vhcLicence = vhc_licence;
		} else if (index == 1) {
			iv_vhcLicenceSide = vhc_licence;
		} else if (index == 2) {
			iv_vhcLicenceSideRe = vhc_licence;
		}
		vhc_licence.setText(pic[index]);
		if (isNece) {
			vhc_licence.setBtnNeed();
		}
		vhc_licence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slots with status -1 or -2, or level 2, open the picture dialog with their
				// sample image and tip. A status-0 slot opens it with the extra false flag. Any
				// other status, such as 1 (passed), ignores the click. drawables and drawableTips
				// are filled in initData, so they exist by the time a click arrives.
				if (abnormalStatus(vhc_licence)) {
					// 拍照功能
					ActivitysUtil.setPicture(dialog, vhc_licence,
							drawables[index], drawableTips[index]);
				} else if (vhc_licence.getStatus() == 0) {
					ActivitysUtil.setPicture(dialog, vhc_licence,
							drawables[index], drawableTips[index], false);
				}
			}
		});
		gridlayout.addView(view);
	}

	@Override
	public void initData() {
		pic = new String[] { getString(R.string.register_carcard_carrun1),
				getString(R.string.register_carcard_carrun2_p),
				getString(R.string.register_carcard_carrun2_n) };
		drawables = new int[] { R.drawable.vhclicence,
				R.drawable.vhclicence_side, R.drawable.vhclicence_side_re };
		drawableTips = new int[] { R.string.car_vhcLicence,
				R.string.car_vhcLicence_side, R.string.car_vhcLicence_side_re };
		btn_mod.setOnClickListener(this);
		iv_tip_delete.setOnClickListener(this);

		// 其它操作
		dialog = TrailerActivity.dialog;

		// 获取证件图片
		getHttp();

	}

	/**
	 * 初次获取网络信息
	 */
	private void getHttp() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Licences are fetched by the logged-in user's trailer id.
		params.put("vhcId", myuser.getUserInfo().getTrailerId());
		// 请求所有证件信息图片
		HttpServices.execute(
				getActivity(),
				new RequestCallBack(CALLBACK_GET_PICID),
				HttpClient.getService(ApiService.class).getVhcLics(params));
	}

	private class MyFileUpload implements
			FileUploadManager.FileUploadCallBack {

		@Override
		public void onSuccess(Object tag, SysFile response) {
			// The count drops before the zero check, so the last callback to arrive, success or
			// failure, is the one that triggers finishUp.
			currentSize--;
			PictureButton button = (PictureButton) tag;
			if (button != null) {
				button.setSucessPicture();
				button.setPicId(response.getId());
				// intState 1 marks a photo uploaded in this attempt; checkCardPic and
				// setSucessPics act only on buttons in that state.
				button.setIntState(1);
			}
			if (currentSize == 0) {
				finishUp();
			}
		}

		@Override
		public void onFailure(Object tag, String msg) {
			currentSize--;
			if (tag != null) {
				// A failed button gets intState 2, which keeps it out of checkCardPic, and is
				// listed for the retry message.
				missFiles.add((PictureButton) tag);
				PictureButton button = (PictureButton) tag;
				if (button != null) {
					button.setIntState(2);
				}
			}
			if (currentSize == 0) {
				finishUp();
			}
		}
	}

	private void finishUp() {
		popDialog.hide();
		// No failures means every pending photo now has a server id, so the save request can go
		// out; otherwise the failed slots are marked and nothing is saved.
		if (missFiles.size() == 0) {
			// 文件都已经上传成功了
			// 1.此时发起修改接口
			// 2.初始化order失败图片与失败标识
			modCarHttp();
		} else {
			// Joins the failed labels with 、 and drops the trailing one. With two failures
			// labelled A and B, the loop builds "A、B、", which is trimmed to "A、B" before the retry
			// text is appended.
			String tips = "";
			for (PictureButton file : missFiles) {
				file.setMissPicture();
				tips = tips + file.getText() + "、";
			}
			if (tips.length() > 1) {
				tips = tips.substring(0, tips.length() - 1);
			}
			// getString throws if the fragment is no longer attached when the last callback
			// arrives; the catch discards that.
			try {
				showToastLong(tips
						+ getString(R.string.register_upaccount_up_again));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * @param isUp
	 *            是否真正的进行证件上传
	 */
	private boolean checkPicId(boolean isUp) {
		// With isUp false it resets missFiles and currentSize and only counts. With isUp true it
		// shows the blocking dialog and starts the uploads. The counting pass must run first,
		// because the callbacks only decrement currentSize and finishUp fires only on exactly
		// zero. It returns true in every case.
		if (!isUp) {
			missFiles.clear();
			currentSize = 0;
		} else {
			popDialog.show(getActivity(), 1, getString(R.string.waiting_up));// 上传图，阻止点击操作
		}
		checkSinglePic(iv_vhcLicence, isUp);
		checkSinglePic(iv_vhcLicenceSide, isUp);
		checkSinglePic(iv_vhcLicenceSideRe, isUp);
		return true;
	}

	private void checkSinglePic(PictureButton button, boolean isUp) {
		// 如果图片不为空
		if (button != null && !"".equals(button.getValue())) {
			// 如果需要重新上传的图片
			if ("".equals(button.getPicId())
					|| "0".equals(button.getPicId())) {
				// A slot needs uploading when it holds a local picture but its picId is empty or
				// "0", meaning the server has no file id for it yet; slots given an id by setPic
				// are skipped.
				if (isUp) {
					FileUploadManager.uploadCertPicture(getActivity(), button,
							button.getValue(), new MyFileUpload());
				} else {
					currentSize++;
				}
			}
		}
	}

	class RequestCallBack implements CommCallBack<Map<String, Object>> {
		int type;

		public RequestCallBack(int type) {
			this.type = type;
		}

		@Override
		public void onStart() {
			// The first load shows a plain progress dialog; save requests show the uploading text
			// instead.
			if (type == CALLBACK_GET_PICID) {
				popDialog.show(getActivity(), 1);
			} else {
				popDialog.show(getActivity(), 1, getString(R.string.waiting_up));
			}
		}

		@Override
		public void onCompleted() {
			popDialog.hide();
		}

		@Override
		public void onNext(Map<String, Object> jsonObj) {
			// The raw map is wrapped in BaseResponse, and its success flag decides which handler
			// runs with the same request type.
			BaseResponse response = new BaseResponse(jsonObj);
			if (response.success) {
				doSucess(type, response);
			} else {
				doFail(type, response);
			}
		}

	}

	private void doSucess(int type, BaseResponse response) {
		switch (type) {
		case CALLBACK_GET_PICID:
			// A successful fetch shows the content layout and parses the list into PictureItem
			// objects before the slots are filled.
			setNetView(true);
			listCards = (ArrayList<PictureItem>) response
					.getObjList(PictureItem.class);
			setPics();
			break;
		case CALLBACK_MOD_CAR:
			// 设置成功图片
			setSucessPics(true);
			// The trailer record has been saved, so the driver step runs next; its own success or
			// absence ends with a toast.
			modDriverHttp();
			break;
		case CALLBACK_MOD_DRIVER:
			setSucessPics(false);
			showToastLong("修改成功");
			break;
		}
	}

	private void setSucessPics(boolean isCar) {
		// Whichever request succeeded, this marks the save as done and returns every slot uploaded
		// in this attempt to the in-review display.
		mod_car_suceed = true;
		if (iv_vhcLicence != null && iv_vhcLicence.getIntState() == 1) {
			initImgStatus(iv_vhcLicence);
		}
		if (iv_vhcLicenceSide != null && iv_vhcLicenceSide.getIntState() == 1) {
			initImgStatus(iv_vhcLicenceSide);
		}
		if (iv_vhcLicenceSideRe != null && iv_vhcLicenceSideRe.getIntState() == 1) {
			initImgStatus(iv_vhcLicenceSideRe);
		}

	}

	private void initImgStatus(PictureButton image) {
		// Status 0 sends later clicks through the non-retake branch of the click listener. A label
		// ending in the not-passed or overdue text becomes the in-review text; for example, label
		// plus not-passed becomes label plus in-review. setTishi gets only the not-passed
		// replacement.
		image.setStatus(0);
		image.setText(image.getText().replace(
				getString(R.string.check_not_pass),
				getString(R.string.check_ing)));
		image.setTishi(image.getText().replace(
				getString(R.string.check_not_pass),
				getString(R.string.check_ing)));
		image.setText(image.getText().replace(getString(R.string.overdue), getString(R.string.check_ing)));
	}

	private void doFail(int type, BaseResponse response) {
		if (type == CALLBACK_GET_PICID) {
			// A failed first load shows the error layout, which reloads when tapped, and disables
			// saving until a fetch succeeds.
			setNetView(false);
			if (response != null && !TextUtils.isEmpty(response.msg)) {
				showToastLong(response.msg);
			} else {
				showToastLong(getString(R.string.net_timeout_error));
			}
			// 展示不可编辑状态
			btn_mod.setEnabled(false);
		} else {
			if (response != null && !TextUtils.isEmpty(response.msg)) {
				showToastLong(response.msg);
			} else {
				showToastLong(getString(R.string.net_timeout_error));
			}
		}
	}

	/**
	 * 基本信息布局，网络访问异常view
	 */
	private void setNetView(boolean isNet) {
		if (isNet) {
			if (layout_msg != null) {
				layout_msg.setVisibility(View.VISIBLE);
			}
			if (layout_error != null) {
				layout_error.setVisibility(View.GONE);
			}
		} else {
			if (layout_msg != null) {
				layout_msg.setVisibility(View.GONE);
			}
			if (layout_error != null) {
				layout_error.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 根据返回的list，设置不同的证件照信息
	 */
	private void setPics() {
		// Matches each server item to a slot by its code, and only when that slot is enabled; a
		// slot whose field is null is never reached because the config check fails first.
		if (listCards != null) {
			for (PictureItem listCard : listCards) {
				if (listCard.getCode().equals("VHC_LICENCE")
						&& certConfig.isVhcLicence()) {
					setPic(iv_vhcLicence, listCard, getActivity().getString(
							R.string.register_carcard_carrun1));
				}

				if (listCard.getCode().equals("VHC_LIC_SIDE")
						&& certConfig.isVhcLicenceSide()) {
					setPic(iv_vhcLicenceSide, listCard, getActivity()
							.getString(R.string.register_carcard_carrun2_p));
				}

				if (listCard.getCode().equals("VHC_LIC_SIDE_RE")
						&& certConfig.isVhcLicenceSideRe()) {
					setPic(iv_vhcLicenceSideRe, listCard, getActivity()
							.getString(R.string.register_carcard_carrun2_n));
				}

			}
		}

		// Runs after the list so that any slot still not passed, including one the server did not
		// return, enables the modify button.
		getEmpty(iv_vhcLicence);
		getEmpty(iv_vhcLicenceSide);
		getEmpty(iv_vhcLicenceSideRe);

		btn_mod.setEnabled(is_mod);
	}

	/**
	 * 设置图片属性
	 */
	public void setPic(PictureButton image, PictureItem listCard, String pic) {
		// The server file id is stored as text; checkSinglePic and checkPic treat "0" or empty as
		// having no file.
		image.setPicId(String.valueOf(listCard.getFileId()));
		image.setStatus(listCard.getStatus());
		image.setLevel(listCard.getLevel());

		// With a file present, status 1 shows the passed look, and otherwise level 2 appends the
		// overdue text and any other level the in-review text. Without a file, level 2 appends
		// overdue and other levels not-passed, and saving is enabled.
		if (listCard.getFileStatus()) {
			// 文件都存在，显示提示文字。审核中or审核通过
			image.setText(pic);
			if (listCard.getStatus() == 1) {
				// 设置成功图片
				image.setPass();
			} else {
				// 展示审核状态
				if (listCard.getLevel() == 2) {
					image.setText(pic + getString(R.string.overdue));
				} else {
					image.setText(pic + getString(R.string.check_ing));
				}
			}
		} else {
			// 文件都不存在，显示文件提示、文件审核失败/过期、
			if (listCard.getLevel() == 2) {
				image.setText(pic + getString(R.string.overdue));
			} else {
				image.setText(pic + getString(R.string.check_not_pass));
			}
			is_mod = true;
		}
		image.setPicture(listCard.getFilePath());
	}

	private boolean abnormalStatus(PictureButton image) {
		// Returns false for a null button, so disabled slots never count as needing a retake.
		if (image != null && (image.getStatus() == -1 || image.getStatus() == -2 || image
				.getLevel() == 2)) {
			return true;
		}
		return false;
	}

	public void getEmpty(PictureButton image) {
		// 如果图片未审核通过
		if (image != null) {
			if (image.getStatus() != 1) {
				is_mod = true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (ClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_mod:
			// The save sends the trailer's plate, board length and weight, so it is refused while
			// that base record is missing.
			if (myuser.getUserInfo().getTrailer() == null) {
				showToastShort(getString(R.string.trailer_base_msg_empty));
				return;
			}
			// 第一步：看是否还没有上传，如果没有上传，先后台上传
			if (!checkPicId(false)) {
				return;
			}
			// 第二步：看是否需要提交车辆修改参数
			if (currentSize == 0) {
				// 说明没有没上传的文件，直接执行修改车辆操作
				modCarHttp();
			} else {
				// 第三步：进行上传操作
				checkPicId(true);
			}
			break;
		case R.id.iv_tip_delete:
			view_tip.setVisibility(View.GONE);
			break;

		case R.id.layout_error:
			getHttp();
			break;
		}

	}

	/**
	 * 进行修改车辆
	 */
	private void modCarHttp() {
		// Resets the success flag before deciding between a car save and going straight to the
		// driver step.
		CarCardPics vhcPics = checkCardPic();
		mod_car_suceed = false;
		// 判断是否需要提交车上信息
		if (vhcPics != null) {
			// 修改车辆后结果
			if (checkPic()) {
				showToastLong(getString(R.string.pic_exist_empty_dlg_msg));
				return;
			}
			updateVhcLic(vhcPics);
		} else {
			modDriverHttp();
		}
	}

	/**
	 * 进行修改司机
	 */
	private void modDriverHttp() {
		DriveCardPics driverPics = checkDriverdPic();
		if (driverPics != null) {
			updateDriverLic(driverPics);
		} else {
			if (mod_car_suceed) {
				showToastLong("修改成功");
			} else {
				showToastLong("您还没有修改过");
			}
		}
	}

	private boolean checkPic() {
		// && binds tighter than ||, so this is three alternatives, one per slot: the slot exists,
		// has no server id (empty or "0"), is enabled and is required. Any one of them being true
		// blocks the save.
		return iv_vhcLicence != null
				&& (TextUtils.isEmpty(iv_vhcLicence.getPicId()) || "0"
					.equals(iv_vhcLicence.getPicId()))
				&& certConfig.isVhcLicence()
				&& certConfig.isVhcLicenceReq()
				|| iv_vhcLicenceSide != null
						&& (TextUtils.isEmpty(iv_vhcLicenceSide.getPicId()) || "0"
							.equals(iv_vhcLicenceSide.getPicId()))
				&& certConfig.isVhcLicenceSide()
				&& certConfig.isVhcLicenceSideReq()
				|| iv_vhcLicenceSideRe != null
						&& (TextUtils.isEmpty(iv_vhcLicenceSideRe.getPicId()) || "0"
							.equals(iv_vhcLicenceSideRe.getPicId()))
				&& certConfig.isVhcLicenceSideRe()
				&& certConfig.isVhcLicenceSideReReq();
	}

	private CarCardPics checkCardPic() {
		boolean isModCarCard = false;
		CarCardPics cars = new CarCardPics();
		// Only slots that are in a retake state and were uploaded in this attempt (intState 1)
		// contribute their new id; the method returns null when none do.
		if (abnormalStatus(iv_vhcLicence)) {
			// 如果许修改操作
			if (iv_vhcLicence.getIntState() == 1) {
				cars.setVhcLicenceId(iv_vhcLicence.getPicId());
				isModCarCard = true;
			}
		}

		if (abnormalStatus(iv_vhcLicenceSide)) {
			// 如果许修改操作
			if (iv_vhcLicenceSide.getIntState() == 1) {
				cars.setVhcLicSideId(iv_vhcLicenceSide.getPicId());
				isModCarCard = true;
			}
		}
		if (abnormalStatus(iv_vhcLicenceSideRe)) {
			// 如果许修改操作
			if (iv_vhcLicenceSideRe.getIntState() == 1) {
				cars.setVhcLicSideReId(iv_vhcLicenceSideRe.getPicId());
				isModCarCard = true;
			}
		}
		if (isModCarCard) {
			return cars;
		}
		return null;
	}

	private DriveCardPics checkDriverdPic() {
		boolean isModDriverCard = false;
		DriveCardPics drivers = new DriveCardPics();
		if (isModDriverCard) {
			return drivers;
		}
		return null;
	}

	/**
	 * 修改车辆基本信息，结果证件信息
	 */
	private void updateVhcLic(CarCardPics vhcPics) {
		Map<String, Object> params = new HashMap<String, Object>();
		// vhcId:车Id
		// carNo:车牌号
		// carBoardLenth:承载物长度
		// maxLoadWeight:最大载重
		// vhcLicId:行驶证
		// vhcLicSideId:行驶证附页
		// vhcLicSideReId:行驶证副页
		params.put("vhcId", myuser.getUserInfo().getTrailerId());
		// onClick has already checked that the trailer record is present before any save path
		// starts.
		CarInfo car = myuser.getUserInfo().getTrailer();
		params.put("carNo", car.getPlate());
		params.put("carBoardLenth", car.getBoardLengthId());
		params.put("maxLoadWeight", car.getMaxWeight());
		// Licence sides not changed in this attempt are sent as 0 rather than omitted.
		if (TextUtils.isEmpty(vhcPics.getVhcLicenceId()) == true) {
			params.put("vhcLicId", 0);
		} else {
			params.put("vhcLicId", vhcPics.getVhcLicenceId());
		}
		if (TextUtils.isEmpty(vhcPics.getVhcLicSideId()) == true) {
			params.put("vhcLicSideId", 0);
		} else {
			params.put("vhcLicSideId", vhcPics.getVhcLicSideId());
		}
		if (TextUtils.isEmpty(vhcPics.getVhcLicSideReId()) == true) {
			params.put("vhcLicSideReId", 0);
		} else {
			params.put("vhcLicSideReId", vhcPics.getVhcLicSideReId());
		}

		HttpServices.execute(
				getActivity(),
				new RequestCallBack(CALLBACK_MOD_CAR),
				HttpClient.getService(ApiService.class).saveTrailer(params));
	}

	/**
	 * 修改司机，司机信息的结果。
	 */
	private void updateDriverLic(DriveCardPics driverPics) {
		Map<String, Object> params = new HashMap<String, Object>();
		// vhcId:车Id
		// driverLicenceId:驾驶证
		// driverHeaderId:车头照
		// driverIdcardId:身份证正面
		// driverIdcardReId:身份证反面
		params.put("vhcId", myuser.getUserInfo().getTrailerId());
		// Each driver id missing from driverPics is sent as 0, the same way as the trailer licence
		// ids.
		if (StringUtils.isEmpty(driverPics.getDriverLicenceId())) {
			params.put("driverLicenceId", 0);
		} else {
			params.put("driverLicenceId", driverPics.getDriverLicenceId());
		}

		if (StringUtils.isEmpty(driverPics.getDriverHeaderId())) {
			params.put("driverHeaderId", 0);
		} else {
			params.put("driverHeaderId", driverPics.getDriverHeaderId());
		}

		if (StringUtils.isEmpty(driverPics.getDriverIdcardId())) {
			params.put("driverIdcardId", 0);
		} else {
			params.put("driverIdcardId", driverPics.getDriverIdcardId());
		}

		if (StringUtils.isEmpty(driverPics.getDriverIdcardReId())) {
			params.put("driverIdcardReId", 0);
		} else {
			params.put("driverIdcardReId", driverPics.getDriverIdcardReId());
		}

		HttpServices
				.execute(getActivity(),
						new RequestCallBack(CALLBACK_MOD_DRIVER),
						HttpClient.getService(ApiService.class)
								.updateDriverLic(params));
	}
}
