/*
 * Edits a vehicle's basic data: board type, plate color, length, width, box height, maximum weight
 * and volume. initData fills the selectors from dictionary lists and preselects values from the
 * "car_info" argument, or from the user's own info when that is absent. These start values are
 * kept in the old* fields as a baseline. On submit, checkData validates the form and rejects it
 * when nothing differs from the baseline. After confirmation updateVhcInfo sends the request, and
 * on success saveData moves the baseline to the new values.
 */
package com.dralenia.wlhy.vhc.module.carordriver.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseFragment;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.widget.ClearEditText3;
import com.dralenia.wlhy.vhc.common.widget.LayoutButton;
import com.dralenia.wlhy.vhc.engine.BaseInfoManager;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.CarBaseMsg;
import com.dralenia.wlhy.vhc.entity.CarInfo;
import com.dralenia.wlhy.vhc.entity.Dict;
import com.dralenia.wlhy.vhc.entity.UserInfo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MBaseMsgFragment extends BaseFragment {
	/**
	 * Vehicle being edited; null means the logged-in user's own vehicle, taken from userInfo.
	 */
	private CarInfo carInfo;
	private UserInfo userInfo;
	private ClearEditText3 cet_carno; // 车牌号码
	private LayoutButton lbtn_car_board_type; // 车辆类型
	private LayoutButton lbtn_plate_color; // 号牌颜色
	private LayoutButton lbtn_car_board_length; // 车身长度
	private LayoutButton lbtn_car_board_width; // 车身宽度
	private LayoutButton lbtn_car_board_height; // 车厢高度
	private EditText edt_carmsg_weight; // 载重
	private EditText edt_carmsg_volume; // 载体积
	private Button btn_mod; // 变更
	private LinearLayout ll_perfect_info; // 完善资料
	private LinearLayout ll_more_info; // 更多资料
	private ImageView iv_arrow; // 箭头
	/**
	 * Baseline snapshot that checkIsMod compares against; filled in getCarData and refreshed by
	 * saveData after a successful update.
	 */
	private int oldBoardType;
	private int oldBoardLength;
	private int oldBoardWidth;
	private int oldCarBoxHeight;
	private double oldMaxWeight;
	private double oldMaxVolume;
	private int oldPlateColor;
	private String plate;
	/**
	 * Replaced by the form snapshot after loading and after each successful update.
	 */
	private CarBaseMsg base_msg = new CarBaseMsg();
	/**
	 * Two fixed decimals, so 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	private DecimalFormat dformat;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_mod_basemsg, container, false);
		cet_carno = (ClearEditText3) view.findViewById(R.id.cet_carno);
		lbtn_car_board_type = (LayoutButton) view.findViewById(R.id.lbtn_car_board_type);
		lbtn_plate_color = (LayoutButton) view.findViewById(R.id.lbtn_plate_color);
		lbtn_car_board_length = (LayoutButton) view.findViewById(R.id.lbtn_car_board_length);
		lbtn_car_board_width = (LayoutButton) view.findViewById(R.id.lbtn_car_board_width);
		lbtn_car_board_height = (LayoutButton) view.findViewById(R.id.lbtn_car_board_height);
		edt_carmsg_weight = (EditText) view.findViewById(R.id.edt_carmsg_weight);
		edt_carmsg_volume = (EditText) view.findViewById(R.id.edt_carmsg_volume);
		btn_mod = (Button) view.findViewById(R.id.btn_mod);
		ll_perfect_info = (LinearLayout) view.findViewById(R.id.ll_perfect_info);
		ll_more_info = (LinearLayout) view.findViewById(R.id.ll_more_info);
		iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
		return view;
	}

	@Override
	public void initData() {
		// getArguments must be non-null; a missing "car_info" entry only leaves carInfo null.
		carInfo = (CarInfo) getArguments().getSerializable("car_info");
		// Must exist before setIniData, because getCarData formats weight and volume with it.
		dformat = new DecimalFormat("#0.00");
		setIniData();
		btn_mod.setOnClickListener(this);
		// Only the board type selector reacts to selection, since its name decides whether box
		// height is shown.
		lbtn_car_board_type.setSelectListener(new LBTNChange(true));
		lbtn_plate_color.setSelectListener(new LBTNChange(false));
		lbtn_car_board_length.setSelectListener(new LBTNChange(false));
		lbtn_car_board_width.setSelectListener(new LBTNChange(false));
		lbtn_car_board_height.setSelectListener(new LBTNChange(false));
		ll_perfect_info.setOnClickListener(this);
	}

	/**
	 * Select listener shared by all five selectors; the flag limits the reaction to the board type
	 * one.
	 */
	private class LBTNChange implements LayoutButton.SelectListener {
		boolean is_board_type;

		LBTNChange(boolean is_board_type) {
			this.is_board_type = is_board_type;
		}

		@Override
		public void onSelect() {
			if (is_board_type) {
				setBoardHeight();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void setIniData() {
		// getCarType may return null. Then the selectors get no options and getCarData skips the
		// id prefill, but weight and volume are still filled from carInfo or userInfo.
		Map<String, List<Dict>> car_dicts = BaseInfoManager.getCarType(getActivity());
		// Read before getCarData, which falls back to it when carInfo is null.
		userInfo = myuser.getUserInfo();
		if (car_dicts != null) {
			lbtn_car_board_type.setData(car_dicts.get("VHC_BOARD"));
			lbtn_plate_color.setData(car_dicts.get("VHC_COLOR"));
			lbtn_car_board_length.setData(car_dicts.get("VHC_LENGTH"), "米");
			lbtn_car_board_width.setData(car_dicts.get("VHC_WIDTH"), "米");
			lbtn_car_board_height.setData(car_dicts.get("VHC_HEIGHT"), "米");
		}
		getCarData(car_dicts);
	}

	/**
	 * Without dictionaries the plate and ids are not loaded, so the old ids stay 0 and the
	 * selectors stay empty.
	 */
	private void getCarData(Map<String, List<Dict>> car_dicts) {
		if (car_dicts != null) {
			List<Dict> category_dicts = car_dicts.get("VHC_CATEGORY");
			if(carInfo != null) {
				plate = carInfo.getPlate();
				oldBoardType = carInfo.getBoardTypeId();
				oldBoardLength = carInfo.getBoardLengthId();
				oldBoardWidth = carInfo.getBoardWidthId();
				oldPlateColor = carInfo.getPlateColorId();
				oldCarBoxHeight = carInfo.getCarBoxHeightId();
			}else {
				plate = userInfo.getPlate();
				oldBoardType = userInfo.getBoardTypeId();
				oldBoardLength = userInfo.getBoardLengthId();
				oldBoardWidth = userInfo.getBoardWidthId();
				oldPlateColor = userInfo.getPlateColorId();
				oldCarBoxHeight = userInfo.getCarBoxHeightId();
			}
			// The plate is only displayed; it is not part of any request built here.
			cet_carno.setText(plate);
			List<Dict> board_dicts = car_dicts.get("VHC_BOARD");
			// An id of 0 leaves the selector unset, so checkData later asks for it.
			setCarInfoMap(lbtn_car_board_type, board_dicts, oldBoardType, "");

			List<Dict> plate_color_dicts = car_dicts.get("VHC_COLOR");
			setCarInfoMap(lbtn_plate_color, plate_color_dicts, oldPlateColor, "");

			List<Dict> board_length_dicts = car_dicts.get("VHC_LENGTH");
			setCarInfoMap(lbtn_car_board_length, board_length_dicts, oldBoardLength, "米");

			List<Dict> board_width_dicts = car_dicts.get("VHC_WIDTH");
			setCarInfoMap(lbtn_car_board_width, board_width_dicts, oldBoardWidth, "米");

			List<Dict> board_height_dicts = car_dicts.get("VHC_HEIGHT");
			setCarInfoMap(lbtn_car_board_height, board_height_dicts, oldCarBoxHeight, "米");

		}
		// Weight and volume load even without dictionaries, using the same carInfo-or-userInfo
		// choice.
		oldMaxWeight = carInfo != null ? carInfo.getMaxWeight() : userInfo.getMaxWeight();
		edt_carmsg_weight.setText(dformat.format(oldMaxWeight));

		oldMaxVolume = carInfo != null ? carInfo.getMaxVolume() : userInfo.getMaxVolume();
		edt_carmsg_volume.setText(dformat.format(oldMaxVolume));

		// Runs after board type is preselected; a type whose name lacks "厢" hides box height and
		// resets its id to "0".
		setBoardHeight();
		// The snapshot is taken last, so it reflects the height reset above.
		base_msg = getToStore();
	}

	/**
	 * Builds a CarBaseMsg from the current form. Empty ids become "0". Numbers are reformatted to
	 * two decimals, blank becomes "0.0" and unparsable text becomes "", for example "7" gives
	 * "7.00" and "abc" gives "".
	 */
	private CarBaseMsg getToStore() {
		CarBaseMsg base = new CarBaseMsg();
		base.setCarBoardLenthId(TextUtils.isEmpty(lbtn_car_board_length.getValueId()) ? "0" : lbtn_car_board_length.getValueId());
		base.setCarBoardTypeId(TextUtils.isEmpty(lbtn_car_board_type.getValueId()) ? "0" : lbtn_car_board_type.getValueId());
		base.setPlateColorId(TextUtils.isEmpty(lbtn_plate_color.getValueId()) ? "0" : lbtn_plate_color.getValueId());
		base.setCarBoardWidth(TextUtils.isEmpty(lbtn_car_board_width.getValueId()) ? "0" : lbtn_car_board_width.getValueId());
		base.setCarBoxHeight(TextUtils.isEmpty(lbtn_car_board_height.getValueId()) ? "0" : lbtn_car_board_height.getValueId());
		String maxLoadVolume;
		if (!TextUtils.isEmpty(edt_carmsg_volume.getText().toString().trim())) {
			try {
				maxLoadVolume = dformat.format(Double.parseDouble(edt_carmsg_volume.getText().toString().trim()));
			} catch (NumberFormatException e) {
				maxLoadVolume = "";
				e.printStackTrace();
			}
		} else {
			maxLoadVolume = "0.0";
		}
		base.setMaxLoadVolume(maxLoadVolume);
		String maxLoadWeight;
		if (!TextUtils.isEmpty(edt_carmsg_weight.getText().toString().trim())) {
			try {
				maxLoadWeight = dformat.format(Double.parseDouble(edt_carmsg_weight.getText().toString().trim()));
			} catch (NumberFormatException e) {
				maxLoadWeight = "";
				e.printStackTrace();
			}
		} else {
			maxLoadWeight = "0.0";
		}
		base.setMaxLoadWeight(maxLoadWeight);
		return base;
	}

	/**
	 * Id 0 means no stored value and leaves the selector untouched. Otherwise it shows the
	 * matching dictionary name with the unit and stores the id as text. For example, id 5 gives
	 * the value id "5".
	 */
	private void setCarInfoMap(LayoutButton layout_button, List<Dict> dicts, int valueId, String unit) {
		if (dicts != null) {
			if (valueId == 0) {
			} else {
				layout_button.setValue(getValue(dicts, valueId), unit);
				layout_button.setValueId("" + valueId);
			}
		}
	}

	/**
	 * Linear search returning the first dictionary name whose id matches; "" when the list is null
	 * or no id matches.
	 */
	private String getValue(List<Dict> dicts, int id) {
		if (dicts != null) {
			for (Dict dict : dicts) {
				if (id == dict.getId()) {
					return dict.getName();
				}
			}
		}
		return "";
	}

	/**
	 * A box height only applies to board types whose name contains "厢". For other types the height
	 * is cleared and set to id "0", so later requests send "0".
	 */
	private void setBoardHeight() {
		if (lbtn_car_board_type.getValue().contains("厢")) {
			lbtn_car_board_height.setVisibility(View.VISIBLE);
		} else {
			lbtn_car_board_height.setValue("");
			lbtn_car_board_height.setValueId("0");
			lbtn_car_board_height.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (ClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_mod:
			// Null or empty means the form passed every check.
			String errmsg = checkData();
			if (!TextUtils.isEmpty(errmsg)) {
				showToastShort(errmsg);
				return;
			}
			// Values are read when the confirm button is pressed, not at the first tap, so edits
			// made while the dialog is open are not possible to miss.
			showConfirmDialog(0, getString(R.string.register_carcard_empty_dlg_title), "修改成功后,会变为待审核状态,会影响到推送的订单,是否还要修改", null, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CarBaseMsg base_msg = getBaseMsg();
					updateVhcInfo(base_msg);
					hideDialog();
				}
			});
			break;
		case R.id.ll_perfect_info:
			// Toggles the extra-details panel and turns the arrow 180 degrees to match.
			if (ll_more_info.getVisibility() == View.VISIBLE) {
				iv_arrow.setRotation(0);
				ll_more_info.setVisibility(View.GONE);
			} else {
				iv_arrow.setRotation(180);
				ll_more_info.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * @Description: 检验是否更换
	 */
	private boolean checkIsMod() {
		// Compares current values with the old* snapshot as numbers, not text. Empty ids count as
		// 0 and empty or blank numbers as 0.00, so old weight 12.5 against "12.50" counts as unchanged.
		// Unparsable text throws here, which checkData rules out beforehand.
		return oldBoardType != Integer.parseInt(TextUtils.isEmpty(lbtn_car_board_type.getValueId()) ? "0" : lbtn_car_board_type.getValueId())
				|| oldPlateColor != Double.parseDouble(TextUtils.isEmpty(lbtn_plate_color.getValueId()) ? "0" : lbtn_plate_color.getValueId())
				|| oldBoardLength != Integer
						.parseInt(TextUtils.isEmpty(lbtn_car_board_length.getValueId()) ? "0" : lbtn_car_board_length.getValueId())
				|| oldBoardWidth != Integer.parseInt(TextUtils.isEmpty(lbtn_car_board_width.getValueId()) ? "0" : lbtn_car_board_width.getValueId())
				|| oldCarBoxHeight != Integer.parseInt(TextUtils.isEmpty(lbtn_car_board_height.getValueId()) ? "0" : lbtn_car_board_height.getValueId())
				|| oldMaxWeight != Double
						.parseDouble(TextUtils.isEmpty(edt_carmsg_weight.getText().toString().trim()) ? "0.00" : edt_carmsg_weight.getText().toString())
				|| oldMaxVolume != Double
						.parseDouble(TextUtils.isEmpty(edt_carmsg_volume.getText().toString().trim()) ? "0.00" : edt_carmsg_volume.getText().toString());
	}

	/**
	 * Board type, length and plate color are required, while width and height may be empty. The
	 * first missing selection is returned at once. For the number fields, a bad weight overrides a
	 * bad volume message because it is assigned later. Returns null when all checks pass.
	 */
	private String checkData() {
		String err_msg = null;
		if (TextUtils.isEmpty(lbtn_car_board_type.getValueId())) {
			return getString(R.string.register_carmsg_empty_boardtype);
		}
		if (TextUtils.isEmpty(lbtn_car_board_length.getValueId())) {
			return getString(R.string.register_carmsg_empty_carlength);
		}
		if (TextUtils.isEmpty(lbtn_plate_color.getValueId())) {
			return getString(R.string.register_carmsg_empty_platecolor);
		}
		if (!TextUtils.isEmpty(edt_carmsg_volume.getText().toString().trim())) {
			try {
				// The formatted result is discarded; only the parse is used to detect bad input.
				dformat.format(Double.parseDouble(edt_carmsg_volume.getText().toString().trim()));
			} catch (NumberFormatException e) {
				err_msg = "承载体积填写错误";
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(edt_carmsg_weight.getText().toString().trim())) {
			try {
				dformat.format(Double.parseDouble(edt_carmsg_weight.getText().toString().trim()));
			} catch (NumberFormatException e) {
				err_msg = "承载吨位填写错误";
				e.printStackTrace();
			}
		}

		// checkIsMod parses the input fields again, so invalid numbers are reported first
		if (err_msg != null) {
			return err_msg;
		}

		// Only valid, parsable input reaches this comparison, and unchanged data is refused.
		if (!checkIsMod()) {
			return "车辆信息未发生变动";
		}

		return err_msg;
	}

	/**
	 * Type, length and color are copied as they are, since checkData has required them. Width and
	 * height default to "0". Numbers are parsed again, which checkData has made safe, and blank
	 * becomes "0.0".
	 */
	private CarBaseMsg getBaseMsg() {
		CarBaseMsg baseMsg = new CarBaseMsg();
		baseMsg.setCarBoardLenthId(lbtn_car_board_length.getValueId());
		baseMsg.setCarBoardTypeId(lbtn_car_board_type.getValueId());
		baseMsg.setPlateColorId(lbtn_plate_color.getValueId());
		baseMsg.setCarBoardWidth(TextUtils.isEmpty(lbtn_car_board_width.getValueId()) ? "0" : lbtn_car_board_width.getValueId());
		baseMsg.setCarBoxHeight(TextUtils.isEmpty(lbtn_car_board_height.getValueId()) ? "0" : lbtn_car_board_height.getValueId());
		baseMsg.setMaxLoadVolume(
				!TextUtils.isEmpty(edt_carmsg_volume.getText().toString().trim()) ? dformat.format(Double.parseDouble(edt_carmsg_volume.getText().toString().trim())) : "0.0");
		baseMsg.setMaxLoadWeight(
				!TextUtils.isEmpty(edt_carmsg_weight.getText().toString().trim()) ? dformat.format(Double.parseDouble(edt_carmsg_weight.getText().toString().trim())) : "0.0");

		return baseMsg;
	}

	/**
	 * Shows a toast and returns null when no length is selected; otherwise returns the getToStore
	 * snapshot.
	 */
	private CarBaseMsg check() {
		if (TextUtils.isEmpty(lbtn_car_board_length.getValueId())) { // 判断车长
			showToastLong(getString(R.string.register_carmsg_empty_carlength));
			return null;
		}
		return getToStore();
	}

	/**
	 * 保存数据
	 */
	private void saveData() {
		// A vehicle that is not the running one (opened from 我的车辆) is not written into the
		// running vehicle's user info.
		UserInfo targetInfo = carInfo == null || carInfo.getVhcId() == userInfo.getVhcId() ? userInfo : new UserInfo();
		// Length, type and color are parsed without an empty default. checkData required them
		// before the request was sent. Ids of 0 or less leave the target untouched.
		int board_length_id = Integer.parseInt(lbtn_car_board_length.getValueId());
		if (board_length_id > 0) {
			targetInfo.setBoardLengthId(board_length_id);
			oldBoardLength = targetInfo.getBoardLengthId();
		}
		int BoardTypeId = Integer.parseInt(lbtn_car_board_type.getValueId());
		if (BoardTypeId > 0) {
			targetInfo.setBoardTypeId(BoardTypeId);
			oldBoardType = targetInfo.getBoardTypeId();
		}
		int PlateColorId = Integer.parseInt(lbtn_plate_color.getValueId());
		if (PlateColorId > 0) {
			targetInfo.setPlateColorId(PlateColorId);
			oldPlateColor = targetInfo.getPlateColorId();
		}
		int CarBoardWidth = Integer.parseInt(TextUtils.isEmpty(lbtn_car_board_width.getValueId()) ? "0" : lbtn_car_board_width.getValueId());
		if (CarBoardWidth > 0) {
			targetInfo.setBoardWidthId(CarBoardWidth);
			oldBoardWidth = targetInfo.getBoardWidthId();
		}
        int CarBoxHeight = Integer.parseInt(TextUtils.isEmpty(lbtn_car_board_height.getValueId()) ? "0" : lbtn_car_board_height.getValueId());
		if (CarBoxHeight > 0) {
			targetInfo.setCarBoxHeightId(CarBoxHeight);
			oldCarBoxHeight = targetInfo.getCarBoxHeightId();
		}
		// Volume and weight are always written, with blank taken as 0.
		targetInfo.setMaxVolume(Double.parseDouble(TextUtils.isEmpty(edt_carmsg_volume.getText().toString().trim()) ? "0.00" : edt_carmsg_volume.getText().toString()));
		oldMaxVolume = targetInfo.getMaxVolume();
		targetInfo.setMaxWeight(Double.parseDouble(TextUtils.isEmpty(edt_carmsg_weight.getText().toString().trim()) ? "0.00" : edt_carmsg_weight.getText().toString()));
		oldMaxWeight = targetInfo.getMaxWeight();
		// Only the running vehicle's info is stored through MyUserManager. For another vehicle the
		// new UserInfo only serves to refresh the old* baseline.
		if (targetInfo == userInfo) {
			MyUserManager.getInstance(getActivity()).setUserInfo(targetInfo);
		}
	}

	/*
	 * 修改车辆信息
	 */
	private void updateVhcInfo(CarBaseMsg base) {
		final Map<String, Object> params = new HashMap<String, Object>();
		// Only non-empty values are sent. Width and height always go out, at least as "0".
		// Without a car_info argument the vehicle is the user's own, as in getCarData.
		params.put("vhcId", carInfo != null ? carInfo.getVhcId() : userInfo.getVhcId());
		if (!TextUtils.isEmpty(base.getCarBoardTypeId()))
			params.put("carBoardTypeId", base.getCarBoardTypeId());
		if (!TextUtils.isEmpty(base.getPlateColorId()))
			params.put("plateColorId", base.getPlateColorId());
		if (!TextUtils.isEmpty(base.getCarBoardLenthId()))
			params.put("carBoardLenthId", base.getCarBoardLenthId());
		if (!TextUtils.isEmpty(base.getCarBoardWidth()))
			params.put("carBoardWidthId", base.getCarBoardWidth());
		if (!TextUtils.isEmpty(base.getCarBoxHeight()))
			params.put("carBoxHeightId", base.getCarBoxHeight());
		if (!TextUtils.isEmpty(base.getMaxLoadWeight()))
			params.put("maxLoadWeight", base.getMaxLoadWeight());
		if (!TextUtils.isEmpty(base.getMaxLoadVolume()))
			params.put("maxLoadVolume", base.getMaxLoadVolume());

		// onStart shows the progress dialog and onCompleted hides it.
		CommCallBack<Map<String, Object>> callback = new CommCallBack<Map<String, Object>>() {
			@Override
			public void onStart() {
				popDialog.show(getActivity());
			}

			@Override
			public void onCompleted() {
				popDialog.hide();
			}

			@Override
			public void onNext(Map<String, Object> res) {
				// The raw response map is wrapped to read the success flag and message.
				BaseResponse ret = new BaseResponse(res);
				if (ret.success) {
					// The form is read again at response time, so the new baseline matches what
					// the fields hold then.
					base_msg = check();
					saveData();
					showToastLong("修改成功");
				} else {
					// On failure the baseline stays unchanged, so the same edit can be submitted
					// again.
					showToastLong(ret.msg);
				}
			}
		};
		// The update request is built from the service interface and run through HttpServices,
		// which reports back to the callback.
		HttpServices.execute(getActivity(), callback, HttpClient.getService(ApiService.class).updateVhcInfo(params));
	}
}
