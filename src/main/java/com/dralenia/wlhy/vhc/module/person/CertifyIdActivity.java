/*
 * Lets a driver complete identity details: name and ID number, an optional real-name check with an
 * SMS code, and a set of certificate photos. initUI builds one picture tile per enabled photo
 * kind, and initData loads the photos and review status already on the server. The submit button
 * sends the name check first, and its reply starts check(). check() counts photos not yet
 * uploaded, uploads them through FileUploadManager, and once the shared counter reaches zero calls
 * modDriverHttp to send the new photo ids or open the completion screen. Every HTTP call here goes
 * through RequestCallBack, whose integer tag selects the branch in doSucess or doFail.
 */
package com.dralenia.wlhy.vhc.module.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ActivitysUtil;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.StringUtils;
import com.dralenia.wlhy.vhc.common.util.TimerUtil;
import com.dralenia.wlhy.vhc.common.widget.ClearEditText;
import com.dralenia.wlhy.vhc.common.widget.GalleryDialog;
import com.dralenia.wlhy.vhc.common.widget.PictureButton;
import com.dralenia.wlhy.vhc.constant.DriverPicConfig;
import com.dralenia.wlhy.vhc.engine.FileUploadManager;
import com.dralenia.wlhy.vhc.engine.impl.SmsCodeCheck;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.DriveCardPics;
import com.dralenia.wlhy.vhc.entity.Driver;
import com.dralenia.wlhy.vhc.entity.PictureItem;
import com.dralenia.wlhy.vhc.entity.SysFile;
import com.dralenia.wlhy.vhc.module.photo.PickPhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CertifyIdActivity extends BaseActivity{
    private ImageView bn_back;
    /**
     * Label resources for the six photo kinds, copied from DriverPicConfig in addView and indexed
     * by the tile index 0 to 5.
     */
    private int[] picType;
    /**
     * Sample images per photo kind, passed to ActivitysUtil.setPicture together with drawableTips
     * when a tile is tapped.
     */
    private int[] drawables;
    private int[] drawableTips;
    private LinearLayout tv_explain;
    private LinearLayout iv_tip_delete;
    private EditText et_name, et_idcard;
    private TextView tv_mobile;
    private TextView tv_status;
    private LinearLayout ll_verify;
    private ClearEditText txt_smscode;
    private MyTimerUtil timer;
    private TextView btn_get_smscode;
    private Button btn_mod;//提交
    GridLayout gridlayout;
    private PictureButton iv_cert,iv_drivercardRe,iv_driverLicence,iv_driverLicenceRe,iv_drivercard, iv_driverHeader;
    private GalleryDialog dialog;
    /**
     * Index of the tile tapped last, set in the tile's click listener; onActivityResult runs
     * ID-card OCR only when it is 3, the ID front tile.
     */
    private int position;
    private boolean isEnableEsign ; //是否启动了验证入口(开关)
    private boolean isVerify ; //是否进行实名验证,后又进行图片审核
    private String realName ;//身份证姓名;
    private String idcardNo ;//身份证号

    /**
     * Request tags handed to RequestCallBack; doSucess and doFail switch on them to know which
     * request a reply belongs to.
     */
    private final int CALLBACK_GET_PICID = 0;
    private final int CALLBACK_MOD_DRIVER = 1;
    private final int SENDDRIREGEDITCODE = 2;
    private final int VERIFYDRIREGEDITCODE = 3;
    private final int GETESIGNDRIVERINFO = 4;
    private String mobile ;//手机号码 ;
    /**
     * Joined labels of photos whose upload failed, built in finishUp and shown in a toast.
     */
    private String strMissMsg = "";
    /**
     * Set only when the OCR access token request succeeds; checkTokenStatus reads it before any
     * recognition is started.
     */
    private boolean hasGotToken = false;

    /**
     * True once submitAdminRealName sees a name or ID number that differs from the stored user
     * info; modDriverHttp uses it to tell whether anything changed.
     */
    private boolean textChanged;
    /**
     * Set in modDriverHttp just before new photo ids are sent. It is never reset, so for the rest
     * of this screen's life the text-only branch is skipped.
     */
    private boolean picChanged;

    /**
     * a@brief createActivity 创建Activity
     */
    public void createActivity(Bundle savedInstanceState){
        setContentView(R.layout.act_certify_id);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Stops the SMS countdown so that later ticks cannot write to the button of a destroyed
        // activity.
        timer.cancel();
        super.onDestroy();
    }
	
    /**
     * a@brief initUI 初始化UI
     */
    public  void initUI(){
        bn_back = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        btn_mod=(Button)findViewById(R.id.btn_mod);
        TextView tv_title_bar_title = (TextView)findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText("完善证件信息");

        btn_mod.setOnClickListener(this);

        bn_back.setOnClickListener(this);
        tv_explain = (LinearLayout) findViewById(R.id.tv_explain);
        iv_tip_delete = (LinearLayout) findViewById(R.id.iv_tip_delete);
        iv_tip_delete.setOnClickListener(this);


        //获取控件gridlayout
        gridlayout = (GridLayout) findViewById(R.id.gridlayout);
        gridlayout = (GridLayout) findViewById(R.id.gridlayout);
        //根据系统配置,判断需要上传哪些类型的照片
        //资质证书
        if(certConfig.isCert()){
            addView(0, certConfig.isCertReq());
        }
        //驾驶证
        if(certConfig.isDriverLicence()){
            addView(1, certConfig.isDriverLicenceReq());
        }
        //驾驶证反面
        if(certConfig.isDriverLicenceRe()){
            addView(2, certConfig.isDriverLicenceReReq());
        }
        //身份证正面(必填)
        addView(3, true);
        //身份证反面
        if(certConfig.isDrivercardRe()){
            addView(4, certConfig.isDrivercardReReq());
        }
        //司机头像
        if(certConfig.isDriverHeader()){
            addView(5, certConfig.isDriverHeaderReq());
        }

        et_name = (EditText) findViewById(R.id.et_name);
        et_idcard = (EditText) findViewById(R.id.et_idcard);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        ll_verify = (LinearLayout) findViewById(R.id.ll_verify);
        txt_smscode = (ClearEditText) findViewById(R.id.txt_smscode);
        btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);
        btn_get_smscode.setOnClickListener(this);

        tv_status = (TextView) findViewById(R.id.tv_status);
    }
	
    /**
     * a@brief initData 数据初始化
     */
    public void initData(){

        // A 60-second countdown with a tick every second, started only after an SMS code is sent
        // successfully.
        timer = new MyTimerUtil(60000,1000);
        dialog = new GalleryDialog(this);

        // Starts getting the OCR token asynchronously; until its callback fires, photos picked for
        // the ID front are not recognized.
        initAccessTokenWithAkSk();

        isEnableEsign = kvUser.getEnableEsign();
        mobile = kvUser.getMobile();
        isVerify = myuser.getUserInfo().isVerified();

        //如果启动了(开关)验证功能入口,并且姓名,证件号未通过校验,则显示验证入口;
        if(isEnableEsign && !isVerify){
           // The label shows the number after StringUtils.replaceString with the "****" mask and
           // positions 3 and 7, not the raw mobile.
           String mobileStr = StringUtils.replaceString(mobile,"****",3,7);
            tv_mobile.setText(mobileStr);
        }else{
            ll_verify.setVisibility(View.GONE);
        }

        //完善信息化成功,显示完善完善信息
        if(myuser.getUserInfo().isMsgTj()){
            et_name.setText(myuser.getUserInfo().getRealName());
            et_idcard.setText(myuser.getUserInfo().getIdcardNo());
        }

        // Both requests start at once and complete in any order. The picture list reply re-enables
        // the submit button, and a failure disables it.
        getHttp();
        getEsignDriverInfo();
    }

    private void getHttp() {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        HttpServices.execute(this ,new RequestCallBack(CALLBACK_GET_PICID), HttpClient.getService(ApiService.class).getRealDriverLics(map));
    }

    private  void getEsignDriverInfo(){
        Map<String, Object> map = new HashMap<>();
        map.put("mobile" , kvUser.getMobile());
        HttpServices.execute(this ,new RequestCallBack(GETESIGNDRIVERINFO),HttpClient.getService(ApiService.class).getEsignDriverInfo(map));
    }

    /**
     * Called once all pending uploads are done. It takes one of three cases: new photo ids to
     * send, only a text change to confirm, or nothing changed. A required photo that is still
     * empty stops the first two with a toast.
     */
    private void modDriverHttp() {
        DriveCardPics pics = checkDriverdPic();
        if (pics != null) {
            // Runs only after an upload round, so a required tile that is still blank means the
            // user must add a photo before anything is sent.
            if(checkPic()){
                showToastLong(getString(R.string.pic_exist_empty_dlg_msg));
                return;
            }
            picChanged = true;
            updateDriverLic(pics);

        } else if (textChanged && !picChanged){
            if(checkPic()){
                showToastLong(getString(R.string.pic_exist_empty_dlg_msg));
                return;
            }

            jumpToCertifyComplete();
        } else if (!textChanged && !picChanged){
            showToastLong("您还没有修改");
        }
    }

    /**
     * Collects an id only for tiles that are both rejected or expired (abnormalStatus) and
     * uploaded in this session (intState 1, set by MyFileUpload). For example, a passed licence is
     * left out even if re-shown. It returns null when no tile qualifies.
     */
    private DriveCardPics checkDriverdPic() {
        DriveCardPics pics = new DriveCardPics();
        boolean isChanged = false;
        if ( abnormalStatus(iv_driverLicence) && iv_driverLicence.getIntState() == 1) {
            pics.setDriverLicenceId(iv_driverLicence.getPicId());
            isChanged = true;
        }
        if ( abnormalStatus(iv_driverLicenceRe) && iv_driverLicenceRe.getIntState() == 1) {
            pics.setDriverLicIdReId(iv_driverLicenceRe.getPicId());
            isChanged = true;
        }
        if ( abnormalStatus(iv_cert) && iv_cert.getIntState() == 1) {
            pics.setCertCardId(iv_cert.getPicId());
            isChanged = true;
        }
        if ( abnormalStatus(iv_driverHeader) && iv_driverHeader.getIntState() == 1) {
            pics.setDriverHeaderId(iv_driverHeader.getPicId());
            isChanged = true;
        }
        if ( abnormalStatus(iv_drivercard) && iv_drivercard.getIntState() == 1) {
            pics.setDriverIdcardId(iv_drivercard.getPicId());
            isChanged = true;
        }
        if ( abnormalStatus(iv_drivercardRe) && iv_drivercardRe.getIntState() == 1) {
            pics.setDriverIdcardReId(iv_drivercardRe.getPicId());
            isChanged = true;
        }
        if (isChanged) {
            return pics;
        } else {
            return null;
        }
    }
    /**
     * a@brief onClick 点击事件接口
     */
    public void onClick(View v){
        // Drops rapid repeated taps, so a double tap cannot send the same request twice.
        if(ClickUtils.isFastClick()){
            return;
        }
        switch (v.getId()){
            case R.id.btn_get_smscode : sendSMSCode(); break;
            case R.id.btn_mod :
                // The code is needed only while the SMS block is shown; otherwise the real-name
                // request goes out with an empty code.
                if(!isVerify && isEnableEsign ){
                    String code = txt_smscode.getText().toString();
                    if(!checkCode(code)){
                        return;
                    }
                    submitAdminRealName(code);
                }else {
                    submitAdminRealName("");
                }
                break;
            case R.id.iv_tip_delete :
                tv_explain.setVisibility(View.GONE);
                break;
            case R.id.iv_title_bar_cancel : iActManage.finishActivity(this); break;
            default:
                break;
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendSMSCode(){
        // Name and ID number are read here because the server checks them against the mobile
        // before sending a code.
        realName = et_name.getText().toString();
        idcardNo = et_idcard.getText().toString();
        if(TextUtils.isEmpty(realName) || TextUtils.isEmpty(idcardNo)){
            showToastLong("请填入实名认证信息");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", mobile);
        map.put("realName", realName);
        map.put("no", idcardNo);
        HttpServices.execute(this, new RequestCallBack(SENDDRIREGEDITCODE), HttpClient.getService(ApiService.class).adminRealNameVerify(map));
    }
    /**
     * 提交实名认证信息
     * @param smsCode
     */
    private void  submitAdminRealName(String smsCode){
        // Any reply to this request leads to check(), apart from the failure code handled in
        // doFail, so the photo step always follows the name step.
        Map<String, Object> map = new HashMap<>();
        realName = et_name.getText().toString();
        idcardNo = et_idcard.getText().toString();
        if(TextUtils.isEmpty(realName) || TextUtils.isEmpty(idcardNo)){
            showToastLong("请填入实名认证信息");
            return;
        }
        // Compared with the stored user info; even an unchanged pair is still sent to the server,
        // only textChanged stays false.
        if (!realName.equals(myuser.getUserInfo().getRealName()) || !idcardNo.equals(myuser.getUserInfo().getIdcardNo())) {
            textChanged = true;
        }
        map.put("mobile", mobile);
        map.put("realName", realName);
        map.put("no", idcardNo);
        map.put("smsCode", smsCode);
        // Tells the server whether the SMS check was switched on for this client.
        map.put("oldEnableEsign", isEnableEsign);

        HttpServices.execute(this, new RequestCallBack(VERIFYDRIREGEDITCODE), HttpClient.getService(ApiService.class).submitAdminRealName(map));
    }
    /**
     * 页面返回值
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Request 201 returns a photo path held by the dialog. On success it is added to the
        // gallery and shown; on any other result the temp file is deleted.
        if (201 == requestCode) {

            String mCurrentPhotoPath = dialog.getCurrentPhotoPath();
            if (resultCode == RESULT_OK) {
                PickPhotoUtil.galleryAddPic(this, mCurrentPhotoPath);
                dialog.setImageView(mCurrentPhotoPath);
                // OCR runs only for the ID front tile and only with a token; otherwise the photo
                // is kept without filling the fields.
                if(position == 3){
                    //调用OCR识别文字
                    if (checkTokenStatus()) {
                        recIDCard("front",mCurrentPhotoPath);
                    }
                }
            } else {
                PickPhotoUtil.deleteTempFile(mCurrentPhotoPath);
            }
        }else if (202 == requestCode) {
            // Result 2023 clears the dialog's image and text. Result 2021 carries a chosen path in
            // the "pickphoto_local_tag" extra, and a null intent is ignored.
            if (resultCode == 2023) {
                dialog.setImageView("");
                dialog.resetText();
            } else if (resultCode == 2021 && data != null) {
                dialog.setImageView(data.getStringExtra("pickphoto_local_tag"));

                if(position == 3){
                    //调用OCR识别文字
                    if (checkTokenStatus()) {
                        recIDCard("front",data.getStringExtra("pickphoto_local_tag"));
                    }
                }

            }
        }
    }
    /**
     * 判断必填项是否填完
     * @return
     */
    private boolean checkPic() {
        // Returns true if any enabled and required tile has no value. A tile whose kind is
        // switched off stays null and is skipped.
        boolean isBlank = false;
        if (iv_cert != null && StringUtils.isEmpty(iv_cert.getValue())&&certConfig.isCert()&&certConfig.isCertReq()) {
            isBlank = true;
        }
        if (iv_driverLicence != null && StringUtils.isEmpty(iv_driverLicence.getValue())&&certConfig.isDriverLicence()&&certConfig.isDriverLicenceReq()) {
            isBlank = true;
        }
        if (iv_driverLicenceRe != null && StringUtils.isEmpty(iv_driverLicenceRe.getValue())&&certConfig.isDriverLicenceRe()&&certConfig.isDriverLicenceReReq()) {
            isBlank = true;
        }
        if (iv_drivercard != null && StringUtils.isEmpty(iv_drivercard.getValue())) {
            isBlank = true;
        }
        if (iv_drivercardRe != null && StringUtils.isEmpty(iv_drivercardRe.getValue())&&certConfig.isDrivercardRe()&&certConfig.isDrivercardReReq()) {
            isBlank = true;
        }
        if (iv_driverHeader != null && StringUtils.isEmpty(iv_driverHeader.getValue())&&certConfig.isDriverHeader()&&certConfig.isDriverHeaderReq()) {
            isBlank = true;
        }
        return isBlank;
    }

    /**
     * First pass only counts pending tiles. With none pending it goes straight to modDriverHttp;
     * otherwise the second pass starts one upload per tile, and the last callback continues the
     * flow.
     */
    private void check() {
        checkPicId(false);
        if (currentSize == 0) {
            modDriverHttp();
        } else {
            checkPicId(true);
        }
    }

    private void checkPicId(boolean isUpload) {
        // The counting pass resets the shared failure list and counter. The upload pass must not
        // reset them, because callbacks decrement the count made here.
        if (!isUpload) {
            missFiles.clear();
            currentSize = 0;
        } else {
            popDialog.show(this, 1, getString(R.string.waiting_up));
        }
        int count = gridlayout.getChildCount();
        for(int i=0; i< count; i++){
            // Each grid child is a RelativeLayout from item_cert_pic whose first child is the
            // PictureButton, as inflated in addView.
            PictureButton btn = (PictureButton) ((RelativeLayout)(gridlayout.getChildAt(i))).getChildAt(0);
            checkSinglePic(btn,isUpload);
        }
    }

    /**
     * 请求成功的回调
     * @param statue
     * @param response
     */
    private void doSucess(int statue, BaseResponse response) {
        switch (statue) {
            case CALLBACK_GET_PICID:
                ArrayList<PictureItem> list = (ArrayList<PictureItem>) response.getObjList(PictureItem.class);
                setPics(list);
                btn_mod.setEnabled(true);
                break;
            case CALLBACK_MOD_DRIVER:
                setSucessPics();
                jumpToCertifyComplete();
                break;
            //短信验证码发送成功
            case SENDDRIREGEDITCODE:
                showToastShort(getString(R.string.register_sms_sucess));
                timer.start();
                break;
            //验证验证码,验证成功后提交修改后的信息;
            case VERIFYDRIREGEDITCODE:
                    // isVerify turns true only when the SMS check is switched on; otherwise it
                    // keeps the value read in initData.
                    if(isEnableEsign){
                        isVerify = true;
                    }
                    check();
                break;
            case GETESIGNDRIVERINFO:
                Driver driver = response.getObj(Driver.class);
                // Review status of the driver record; assumes the reply object and its status are
                // present.
                String status  = "审核状态：" + driver.getStatus().getName();
                tv_status.setText(status);
                break;
        }

    }
	
    /**
     * 设置审核状态为待审核
     */
    private void setSucessPics() {
        // Only tiles uploaded in this session (intState 1) are moved back to the pending review
        // state; untouched tiles keep their server status.
        if(iv_driverLicence != null && iv_driverLicence.getIntState() == 1){
            initImgStatus(iv_driverLicence);
        }
        if(iv_driverLicenceRe != null && iv_driverLicenceRe.getIntState() == 1){
            initImgStatus(iv_driverLicenceRe);
        }
        if(iv_cert != null && iv_cert.getIntState() == 1){
            initImgStatus(iv_cert);
        }

        // The header label is handled apart from initImgStatus: the rejected marker is removed,
        // but no in-review suffix is added.
        if(iv_driverHeader != null && iv_driverHeader.getIntState() == 1){
            iv_driverHeader.setStatus(0);
            iv_driverHeader.setText(iv_driverHeader.getText().replace("(不合格)", ""));
            iv_driverHeader.setTishi(iv_driverHeader.getText().replace("(不合格)", ""));
        }

        if(iv_drivercard != null && iv_drivercard.getIntState() == 1){
            initImgStatus(iv_drivercard);
        }
        if(iv_drivercardRe != null && iv_drivercardRe.getIntState() == 1){
            initImgStatus(iv_drivercardRe);
        }
    }

    /**
     * Sets status 0, swaps the not-passed suffix for the in-review one, and appends it if absent.
     * For example, "X" becomes "X" plus the in-review text, and the tip gets the same text.
     */
    private void initImgStatus(PictureButton iv) {
        iv.setStatus(0);
        iv.setText(iv.getText().replace(getString(R.string.check_not_pass), getString(R.string.check_ing)));
        if (!iv.getText().contains(getString(R.string.check_ing))) {
            iv.setText(iv.getText() + getString(R.string.check_ing));
        }
        iv.setTishi(iv.getText().replace(getString(R.string.check_not_pass), getString(R.string.check_ing)));
    }

    /**
     * 请求失败的回调
     * @param statue
     * @param response
     */
    private void doFail(int statue, BaseResponse response) {
        // CALLBACK_GET_PICID and CALLBACK_MOD_DRIVER return early with their own toast; the other
        // tags fall through to the server message below.
        switch (statue) {
            case CALLBACK_GET_PICID:
                showToastLong(response.msg);
                btn_mod.setEnabled(false);
                return;
            case CALLBACK_MOD_DRIVER:
                showToastLong(getString(R.string.net_timeout_error));
                return;
            case VERIFYDRIREGEDITCODE:
                // Failure code 1001 stores the check as switched on and closes the screen without
                // uploading. Any other failure marks the user unverified and still continues to
                // the photo step.
                if(response.getCode() == 1001){
                    kvUser.saveEnableEsign(true);
                    iActManage.finishActivity(this);
                }else {
                    isVerify = false;
                    check();
                }

                break;
        }
        showToastShort(response.msg);
    }

    /**
     * Each server item fills the tile matching its code, but only when it has a guid and that
     * photo kind is enabled, so the tile field is not null.
     */
    private void setPics(ArrayList<PictureItem> list) {
        if (list != null) {
            for (PictureItem item : list) {
                if (item.getCode().equals("DRIVER_LICENCE") && !TextUtils.isEmpty(item.getGuid()) && certConfig.isDriverLicence()) {
                    setPic(iv_driverLicence, item,getString(R.string.register_identity_btn_driver_card));
                } else if (item.getCode().equals("DRIVER_LICENCE_RE") && !TextUtils.isEmpty(item.getGuid()) && certConfig.isDriverLicenceRe()) {
                    setPic(iv_driverLicenceRe, item,getString(R.string.register_identity_btn_driver_card_re));
                } else if (item.getCode().equals("QUALIFICATION_CERT") && !TextUtils.isEmpty(item.getGuid()) && certConfig.isCert()) {
                    setPic(iv_cert, item,getString(R.string.register_qualification_cert));
                } else if (item.getCode().equals("DRIVER_HEADER") && !TextUtils.isEmpty(item.getGuid()) && certConfig.isDriverHeader()) {
                    setPic(iv_driverHeader, item,getString(R.string.register_driver_tx));
                } else if (item.getCode().equals("DRIVER_IDCARD") && !StringUtils.isEmpty(item.getGuid()) && certConfig.isDrivercard()) {
                    setPic(iv_drivercard, item,getString(R.string.register_driver_idcard_ft));
                } else if (item.getCode().equals("DRIVER_IDCARD_RE") && !StringUtils.isEmpty(item.getGuid()) && certConfig.isDrivercardRe()) {
                    setPic(iv_drivercardRe, item,getString(R.string.register_driver_idcard_re));
                }
            }
        }
    }

    /**
     * fileStatus true shows the label with passed (status 1), overdue (level 2) or in-review. The
     * header tile keeps the plain label. fileStatus false shows overdue or not-passed. The picture
     * id is always taken from fileId.
     */
    public void setPic(PictureButton btn, PictureItem item,String tishi) {
        btn.setPicId(String.valueOf(item.getFileId()));
        btn.setStatus(item.getStatus());
        btn.setLevel(item.getLevel());
        btn.setTishi(tishi);
        if (item.getFileStatus()) {
            btn.setText(tishi);
            if(!btn.equals(iv_driverHeader)) {
                if (item.getStatus() == 1) {
                    btn.setText(tishi);
                    btn.setPass();
                } else if (item.getLevel() == 2) {
                    btn.setText(tishi + getString(R.string.overdue));
                } else {
                    btn.setText(tishi + getString(R.string.check_ing));
                }
            }
        }else {
            if (item.getLevel() == 2) {
                btn.setText(tishi + getString(R.string.overdue));
            } else {
                btn.setText(tishi + getString(R.string.check_not_pass));
            }
        }
        btn.setPicture(item.getFilePath());

    }

    private void finishUp() {
        popDialog.hide();
        // With no failed uploads it continues to the server update. Otherwise each failed tile is
        // marked and listed; "A、B、" is trimmed to "A、B" by dropping the last character.
        if (missFiles.size() == 0) {
            modDriverHttp();
        } else {
            StringBuilder missMsg = new StringBuilder();
            for (PictureButton btn : missFiles) {
                btn.setMissPicture();
                missMsg.append(btn.getText());
                missMsg.append("、");
            }
            // Skipped when the builder holds only one character, so the previous strMissMsg is
            // shown.
            if (missMsg.length() > 1) {
                strMissMsg = missMsg.substring(0, missMsg.length() - 1);
            }
            showToastLong(strMissMsg + getString(R.string.register_upaccount_up_again));
        }
    }

    /**
     * Each photo id slot is always sent, with 0 for kinds not changed in this round; cardNo is
     * added only when the ID field is not empty.
     */
    private void updateDriverLic(DriveCardPics pics) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", kvUser.getMobile());
        String idcard = et_idcard.getText().toString();
        if (!StringUtils.isEmpty(idcard)){
            map.put("cardNo", idcard);
        }
        if (StringUtils.isEmpty(pics.getDriverLicenceId())) {
            map.put("driverImgId", 0);
        } else {
            map.put("driverImgId", pics.getDriverLicenceId());
        }
        if (StringUtils.isEmpty(pics.getDriverLicIdReId())) {
            map.put("driverLicReId", 0);
        } else {
            map.put("driverLicReId", pics.getDriverLicIdReId());
        }
        if (StringUtils.isEmpty(pics.getDriverHeaderId())) {
            map.put("headImgId", 0);
        } else {
            map.put("headImgId", pics.getDriverHeaderId());
        }
        if (StringUtils.isEmpty(pics.getDriverIdcardId())) {
            map.put("idCardImgId", 0);
        } else {
            map.put("idCardImgId", pics.getDriverIdcardId());
        }
        if (StringUtils.isEmpty(pics.getDriverIdcardReId())) {
            map.put("driverIdcardReId", 0);
        } else {
            map.put("driverIdcardReId", pics.getDriverIdcardReId());
        }
        if (StringUtils.isEmpty(pics.getCertCardId())) {
            map.put("certCardId", 0);
        } else {
            map.put("certCardId", pics.getCertCardId());
        }

        HttpServices.execute(this,new RequestCallBack(CALLBACK_MOD_DRIVER),HttpClient.getService(ApiService.class).realAddDriver(map));
    }


    /**
     * Inflates one tile, binds it to the field matching index, and marks it required when asked.
     * Clicks open the picker editable for rejected or expired tiles and with false for status 0;
     * other statuses, such as passed, do nothing.
     */
    private void addView(final int index, boolean require){
        picType = DriverPicConfig.picType;
        drawableTips = DriverPicConfig.drawableTips;
        drawables = DriverPicConfig.drawables;
        // 创建View实例
        View view = View.inflate(this, R.layout.item_cert_pic,null);
        final PictureButton vhc_licence = (PictureButton) view.findViewById(R.id.vhc_licence);
        //初始化Image图片
        if(index == 0){
            iv_cert = vhc_licence;
        }else if(index == 1){
            iv_driverLicence = vhc_licence;
        }else if(index == 2){
            iv_driverLicenceRe=vhc_licence;
        }else if(index == 3){
            iv_drivercard=vhc_licence;
        }else if(index == 4){
            iv_drivercardRe=vhc_licence;
        }else if(index == 5){
            iv_driverHeader = vhc_licence;
        }
        vhc_licence.setText(getString(picType[index]));

        if (require) {
            vhc_licence.setBtnNeed();
        }
        vhc_licence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = index;
                if (abnormalStatus(vhc_licence)) {
                    ActivitysUtil.setPicture(dialog, vhc_licence, drawables[index], drawableTips[index]);
                } else if (vhc_licence.getStatus()==0) {
                    ActivitysUtil.setPicture(dialog, vhc_licence, drawables[index], drawableTips[index],false);
                }

            }
        });

        gridlayout.addView(view);
    }

    /**
     * 调用百度AI识别图片方法
     */
    private void recIDCard(final String idCardSide,final String filePath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);

        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                if (result != null) {
                    if (idCardSide.equals("front")) {
                            // Accepts a result only when the word count is 6 and address,
                            // birthday, name, gender and ethnic group are not empty; then only ID
                            // number and name are copied into the fields.
                            if (("" + result.getWordsResultNumber()).equals("6") && !"".equals(result.getAddress()) && !"".equals(result.getBirthday()) && !"".equals(result.getName()) && !"".equals(result.getGender()) && !"".equals(result.getEthnic())) {//识别成功
                                et_idcard.setText(""+result.getIdNumber());
                                et_name.setText(""+result.getName());
                            } else {
                                Log.e("TAG", "图片扫描失败，请重新上传");
                            }
                        }

                }
            }

            @Override
            public void onError(OCRError error) {
                // 调用失败，返回OCRError对象
                showToastLong(error.getMessage());
            }
        });
    }


    /**
     * 创建
     *
     * @param context
     * @return
     */
    public static File getSaveFile(Context context) {
        // Fixed name in the app's private files directory, so each call points to the same file.
        return new File(context.getFilesDir(), "pic.jpg");
    }

    private class MyFileUpload implements FileUploadManager.FileUploadCallBack {

        @Override
        public void onSuccess(Object object, SysFile sysfile) {
            // The counter drops on success and on failure alike, so finishUp runs exactly once,
            // after the last callback of the round.
            currentSize--;
            PictureButton btn = (PictureButton) object;
            if (btn != null) {
                btn.setSucessPicture();
                btn.setPicId(sysfile.getId());
                // intState 1 marks a tile uploaded in this session; checkDriverdPic and
                // setSucessPics look for it.
                btn.setIntState(1);
            }
            if (currentSize == 0) {
                finishUp();
            }
        }

        @Override
        public void onFailure(Object object, String msg) {
            currentSize--;
            if (object != null) {
                PictureButton btn = (PictureButton) object;
                missFiles.add(btn);
                // intState 2 keeps the failed tile out of checkDriverdPic, and finishUp lists it
                // as missing.
                btn.setIntState(2);
            }
            if (currentSize == 0) {
                finishUp();
            }
        }
    }

    class RequestCallBack implements CommCallBack<Map<String, Object>> {


        private int statue;

        public RequestCallBack(int statue) {
            this.statue = statue;
        }

        @Override
        public void onStart() {
            // The submit button is disabled while any request runs and re-enabled when a reply
            // arrives in onNext.
            btn_mod.setEnabled(false);
            popDialog.show(CertifyIdActivity.this);
        }

        @Override
        public void onCompleted() {
            popDialog.hide();

        }

        @Override
        public void onNext(Map<String, Object> map) {
            btn_mod.setEnabled(true);
            BaseResponse response = new BaseResponse(map);
            if (response.success) {
                doSucess(statue, response);
            } else {
                doFail(statue, response);
            }
        }
    }

    private List<PictureButton> missFiles = new ArrayList<>();
    private int currentSize = 0;

    private void checkSinglePic(PictureButton btn, boolean isUpload) {

        // Skips empty tiles and tiles that already hold a server id; only a value with id "" or
        // "0" counts as pending. For example, a new local photo on a tile with id "0" is uploaded.
        if (btn == null || "".equals(btn.getValue())||( !"".equals(btn.getPicId())&&!"0".equals(btn.getPicId()))) {
            return;
        }
        if (isUpload) {
            FileUploadManager.uploadCertPicture(this, btn, btn.getValue(), new MyFileUpload());
        } else {
            currentSize++;
        }

    }

    private boolean abnormalStatus(PictureButton btn) {
        // Status -1 or -2, or level 2, makes a tile re-uploadable; addView and checkDriverdPic
        // both depend on this test.
        if (btn != null && (btn.getStatus() == -1 || btn.getStatus() == -2 || btn.getLevel() == 2)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 短信验证码倒计时
     *
     */
    private class MyTimerUtil extends TimerUtil {

        public MyTimerUtil(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_get_smscode.setEnabled(false);
            // Shows whole seconds left, for example 59400 ms becomes 59 in place of {count}.
            btn_get_smscode.setText(getString(R.string.register_get_smcode_again).replace("{count}", millisUntilFinished / 1000 + ""));
        }

        @Override
        public void onFinish() {
            btn_get_smscode.setText(R.string.register_get_smscode);
            btn_get_smscode.setEnabled(true);
        }
    }
    private void initAccessTokenWithAkSk() {
        OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                result.getAccessToken();
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }
        }, getApplicationContext(), "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY");
    }

    /**
     * Shows a toast when the token is not ready yet, so the user knows why the ID fields were not
     * filled.
     */
    private boolean checkTokenStatus() {
        if (!hasGotToken) {
            Toast.makeText(getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return hasGotToken;
    }


    private boolean checkCode(String code) {

        // Any non-zero result from SmsCodeCheck blocks the submit with an error toast.
        int result = SmsCodeCheck.checkCertCode(code) ;
        if(result != 0){

            showToastShort(getString(R.string.register_valphone_smscode_error));
            return false;
        }
        return true;
    }
    /**
     * 验证成功
     */
    private void jumpToCertifyComplete() {
        // Stores the submitted name, ID number and verified flag in the user info, so initData can
        // prefill them next time.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_verify" , isVerify);
        myuser.getUserInfo().setVerified(isVerify);
        /**
         * 将提交成功的信息保存到myuser;
         */
        myuser.getUserInfo().setMsgTj(true);
        myuser.getUserInfo().setRealName(realName);
        myuser.getUserInfo().setIdcardNo(idcardNo);
        myuser.getUserInfo().setMsgTj(true);
        startActivity(CertifyCompleteActivity.class,bundle);

        // The screen stays open only when the SMS check is switched on but the user is still
        // unverified; in every other case it closes after starting CertifyCompleteActivity.
        if((isEnableEsign && isVerify) ||  !isEnableEsign ){
            iActManage.finishActivity(this);
        }

    }
}
