/*
 * Lets the user edit a trailer's plate, board length and load weight, prefilled from the trailer
 * held in the current user info, and send the changes to the server. initData builds a two-decimal
 * formatter, fills the length picker from the cached vehicle dictionary and echoes the stored
 * values, keeping the length id and weight as a baseline. On the confirm button, checkData
 * validates the fields and compares them with that baseline, and updateTrailerInfo posts the
 * non-empty values. After a successful reply the baseline moves to the submitted values and the
 * trailer is written back into the locally stored user info.
 */
package com.dralenia.wlhy.vhc.module.carordriver.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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

public class TrailerBaseMsgFragment extends BaseFragment {

    private UserInfo userInfo;
    /**
     * The pattern "#0.00" gives two decimals, so 12.5 becomes "12.50" and 0 becomes "0.00";
     * getCarData needs it already built.
     */
    private DecimalFormat dformat;
    private CarInfo carInfo;

    //车牌号
    private ClearEditText3 cet_carno;
    //板长
    private LayoutButton lbtn_car_board_length;
    //承载重量
    private EditText edt_carmsg_weight;
    //确认
    private Button btn_mod;


    /**
     * Baseline length id and weight from the stored trailer, replaced after each successful save;
     * checkIsMod compares the form against them. A length id of 0 means no length.
     */
    private int oldBoardLength;
    private double oldMaxWeight;

    private String plate;

    /**
     * Snapshot of the form from getToStore, taken at echo time and replaced by check() after a
     * successful save.
     */
    private CarBaseMsg base_msg = new CarBaseMsg();


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_mod_trailer, container, false);
        cet_carno = (ClearEditText3) view.findViewById(R.id.cet_carno);
        lbtn_car_board_length = (LayoutButton) view.findViewById(R.id.lbtn_car_board_length);
        edt_carmsg_weight = (EditText) view.findViewById(R.id.edt_carmsg_weight);

        btn_mod = (Button) view.findViewById(R.id.btn_mod);
        return view;
    }

    @Override
    public void initData() {
        dformat = new DecimalFormat("#0.00");
        // setIniData runs after dformat is created because getCarData formats the stored weight
        // with it.
        setIniData();
        btn_mod.setOnClickListener(this);
        lbtn_car_board_length.setSelectListener(new LBTNChange(false));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setIniData() {
        Map<String, List<Dict>> carsMsgMap = BaseInfoManager.getCarType(getActivity());
        userInfo = myuser.getUserInfo();
        // Without the dictionary the picker stays empty and getCarData echoes nothing, even when a
        // trailer is stored.
        if (carsMsgMap != null) {
            lbtn_car_board_length.setData(carsMsgMap.get("VHC_LENGTH"), "米");
        }
        // 数据回显
        getCarData(carsMsgMap);
    }

    //  数据回显
    private void getCarData(Map<String, List<Dict>> carsMsgMap) {
        if (carsMsgMap != null) {
            CarInfo trailer = userInfo.getTrailer();
            if (trailer != null) {
                plate = trailer.getPlate();
                // The id, not the label, is the baseline; setCarInfoMap looks up the label, so id
                // 3 shows as that dictionary entry's name followed by "米".
                oldBoardLength = trailer.getBoardLengthId();
                cet_carno.setText(plate);
                List<Dict> vhc_length = carsMsgMap.get("VHC_LENGTH");
                setCarInfoMap(lbtn_car_board_length, vhc_length, oldBoardLength, "米");
                // 承载重量
                oldMaxWeight = trailer.getMaxWeight();
                String weight = dformat.format(oldMaxWeight);
                edt_carmsg_weight.setText(weight);
                base_msg = getToStore();
            }
        }
    }

    private CarBaseMsg getToStore() {
        CarBaseMsg carBaseMsg = new CarBaseMsg();
        // An unselected picker is stored as "0", matching the 0 baseline for no length.
        carBaseMsg.setCarBoardLenthId(TextUtils.isEmpty(lbtn_car_board_length.getValueId())
                ? "0" : lbtn_car_board_length.getValueId());
        String amount = "";
        if (!TextUtils.isEmpty(edt_carmsg_weight.getText().toString().trim())) {
            try {
                // "12.5" is stored as "12.50"; text that fails to parse leaves amount as ""
                // instead of "0.0".
                amount = dformat.format(Double.parseDouble(edt_carmsg_weight.getText().toString().trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } else {
            amount = "0.0";
        }
        carBaseMsg.setMaxLoadWeight(amount);
        return carBaseMsg;
    }

    private void setCarInfoMap(LayoutButton lbtn, List<Dict> dicts, int keyid, String addString) {
        // A keyid of 0 means no stored length, so the picker stays unselected and checkData will
        // ask for one.
        if (dicts == null || keyid == 0) return;
        // If keyid is not in the list the label is "" but the id below is still set.
        lbtn.setValue(getValue(dicts, keyid), addString);
        lbtn.setValueId(keyid + "");
    }

    private String getValue(List<Dict> dicts, int keyId) {
        if (dicts != null) {
            for (int i = 0; i < dicts.size(); i++) {
                Dict dict = dicts.get(i);
                if (keyId == dict.getId())
                    return dict.getName();
            }
        }
        return "";
    }


    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isFastClick reports as too quick are dropped, so one press sends at
        // most one request.
        if (ClickUtils.isFastClick()) return;
        if (v.getId() == R.id.btn_mod) {
            String errmsg = checkData();
            if (!TextUtils.isEmpty(errmsg)) {
                showToastShort(errmsg);
                return;
            }
            // getBaseMsg can parse the weight directly because checkData has already rejected
            // unparsable text.
            updateTrailerInfo(getBaseMsg());
        }
    }

    /**
     * An empty or blank field counts as 0, so clearing a weight that was already 0 is not a change.
     */
    private boolean checkIsMod() {
        // 是否修改车辆信息
        return oldBoardLength != Integer.parseInt(TextUtils.isEmpty(lbtn_car_board_length.getValueId())
                ? "0" : lbtn_car_board_length.getValueId())
                || oldMaxWeight != Double.parseDouble(TextUtils.isEmpty(edt_carmsg_weight.getText().toString().trim())
                ? "0.00" : edt_carmsg_weight.getText().toString());
    }

    /**
     * 验证数据
     *
     * @return 错误提示，无错误时为 null
     */
    private String checkData() {
        // Checks run in order and return the first failure; null means the form may be submitted.
        String msg = null;
        if (TextUtils.isEmpty(cet_carno.getText())) {
            msg = getString(R.string.register_carmsg_empty_plate);
            return msg;
        }

        if (TextUtils.isEmpty(lbtn_car_board_length.getValueId())) {
            msg = getString(R.string.register_carmsg_empty_carlength);
            return msg;
        }

        // A blank weight passes and is later sent as "0.0"; only text that Double.parseDouble
        // rejects fails here, and the formatted result is discarded.
        if (!TextUtils.isEmpty(edt_carmsg_weight.getText().toString().trim())) {
            try {
                dformat.format(Double.parseDouble(edt_carmsg_weight.getText().toString().trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                msg = "承载吨位填写错误";
                return msg;
            }
        }

        // This runs last, once the weight is known to parse, so checkIsMod does not throw; with a
        // baseline of 10.0 and the field "10" it reports no change.
        if (!checkIsMod()) {
            return "车辆信息未发生变动";
        }else{
            return msg;
        }

    }

    private CarBaseMsg getBaseMsg() {
        CarBaseMsg carMsg = new CarBaseMsg();
        // Never empty here, since checkData rejects an empty length id.
        carMsg.setCarBoardLenthId(lbtn_car_board_length.getValueId());
        carMsg.setMaxLoadWeight(!TextUtils.isEmpty(edt_carmsg_weight.getText().toString().trim())
                ? dformat.format(Double.parseDouble(edt_carmsg_weight.getText().toString().trim())) : "0.0");
        return carMsg;
    }

    /**
     * Keeps the flag it is built with; onSelect does nothing, so picking a length changes no other
     * field.
     */
    private class LBTNChange implements LayoutButton.SelectListener {
        boolean is_board_type;

        LBTNChange(boolean is_board_type) {
            this.is_board_type = is_board_type;
        }

        @Override
        public void onSelect() {
        }
    }


    /**
     * Shows the missing-length message and returns null when no length is picked, otherwise
     * returns getToStore's snapshot.
     */
    private CarBaseMsg check() {
        if (TextUtils.isEmpty(lbtn_car_board_length.getValueId())) {
            showToastLong(getString(R.string.register_carmsg_empty_carlength));
            return null;
        } else {
            return getToStore();
        }


    }

    private void saveData() {
        // parseInt relies on checkData having rejected an empty id. Only a positive id replaces
        // the baseline length, while the weight is always taken. The values are the trailer's, so
        // they stay out of the vehicle's own user info (saveTrailerMsgLocal keeps them).
        int boardLength = Integer.parseInt(lbtn_car_board_length.getValueId());
        if (boardLength > 0) {
            oldBoardLength = boardLength;
        }
        oldMaxWeight = Double.parseDouble(TextUtils.isEmpty(edt_carmsg_weight.getText().toString().trim())
                ? "0.00" : edt_carmsg_weight.getText().toString());
    }

    /**
     * 保存挂车
     *
     * @param base_msg 挂车基本信息
     */

    private void updateTrailerInfo(final CarBaseMsg base_msg) {
        Map<String, Object> params = new HashMap<String, Object>();
        // vhcId comes from the current user info and is always sent; the other keys go only when
        // non-empty.
        params.put("vhcId", myuser.getUserInfo().getVhcId());
        if (!TextUtils.isEmpty(cet_carno.getText()))
            params.put("carNo", cet_carno.getText());
        if (!TextUtils.isEmpty(base_msg.getCarBoardLenthId()))
            params.put("carBoardLenth", base_msg.getCarBoardLenthId());
        if (!TextUtils.isEmpty(base_msg.getMaxLoadWeight()))
            params.put("maxLoadWeight", base_msg.getMaxLoadWeight());

        HttpServices.execute(getActivity(), new CommCallBack<Map<String, Object>>() {

            @Override
            public void onStart() {
                // The progress dialog opens when the request starts and onCompleted closes it.
                popDialog.show(getActivity());
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }

            @Override
            public void onNext(Map<String, Object> map) {
                BaseResponse resp = new BaseResponse(map);
                if (resp.success) {
                    // The field is reached through the outer instance because the parameter
                    // base_msg shadows it inside this callback.
                    TrailerBaseMsgFragment.this.base_msg = check();
                    // Moving the baseline to the saved values means sending the same form again
                    // yields "车辆信息未发生变动".
                    saveData();
                    showToastLong("修改成功");

                    //  保存挂车信息到本地
                    saveTrailerMsgLocal(base_msg);
                } else {
                    // On failure the baseline and the stored trailer stay as they were and the
                    // server's message is shown.
                    showToastLong(resp.msg);
                }
            }


        }, HttpClient.getService(ApiService.class).saveTrailer(params));
    }



    /**
     * 保存挂车信息到本地
     *
     * @param base_msg 挂车基本信息
     */
    private void saveTrailerMsgLocal(CarBaseMsg base_msg) {
        // Works on the userInfo read in setIniData; a new CarInfo is created when no trailer was
        // stored yet.
        CarInfo trailer = userInfo.getTrailer();
        if (trailer == null) {
            trailer = new CarInfo();
        }
        trailer.setPlate(cet_carno.getText());
        // Both values come from getBaseMsg, so a blank weight arrives as "0.0" and is stored as 0.
        trailer.setBoardLengthId(Integer.parseInt(base_msg.getCarBoardLenthId()));
        trailer.setMaxWeight(Double.parseDouble(base_msg.getMaxLoadWeight()));
        userInfo.setTrailer(trailer);
        // Storing through MyUserManager lets the next setIniData echo the saved trailer.
        MyUserManager.getInstance(getActivity()).setUserInfo(userInfo);
    }
}
