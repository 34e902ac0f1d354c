/*
 * Shows a vehicle's certificate photos in a grid so the user can replace rejected or expired ones,
 * upload the new files, and submit the new file ids for review. initView adds one PictureButton
 * tile for each certificate type that the static certConfig enables. initData then fetches the
 * current pictures for vhcId, and setPics fills each tile's id, status, level and text. Tapping
 * the modify button first counts the tiles that hold a local picture but no server id. It uploads
 * those files through MyFileUpload, using currentSize as the count of uploads still running. When
 * the last upload returns, finishUp either submits the ids via updateVhcLic or lists the failures.
 * All request results come back through RequestCallBack and are routed by flag to doSucess or
 * doFail.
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
import com.dralenia.wlhy.vhc.entity.DriveCardPics;
import com.dralenia.wlhy.vhc.entity.PictureItem;
import com.dralenia.wlhy.vhc.entity.SysFile;
import com.dralenia.wlhy.vhc.module.carordriver.ModCarCardsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改车辆登记
 */

public class MCarCardFragment extends BaseFragment {
    private GridLayout gridlayout;
    private BasicConfig.CertConfig certConfig;
    /**
     * Indexed by the same slot number 0–7 as pic and addView, so the order of all three arrays
     * must stay in step with the slot-to-field mapping in addView.
     */
    private int[] drawables;
    private int[] drawableTips;
    private PictureButton iv_vhcLicence;// 行驶证正面
    private PictureButton iv_vhcLicenceSide;// 行驶证副页正面
    private PictureButton iv_vhcLicenceSideRe;// 行驶证副页反面
    private PictureButton iv_vhcPurchaseTax;// 车辆购置税
    private PictureButton iv_roadlicence;// 道路运输证
    private PictureButton iv_insurance;// 保险单据
    private PictureButton iv_mancar;// 人车照片
    /**
     * Slot 6. Like every tile field, it stays null when certConfig disables that certificate type,
     * so each method that touches the tiles checks for null first.
     */
    private PictureButton iv_sweep;
    private Button btn_mod; // 修改按钮
    private View layout_error;
    private View layout_msg;
    private LinearLayout view_tip;
    private LinearLayout iv_tip_delete;
    /**
     * The picture-chooser dialog taken from ModCarCardsActivity's static field; addView's click
     * listeners pass it to ActivitysUtil.setPicture.
     */
    private GalleryDialog dialog;

    /**
     * The server's current picture records for the vehicle. Each record's code is matched against
     * fixed strings in setPics to find its tile.
     */
    private List<PictureItem> listCards;
    /**
     * Labels by slot number: 0 licence front, 1 side page front, 2 side page back, 3 road
     * transport, 4 person-and-car, 5 purchase tax, 6 sweep, 7 insurance.
     */
    private String[] pic;


    /**
     * 是否是修改的图片
     */
    private boolean is_mod = false;
    private String vhcId;// 车辆ID
    /**
     * Cleared at the start of each submit in modCarHttp and set only by setSucessPics.
     * modDriverHttp reads it to choose between the success toast and the "nothing changed" toast.
     */
    private boolean mod_car_suceed = false;
    /**
     * These flags tell a shared RequestCallBack which request it serves, so doSucess and doFail
     * can branch on the flag.
     */
    private final int CALLBACK_GET_PICID = 0;
    private final int CALLBACK_MOD_CAR = 1;
    private final int CALLBACK_MOD_DRIVER = 2;
    /**
     * 计数变量
     */
    private int currentSize = 0;
    /**
     * Tiles whose upload failed in the current round. The list is cleared by the counting pass of
     * checkPicId and read by finishUp. currentSize, the number of uploads still expected, is reset
     * in the same place.
     */
    private List<PictureButton> missFiles = new ArrayList<>();

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Builds the grid only. Tiles for disabled certificate types are never created, so their
        // fields stay null.
        View view = inflater.inflate(R.layout.fragment_mod_carcard, container, false);
        btn_mod = (Button) view.findViewById(R.id.btn_mod);
        layout_msg = view.findViewById(R.id.layout_msg);
        layout_error = view.findViewById(R.id.layout_error);
        view_tip = (LinearLayout) view.findViewById(R.id.view_tip);
        iv_tip_delete = (LinearLayout) view.findViewById(R.id.iv_tip_delete);
        view.findViewById(R.id.layout_error).setOnClickListener(this);
        gridlayout = (GridLayout) view.findViewById(R.id.gridlayout);
        certConfig = BaseActivity.certConfig;
        // Each enabled type adds its tile with a fixed slot number. The matching ...Req flag
        // decides whether the tile is marked as required.
        if (certConfig.isVhcLicence()) {
            addView(0, certConfig.isVhcLicenceReq());
        }
        if (certConfig.isVhcLicenceSide()) {
            addView(1, certConfig.isVhcLicenceSideReq());
        }

        if (certConfig.isVhcLicenceSideRe()) {
            addView(2, certConfig.isVhcLicenceSideReReq());
        }

        if (certConfig.isRoadlicence()) {
            addView(3, certConfig.isRoadlicenceReq());
        }

        if (certConfig.isMancar()) {
            addView(4, certConfig.isMancarReq());
        }

        if (certConfig.isVhcPurchaseTax()) {
            addView(5, certConfig.isVhcPurchaseTaxReq());
        }

        if (certConfig.isSweep()) {
            addView(6, certConfig.isSweepReq());
        }
        if (certConfig.isInsurance()) {
            addView(7, certConfig.isInsuranceReq());
        }
        return view;
    }

    @Override
    public void initData() {
        // Same label order as the copy built in addView, so slot n always names the same
        // certificate.
        pic = new String[]{getString(R.string.register_carcard_carrun1), getString(R.string.register_carcard_carrun2_p), getString(R.string.register_carcard_carrun2_n), getString(R.string.register_carcard_transport), getString(R.string.register_upaccount_man_car), getString(R.string.register_qualification_vhcPurchaseTax), getString(R.string.register_qualification_sweep), getString(R.string.register_carcard_insurance)};
        drawables = new int[]{R.drawable.vhclicence, R.drawable.vhclicence_side, R.drawable.vhclicence_side_re, R.drawable.yunshu, R.drawable.mancar, R.drawable.gouzhi, R.drawable.cheban, R.drawable.baoxian};
        drawableTips = new int[]{R.string.car_vhcLicence, R.string.car_vhcLicence_side,
                R.string.car_vhcLicence_side_re,R.string.car_yunshu, R.string.car_renche,
                R.string.car_chelianggouzhi,R.string.car_cheban,R.string.car_baoxian};
        btn_mod.setOnClickListener(this);
        iv_tip_delete.setOnClickListener(this);
        dialog = ModCarCardsActivity.dialog;
        // The argument key is "vhcid" but the request parameter is "vhcId". This id goes into
        // every request the fragment sends.
        vhcId = getArguments().getString("vhcid");
        getHttp();
    }

    /**
     * Loads the vehicle's certificate records. The result reaches doSucess or doFail under
     * CALLBACK_GET_PICID, and the error layout's click calls this again as a retry.
     */
    private void getHttp() {
        Map<String, Object> map = new HashMap<>();
        map.put("vhcId", vhcId);
        HttpServices.execute(getActivity(), new RequestCallBack(CALLBACK_GET_PICID), HttpClient.getService(ApiService.class).getVhcLics(map));
    }

    /**
     * 修改登记证
     */
    private void modCarHttp() {
        // A payload exists only when some tile is abnormal and was uploaded successfully in this
        // session. The required-field check runs only in that case, so a submit with no new
        // uploads goes straight to modDriverHttp.
        CarCardPics carPic = checkCardPic();
        mod_car_suceed = false;
        if (carPic != null) {
            if (checkPic()) {
                showToastLong(getString(R.string.pic_exist_empty_dlg_msg));
                return;
            }
            updateVhcLic(carPic);
        } else {
            modDriverHttp();
        }
    }

    /**
     * 修改人证信息
     */
    private void modDriverHttp() {
        // checkDriverdPic returns null in this class, so this always takes the else branch. The
        // toast then depends on whether a vehicle update succeeded just before.
        DriveCardPics driverPic = checkDriverdPic();
        if (driverPic != null) {
            updateDriverLic(driverPic);
        } else {
            if (mod_car_suceed) {
                showToastLong("修改成功");
            } else {
                showToastLong("您还没有修改过");
            }
        }
    }

    /**
     * 检查必填的图片是否缺失
     */
    private boolean checkPic() {
        // Returns true on the first required, enabled tile whose id is empty or "0". For example,
        // a required road licence tile with id "0" blocks the submit even if other tiles were
        // uploaded.
        if (iv_vhcLicence != null && (TextUtils.isEmpty(iv_vhcLicence.getPicId()) || "0".equals(iv_vhcLicence.getPicId())) && certConfig.isVhcLicence() && certConfig.isVhcLicenceReq()) {// 行驶证正面
            return true;
        }

        if (iv_vhcLicenceSide != null && (TextUtils.isEmpty(iv_vhcLicenceSide.getPicId()) || "0".equals(iv_vhcLicenceSide.getPicId())) && certConfig.isVhcLicenceSide() && certConfig.isVhcLicenceSideReq()) {// 行驶证副页正面
            return true;
        }

        if (iv_vhcLicenceSideRe != null && (TextUtils.isEmpty(iv_vhcLicenceSideRe.getPicId()) || "0".equals(iv_vhcLicenceSideRe.getPicId())) && certConfig.isVhcLicenceSideRe() && certConfig.isVhcLicenceSideReReq()) {// 行驶证副页反面
            return true;
        }

        if (iv_roadlicence != null && (TextUtils.isEmpty(iv_roadlicence.getPicId()) || "0".equals(iv_roadlicence.getPicId())) && certConfig.isRoadlicence() && certConfig.isRoadlicenceReq()) {// 道路运输证
            return true;
        }

        if (iv_vhcPurchaseTax != null && (TextUtils.isEmpty(iv_vhcPurchaseTax.getPicId()) || "0".equals(iv_vhcPurchaseTax.getPicId())) && certConfig.isVhcPurchaseTax() && certConfig.isVhcPurchaseTaxReq()) {// 车辆购置税
            return true;
        }

        if (iv_sweep != null && (TextUtils.isEmpty(iv_sweep.getPicId()) || "0".equals(iv_sweep.getPicId())) && certConfig.isSweep() && certConfig.isSweepReq()) {
            return true;
        }

        if (iv_insurance != null && (TextUtils.isEmpty(iv_insurance.getPicId()) || "0".equals(iv_insurance.getPicId())) && certConfig.isInsurance() && certConfig.isInsuranceReq()) {// 保险单据
            return true;
        }

        if (iv_mancar != null && (TextUtils.isEmpty(iv_mancar.getPicId()) || "0".equals(iv_mancar.getPicId())) && certConfig.isMancar() && certConfig.isMancarReq()) {// 人车照片
            return true;
        }
        return false;

    }

    /**
     * 检查登记证信息，只收集状态异常且已上传成功的图片
     *
     * @return 不为空则提交车辆信息
     */
    private CarCardPics checkCardPic() {
        // getIntState() == 1 is set only by MyFileUpload.onSuccess, so only pictures uploaded in
        // this session and still abnormal go into the payload.
        CarCardPics carPic = new CarCardPics();
        boolean is_card = false;
        if (abnormalStatus(iv_vhcLicence) && iv_vhcLicence.getIntState() == 1) {
            carPic.setVhcLicenceId(iv_vhcLicence.getPicId());
            is_card = true;
        }
        if (abnormalStatus(iv_vhcLicenceSide) && iv_vhcLicenceSide.getIntState() == 1) {
            carPic.setVhcLicSideId(iv_vhcLicenceSide.getPicId());
            is_card = true;
        }
        if (abnormalStatus(iv_vhcLicenceSideRe) && iv_vhcLicenceSideRe.getIntState() == 1) {
            carPic.setVhcLicSideReId(iv_vhcLicenceSideRe.getPicId());
            is_card = true;
        }
        if (abnormalStatus(iv_roadlicence) && iv_roadlicence.getIntState() == 1) {
            carPic.setRoadLicenceId(iv_roadlicence.getPicId());
            is_card = true;
        }

        if (abnormalStatus(iv_vhcPurchaseTax) && iv_vhcPurchaseTax.getIntState() == 1) {
            carPic.setVhcPurchaseTaxId(iv_vhcPurchaseTax.getPicId());
            is_card = true;
        }
        if (abnormalStatus(iv_sweep) && iv_sweep.getIntState() == 1) {
            carPic.setSweepId(iv_sweep.getPicId());
            is_card = true;
        }
        if (abnormalStatus(iv_insurance) && iv_insurance.getIntState() == 1) {
            carPic.setInsuranceId(iv_insurance.getPicId());
            is_card = true;
        }
        if (abnormalStatus(iv_mancar) && iv_mancar.getIntState() == 1) {
            carPic.setMancarId(iv_mancar.getPicId());
            is_card = true;
        }

        if (is_card) {
            return carPic;
        } else {
            return null;
        }
    }

    /**
     * 检查人证信息
     */
    private DriveCardPics checkDriverdPic() {
        // Always null, which makes modDriverHttp skip updateDriverLic.
        return null;
    }

    /**
     * 给图片赋值
     */
    private void setPics() {
        // A record is applied only if its type is enabled. This matters because a disabled type
        // has no tile and its field is null.
        if (listCards != null) {
            for (PictureItem f : listCards) {
                if (f.getCode().equals("VHC_LICENCE") && certConfig.isVhcLicence()) {
                    setPic(iv_vhcLicence, f, getActivity().getString(R.string.register_carcard_carrun1));
                }
                if (f.getCode().equals("VHC_LIC_SIDE") && certConfig.isVhcLicenceSide()) {
                    setPic(iv_vhcLicenceSide, f, getActivity().getString(R.string.register_carcard_carrun2_p));
                }
                if (f.getCode().equals("VHC_LIC_SIDE_RE") && certConfig.isVhcLicenceSideRe()) {
                    setPic(iv_vhcLicenceSideRe, f, getActivity().getString(R.string.register_carcard_carrun2_n));
                }
                if (f.getCode().equals("ROAD_LICENCE") && certConfig.isRoadlicence()) {
                    setPic(iv_roadlicence, f, getString(R.string.register_carcard_transport));
                }

                if (f.getCode().equals("VHC_PURCHASE_TAX") && certConfig.isVhcPurchaseTax()) {
                    setPic(iv_vhcPurchaseTax, f, getString(R.string.register_qualification_vhcPurchaseTax));
                }

                if (f.getCode().equals("SWEEP") && certConfig.isSweep()) {
                    setPic(iv_sweep, f, getString(R.string.register_qualification_sweep));
                }

                if (f.getCode().equals("INSURANCE") && certConfig.isInsurance()) {
                    setPic(iv_insurance, f, getString(R.string.register_carcard_insurance));
                }

                if (f.getCode().equals("MANCAR") && certConfig.isMancar()) {
                    setPic(iv_mancar, f, getString(R.string.register_upaccount_man_car));
                }
            }
        }
        // Runs after the records are applied. Any created tile whose status is not 1, including a
        // tile with no record, which keeps its default status, marks the form as modifiable.
        getEmpty(iv_vhcLicence);
        getEmpty(iv_vhcLicenceSide);
        getEmpty(iv_vhcLicenceSideRe);
        getEmpty(iv_mancar);
        getEmpty(iv_vhcPurchaseTax);
        getEmpty(iv_sweep);
        getEmpty(iv_roadlicence);
        getEmpty(iv_insurance);
        // is_mod is only ever set to true here and in setPic, never back to false, so once any
        // tile has needed changes the button stays enabled for the fragment's life.
        btn_mod.setEnabled(is_mod);
    }

    /**
     * Copies one server record onto a tile and builds its label from the certificate name plus a
     * state suffix.
     */
    public void setPic(PictureButton btn, PictureItem item, String msg) {
        btn.setPicId(String.valueOf(item.getFileId()));
        btn.setStatus(item.getStatus());
        btn.setLevel(item.getLevel());
        // If fileStatus is true, the label reads passed, overdue for level 2, or under review. If
        // it is false, it reads overdue or not passed, and the form becomes modifiable.
        if (item.getFileStatus()) {
            btn.setText(msg);
            if (item.getStatus() == 1) {
                btn.setPass();
            } else {
                if (item.getLevel() == 2) {
                    btn.setText(msg + getString(R.string.overdue));
                } else {
                    btn.setText(msg + getString(R.string.check_ing));
                }
            }
        } else {
            if (item.getLevel() == 2) {
                btn.setText(msg + getString(R.string.overdue));
            } else {
                btn.setText(msg + getString(R.string.check_not_pass));
            }
            is_mod = true;
        }
        // The server file path is loaded last, after the id, status and label are set.
        btn.setPicture(item.getFilePath());
    }

    /**
     * Ignores null tiles, since a disabled certificate type has no tile.
     */
    public void getEmpty(PictureButton btn) {
        if (btn != null) {
            if (btn.getStatus() != 1) {
                is_mod = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps that come too quickly after the previous one, so a double tap cannot start a
        // second round of uploads.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_tip_delete:
                view_tip.setVisibility(View.GONE);
                break;
            case R.id.btn_mod:// 修改按钮
                // The first pass only counts the tiles waiting for upload. If there are none, the
                // ids are submitted at once. Otherwise a second pass starts the uploads, and
                // finishUp continues from there.
                if (!checkPicId(false)) {
                    return;
                }
                if (currentSize == 0) {
                    modCarHttp();
                } else {
                    checkPicId(true);
                }
                break;
            case R.id.layout_error:
                // The error layout acts as a retry button for the initial load.
                getHttp();
                break;
        }
    }

    /**
     * 统计待上传的图片数量，isUp 为 true 时开始上传
     */
    private boolean checkPicId(boolean isUp) {
        // The counting pass (isUp false) must run before the upload pass. The upload pass neither
        // resets nor increments currentSize, and the callbacks count it down from the first pass's
        // total.
        if (!isUp) {
            missFiles.clear();
            currentSize = 0;
        } else {// 上传时显示上传对话框
            popDialog.show(getActivity(), 1, getString(R.string.waiting_up));
        }
        checkSinglePic(iv_vhcLicence, isUp);
        checkSinglePic(iv_vhcLicenceSide, isUp);
        checkSinglePic(iv_vhcLicenceSideRe, isUp);
        checkSinglePic(iv_vhcPurchaseTax, isUp);
        checkSinglePic(iv_sweep, isUp);
        checkSinglePic(iv_roadlicence, isUp);
        checkSinglePic(iv_insurance, isUp);
        checkSinglePic(iv_mancar, isUp);
        // Always returns true in the shown code.
        return true;
    }

    /**
     * 结束上传
     */
    private void finishUp() {
        // Called once, when currentSize reaches 0. With no failures it goes on to the submit;
        // otherwise it marks the failed tiles and asks for a retry.
        popDialog.hide();
        if (missFiles.size() == 0) {
            modCarHttp();
        } else {
            String res = "";
            if (missFiles != null) {
                for (PictureButton btn: missFiles) {
                    btn.setMissPicture();
                    // For two failed tiles labelled A and B, res grows to "A、B、"; the trim below
                    // removes the trailing separator, giving "A、B".
                    res += btn.getText() + "、";
                }
            }
            if (res.length() > 1) {
                res = res.substring(0, res.length() - 1);
            }
            try{
                // Any exception from the toast is swallowed.
                showToastLong(res + getString(R.string.register_upaccount_up_again));
            }catch(Exception e){
            }
        }
    }

    /**
     * Runs for a response whose success flag is set.
     */
    private void doSucess(int flag, BaseResponse res) {
        switch (flag) {
            case CALLBACK_GET_PICID:
                setNetView(true);
                // The loaded records replace listCards, and the tiles are refreshed from them.
                listCards = res.getObjList(PictureItem.class);
                setPics();
                break;
            case CALLBACK_MOD_CAR:
                setSucessPics(true);
                // After the vehicle update succeeds, the driver step runs. Because setSucessPics
                // has just set mod_car_suceed, it ends with the success toast.
                modDriverHttp();
                break;
            case CALLBACK_MOD_DRIVER:
                setSucessPics(false);
                showToastLong("修改成功");
                break;
        }
    }

    /**
     * 设置正在审核状态
     */
    private void setSucessPics(boolean isModCar) {
        // Marks the update as successful. Only tiles with intState 1, meaning uploaded this
        // session, are moved to the under-review state.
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
        if (iv_vhcPurchaseTax != null && iv_vhcPurchaseTax.getIntState() == 1) {
            initImgStatus(iv_vhcPurchaseTax);
        }
        if (iv_sweep != null && iv_sweep.getIntState() == 1) {
            initImgStatus(iv_sweep);
        }
        if (iv_roadlicence != null && iv_roadlicence.getIntState() == 1) {
            initImgStatus(iv_roadlicence);
        }
        if (iv_insurance != null && iv_insurance.getIntState() == 1) {
            initImgStatus(iv_insurance);
        }
        if (iv_mancar != null && iv_mancar.getIntState() == 1) {
            initImgStatus(iv_mancar);
        }
    }

    private void initImgStatus(PictureButton btn) {
        // Status 0 means the tile is no longer abnormal. A later tap then opens the chooser in the
        // mode that passes false.
        btn.setStatus(0);
        btn.setText(btn.getText().replace(
                getString(R.string.check_not_pass),
                getString(R.string.check_ing)));
        btn.setTishi(btn.getText().replace(
                getString(R.string.check_not_pass),
                getString(R.string.check_ing)));
        // The not-passed suffix was replaced before setTishi read the text, so this final
        // replacement only changes the overdue suffix to under review.
        btn.setText(btn.getText().replace(getString(R.string.overdue), getString(R.string.check_ing)));
    }

    /**
     * A failed initial load shows the error layout and disables the modify button. A failed update
     * shows a timeout toast and leaves the tiles unchanged.
     */
    private void doFail(int flag, BaseResponse res) {
        switch (flag) {
            case CALLBACK_GET_PICID:
                setNetView(false);
                if (res != null && !TextUtils.isEmpty(res.msg)) {
                    showToastLong(res.msg);
                } else {
                    showToastLong(getString(R.string.net_timeout_error));
                }
                btn_mod.setEnabled(false);
                break;

            case CALLBACK_MOD_CAR:
                showToastLong(getString(R.string.net_timeout_error));
                break;

            case CALLBACK_MOD_DRIVER:
                showToastLong(getString(R.string.net_timeout_error));
                break;
        }
    }

    /**
     * Each callback counts currentSize down. The callback that brings it to 0 calls finishUp. For
     * example, with 3 uploads, 2 successes and 1 failure, finishUp runs after the third callback
     * and sees one missed tile.
     */
    private class MyFileUpload implements FileUploadManager.FileUploadCallBack {

        @Override
        public void onSuccess(Object tag, SysFile entity) {
            currentSize--;

            PictureButton btn = (PictureButton) tag;
            if (btn != null) {
                // The new server file id replaces the empty or "0" id. intState 1 makes
                // checkCardPic include the tile and setSucessPics reset it.
                btn.setSucessPicture();
                btn.setPicId(entity.getId());
                btn.setIntState(1);
            }
            if (currentSize == 0) {
                finishUp();
            }
        }

        @Override
        public void onFailure(Object tag, String errorMsg) {
            currentSize--;

            if (tag != null) {
                // The tag is the tile passed to uploadCertPicture in checkSinglePic. intState 2
                // keeps the tile out of the payload.
                missFiles.add((PictureButton) tag);
                PictureButton btn = (PictureButton) tag;
                if (btn != null) {
                    btn.setIntState(2);
                }
            }
            if (currentSize == 0) {
                finishUp();
            }
        }
    }

    /**
     * A tile needs replacing if its status is -1 or -2, or if its level is 2, which setPic labels
     * as overdue. A null tile never counts.
     */
    private boolean abnormalStatus(PictureButton iv_status) {
        return iv_status != null && (iv_status.getStatus() == -1
                || iv_status.getStatus() == -2
                || iv_status.getLevel()==2
        );
    }

    private void checkSinglePic(PictureButton pic, boolean isUp) {
        // A tile counts as pending when its value is non-empty but it has no server id yet ("" or
        // "0"). The same test runs in both passes, so the count matches the number of uploads
        // started.
        if (pic != null && !"".equals(pic.getValue()) && ("".equals(pic.getPicId()) || "0".equals(pic.getPicId()))) {
            if (isUp) {
                FileUploadManager.uploadCertPicture(getActivity(), pic, pic.getValue(), new MyFileUpload());
            } else {
                currentSize++;
            }
        }
    }

    /**
     * One instance is made per request. Its flag picks both the loading dialog text and the
     * success or failure branch.
     */
    class RequestCallBack implements CommCallBack<Map<String, Object>> {
        int flag;

        public RequestCallBack(int flag) {
            this.flag = flag;
        }

        @Override
        public void onStart() {
            if (flag == CALLBACK_GET_PICID) {
                // The initial load uses the plain loading dialog; updates show the waiting-upload
                // text.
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
        public void onNext(Map<String, Object> data) {
            // The raw map is wrapped in a BaseResponse, and its success flag chooses doSucess or
            // doFail.
            BaseResponse res = new BaseResponse(data);
            if (res.success) {
                doSucess(flag, res);
            } else {
                doFail(flag, res);
            }

        }

    }

    private void addView(int number, boolean is_require) {

        // Builds its own label array instead of using the field, which initData fills.
        pic = new String[]{getString(R.string.register_carcard_carrun1), getString(R.string.register_carcard_carrun2_p), getString(R.string.register_carcard_carrun2_n), getString(R.string.register_carcard_transport), getString(R.string.register_upaccount_man_car), getString(R.string.register_qualification_vhcPurchaseTax), getString(R.string.register_qualification_sweep), getString(R.string.register_carcard_insurance)};
        View parent = View.inflate(getActivity(), R.layout.item_cert_pic, null);
        final PictureButton button = (PictureButton) parent.findViewById(R.id.vhc_licence);


        // The slot number fixes which tile field receives the button. It must match the label,
        // drawable and tip order, and checkPic, checkCardPic and setPics all rely on it.
        if (number == 0) {
            iv_vhcLicence = button;
        } else if (number == 1) {
            iv_vhcLicenceSide = button;
        } else if (number == 2) {
            iv_vhcLicenceSideRe = button;
        } else if (number == 3) {
            iv_roadlicence = button;
        } else if (number == 4) {
            iv_mancar = button;
        } else if (number == 5) {
            iv_vhcPurchaseTax = button;
        } else if (number == 6) {
            iv_sweep = button;
        } else if (number == 7) {
            iv_insurance = button;
        }
        button.setText(pic[number]);
        if (is_require) {
            button.setBtnNeed();
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Abnormal tiles open the chooser in its default mode, and tiles with status 0
                // open it with false. Any other tile, such as a passed one, ignores the tap. The
                // drawables and tips are read when the tile is tapped, not when it is built.
                if (abnormalStatus(button)) {
                    ActivitysUtil.setPicture(dialog, button, drawables[number], drawableTips[number]);
                } else if (button.getStatus() == 0) {
                    ActivitysUtil.setPicture(dialog, button, drawables[number], drawableTips[number], false);
                }
            }
        });
        // Tiles are added to the grid in call order, so the grid follows the order of the checks
        // in initView.
        gridlayout.addView(parent);
    }

    /**
     * Swaps between the content layout and the error layout, skipping whichever view is null.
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
     * 修改车辆信息
     *
     * @param carPic
     */
    private void updateVhcLic(CarCardPics carPic) {
        // Sends every field. An id that is empty in the payload goes as the number 0, and a set id
        // goes as its string.
        Map<String, Object> map = new HashMap<>();
        map.put("vhcId", vhcId);
        if (TextUtils.isEmpty(carPic.getVhcLicenceId())) {
            map.put("vhcLicenceId", 0);
        } else {
            map.put("vhcLicenceId", carPic.getVhcLicenceId());
        }
        if (TextUtils.isEmpty(carPic.getVhcLicSideId())) {
            map.put("vhcLicSideId", 0);
        } else {
            map.put("vhcLicSideId", carPic.getVhcLicSideId());
        }
        if (TextUtils.isEmpty(carPic.getVhcLicSideReId())) {
            map.put("vhcLicSideReId", 0);
        } else {
            map.put("vhcLicSideReId", carPic.getVhcLicSideReId());
        }
        if (TextUtils.isEmpty(carPic.getRoadLicenceId())) {
            map.put("roadLicenceId", 0);
        } else {
            map.put("roadLicenceId", carPic.getRoadLicenceId());
        }
        if (TextUtils.isEmpty(carPic.getInsuranceId())) {
            map.put("insuranceId", 0);
        } else {
            map.put("insuranceId", carPic.getInsuranceId());
        }
        if (TextUtils.isEmpty(carPic.getMancarId())) {
            map.put("mancarId", 0);
        } else {
            map.put("mancarId", carPic.getMancarId());
        }
        if (TextUtils.isEmpty(carPic.getVhcPurchaseTaxId())) {
            map.put("vhcPurchaseTaxId", 0);
        } else {
            map.put("vhcPurchaseTaxId", carPic.getVhcPurchaseTaxId());
        }
        if (TextUtils.isEmpty(carPic.getSweepId())) {
            map.put("sweepId", 0);
        } else {
            map.put("sweepId", carPic.getSweepId());
        }
        // The response is handled under CALLBACK_MOD_CAR, which on success resets the uploaded
        // tiles and then runs modDriverHttp.
        HttpServices.execute(getActivity(), new RequestCallBack(CALLBACK_MOD_CAR),
                HttpClient.getService(ApiService.class).updateVhcLic(map));

    }

    /**
     * Same payload pattern as updateVhcLic for the driver fields, with empty ids sent as 0. The
     * result is handled under CALLBACK_MOD_DRIVER.
     */
    private void updateDriverLic(DriveCardPics driverPic) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("vhcId", vhcId);
        if (StringUtils.isEmpty(driverPic.getDriverLicenceId())) {
            map.put("driverLicenceId", 0);
        } else {
            map.put("driverLicenceId", driverPic.getDriverLicenceId());
        }
        if (StringUtils.isEmpty(driverPic.getDriverHeaderId())) {
            map.put("driverHeaderId", 0);
        } else {
            map.put("driverHeaderId", driverPic.getDriverHeaderId());
        }
        if (StringUtils.isEmpty(driverPic.getDriverIdcardId())) {
            map.put("driverIdcardId", 0);
        } else {
            map.put("driverIdcardId", driverPic.getDriverIdcardId());
        }
        if (StringUtils.isEmpty(driverPic.getDriverIdcardReId())) {
            map.put("driverIdcardReId", 0);
        } else {
            map.put("driverIdcardReId", driverPic.getDriverIdcardReId());
        }
        HttpServices.execute(getActivity(), new RequestCallBack(CALLBACK_MOD_DRIVER), HttpClient.getService(ApiService.class).updateDriverLic(map));
    }

}
