/*
 * Collects a bank card number, account holder name and ID number, checks them locally and then
 * with the server, and on success moves on to phone validation. initData fills name and ID from
 * the logged-in user. When the "ecard_type" extra is 2 it switches to modify mode: it loads the
 * bound card from the wallet endpoint and locks the name and ID fields. The camera button runs
 * Baidu OCR, but only after initAccessTokenWithAkSk has set hasGotToken. The photo goes to a fixed
 * file, is recognized, and is shown in BankCardConfirm, whose returned number fills the card
 * field. The next button runs check, goNext and checkECard in that order, and only a successful
 * three-factor response opens BankPhoneValActivity with the prepared bundle.
 */
package com.dralenia.wlhy.vhc.pay;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.StringUtil;
import com.dralenia.wlhy.vhc.common.widget.dialog.BankDialog;
import com.dralenia.wlhy.vhc.engine.MyBankManager;
import com.dralenia.wlhy.vhc.entity.BankItemInfo;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.ECardInfo;
import com.dralenia.wlhy.vhc.utils.Permission;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ECardActivity extends BaseActivity {
    private static final String TAG = "ECardActivity";
    /**
     * Request code for CameraActivity; onActivityResult compares the incoming int against it by
     * unboxing.
     */
    private static final Integer REQUEST_CODE_BANKCARD = 1;
    /**
     * Request code used to start BankCardConfirm.
     */
    private static final Integer REQUEST_CODE_CONFIRM = 2;


    private Button btn_next;

    private ImageView camera;
    private LinearLayout iv_tip_delete;

    private LinearLayout view_tip;
    private TextView tv_title_bar_title;

    private EditText et_ecard_no; //卡号
    private EditText et_ecard_id;
    private EditText et_ecard_name;

    private TextView tv_next;

    private BankDialog bankDialog;

    /**
     * Copied with vhcId from the logged-in user in initData and sent as the query for the wallet
     * detail.
     */
    private int driverId;
    private int vhcId;
    private ECardInfo eCardInfo;
    /**
     * Id of the already bound card, set only by setECardDetail, so it stays null in add mode when
     * goNext passes it into BankItemInfo.
     */
    private String ebankId;
    /**
     * Value of the "ecard_type" extra, or -1 when it is absent; 2 selects modify mode, and goNext
     * forwards the value unchanged.
     */
    private int type;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ecard);
    }

    @Override
    public void initUI() {
        tv_title_bar_title=(TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText("添加银行卡");

        et_ecard_no = (EditText) findViewById(R.id.et_ecard_no);
        et_ecard_name = (EditText) findViewById(R.id.et_ecard_name);
        et_ecard_name.setOnClickListener(this);
        et_ecard_id = (EditText) findViewById(R.id.et_ecard_id);
        btn_next = (Button) findViewById(R.id.btn_next);

        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);

        btn_next.setOnClickListener(this);

        view_tip = (LinearLayout) findViewById(R.id.view_tip);
        iv_tip_delete = (LinearLayout) findViewById(R.id.iv_tip_delete);
        iv_tip_delete.setOnClickListener(this);

        camera = (ImageView) findViewById(R.id.camera);
        camera.setOnClickListener(this);

        tv_next = (TextView) findViewById(R.id.tv_next);
    }

    @Override
    public void initData() {
        driverId = myuser.getUserInfo().getDriver_id();
        vhcId = myuser.getUserInfo().getVhcId();
        if (!TextUtils.isEmpty(myuser.getUserInfo().getRealName())){
            et_ecard_name.setText(myuser.getUserInfo().getRealName());
        }
        if (!TextUtils.isEmpty(myuser.getUserInfo().getIdcardNo())){
            et_ecard_id.setText(myuser.getUserInfo().getIdcardNo());
        }
        // Any value other than 2, including the -1 default, takes the add path below.
        type =getIntent().getIntExtra("ecard_type",-1);
        if (type==2){
            tv_title_bar_title.setText("银行卡维护");
            btn_next.setText("修改银行卡");
            // Stays disabled until setECardDetail enables it, so the form cannot be submitted
            // before the existing card has loaded.
            btn_next.setEnabled(false);
            isModify=true;
            getECardDetail();
        }else{
            // A false flag means plain bank card mode, which hides tv_next and uses a shorter
            // button label.
            if (!kvUser.getEBankType()){
                tv_next.setVisibility(View.GONE);
                btn_next.setText("开通");
            }else{
                tv_next.setText("开通电子钱包");
                btn_next.setText("开通电子钱包");
            }
        }

        bankDialog = new BankDialog(this);
        // Token setup is asynchronous; hasGotToken only turns true later, in its callback, so the
        // camera may be refused right after start.
        initAccessTokenWithAkSk();
    }

    private void getECardDetail(){
        Map<String, Object> map = new HashMap<>();
        map.put("driverId",driverId);
        map.put("vhcId",vhcId);
        // The loading dialog shows on start and hides on completion; a successful response is
        // parsed into eCardInfo and pushed into the form, otherwise the server message is toasted.
        HttpServices.execute(this,new CommCallBack<Map<String,Object>>(){
            @Override
            public void onStart() {
                popDialog.show(ECardActivity.this, 1);
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {
                BaseResponse response=new BaseResponse(stringObjectMap);
                if (response.success){
                    eCardInfo =response.getObj(ECardInfo.class);
                    setECardDetail(eCardInfo);
                }else{
                    showToastLong(response.msg);
                }
            }
        }, HttpClient.getService(ApiService.class).getDriverEbankWallet(map));
    }
    /**
     * A null detail leaves the form as it is. Otherwise it takes number and holder from the ebank
     * part and the ID number from the wallet part, keeps the ebank id for goNext, and locks name
     * and ID so only the card number can change.
     */
    public void setECardDetail(ECardInfo cardInfo){
        if (cardInfo==null){
            return;
        }

        ECardInfo.Wallet wallet=cardInfo.getWallet();

        ECardInfo.Ebank ebank=cardInfo.getEbank();

        ebankId=ebank.getId();
        et_ecard_name.setText(ebank.getCardUser());
        et_ecard_no.setText(ebank.getCardNo());
        et_ecard_id.setText(wallet.getIdCardNo());
        et_ecard_name.setEnabled(false);
        et_ecard_id.setEnabled(false);
        btn_next.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bank held by the MyBankManager singleton when this screen goes away.
        MyBankManager.getInstance(this).removeMyBank();
    }

    @Override
    public void onClick(View view) {
        //防止重复点击
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_next:
                check();
                break;
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.iv_tip_delete:
                view_tip.setVisibility(View.GONE);
                break;
            case R.id.tv_title_bar_save:
                bankDialog.show(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bankDialog.dismiss();
                    }
                });
                break;
            case R.id.camera:
                // checkTokenStatus toasts and returns false until the OCR token has arrived, so
                // nothing starts.
                if (checkTokenStatus()) {

                    // While camera or storage permission is missing this returns with request code
                    // 1001, and this click starts no capture.
                    if (!Permission.checkPermisssion(this,this,1001,Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        return;
                    }
                    Intent intent = new Intent(this, CameraActivity.class);
                    // CameraActivity is told to write the photo to the same fixed file that
                    // onActivityResult reads back.
                    intent.putExtra("outputFilePath",
                            getSaveFile(getApplication()).getAbsolutePath());
                    intent.putExtra("contentType",
                            "bankCard");
                    startActivityForResult(intent, REQUEST_CODE_BANKCARD);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_BANKCARD && resultCode == RESULT_OK) {
            // The result intent is not read; the path is rebuilt from getSaveFile, which points at
            // the file the camera wrote.
            String filePath = getSaveFile(getApplicationContext()).getAbsolutePath();

            recBankCard(filePath);

        } else if (requestCode == REQUEST_CODE_CONFIRM && resultCode == RESULT_CANCELED) {
            // A cancelled confirm with no intent leaves the card field untouched.
            if (null == intent) {
                return;
            }
            Bundle bd = intent.getBundleExtra("data");
            // BankCardConfirm hands its number back under the cancel code; spaces are stripped, so
            // "6222 0200 1234" becomes "622202001234".
            et_ecard_no.setText(bd.getString("card_no").replace(" ", ""));
        }
    }

    public void recBankCard(String path) {
        BankCardParams param = new BankCardParams();
        param.setImageFile(new File(path));
        // Recognition runs asynchronously. On success the bank name, number and card type enum
        // name go into a bundle for BankCardConfirm, whose answer returns under
        // REQUEST_CODE_CONFIRM.
        OCR.getInstance().recognizeBankCard(param, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {

                Intent it_result = new Intent(ECardActivity.this, BankCardConfirm.class);
                Bundle bd = new Bundle();
                bd.putString("card_name", result.getBankName());
                bd.putString("card_no", result.getBankCardNumber());
                bd.putString("card_type", result.getBankCardType().name());
                it_result.putExtra("data", bd);

                startActivityForResult(it_result, REQUEST_CODE_CONFIRM);

            }

            @Override
            public void onError(OCRError ocrError) {
                // A failed recognition only shows a short toast; the form is not changed.
                Toast.makeText(ECardActivity.this,"解析失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean checkTokenStatus() {
        if (!hasGotToken) {
            Toast.makeText(getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return hasGotToken;
    }

    /**
     * Written from the OCR token callback and read by checkTokenStatus; it never goes back to
     * false.
     */
    private boolean hasGotToken = false;
    /**
     * Set true only in modify mode (type 2) and forwarded to the next screen as "is_modify".
     */
    private boolean isModify=false;

    /**
     * Always the same name in the app's internal files directory, so each capture overwrites the
     * previous photo.
     */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }

    // 用明文ak，sk初始化
    private void initAccessTokenWithAkSk() {
        // Success only raises hasGotToken; on failure the stack trace is printed and the flag
        // stays false, so the camera stays blocked for this screen.
        OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }
        }, getApplicationContext(), "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY");
    }

    /**
     * Checks run in order and stop at the first failure, each with a long toast: empty card
     * number, then format and length, then blank holder name. The ID number is not checked here.
     */
    private void check() {
        if (TextUtils.isEmpty(et_ecard_no.getText())) {
            showToastLong("卡号不能为空");
            return;
        } else {
            // Length bounds are inclusive: 5 and 25 characters pass, while 4 or 26 fail even when
            // every character is a digit.
            if (!StringUtil.isNumber(et_ecard_no.getText().toString()) || ((et_ecard_no.getText().toString().length()) < 5 || (et_ecard_no.getText().toString().length()) > 25)) {
                showToastLong("卡号输入有误");
                return;
            }
        }

        // The name is judged after StringUtil.replaceBlank, so a name made only of blanks counts
        // as empty.
        if (TextUtils.isEmpty(StringUtil.replaceBlank(et_ecard_name.getText().toString()))) {
            showToastLong("户名不能为空");
            return;
        }

        goNext();
    }

    private void goNext() {
        Bundle bundle = new Bundle();

        // Only the holder name goes through replaceBlank; the card number and ID number are passed
        // as typed.
        BankItemInfo bankItemInfo = new BankItemInfo(ebankId,et_ecard_no.getText().toString(),
                StringUtil.replaceBlank(et_ecard_name.getText().toString()),et_ecard_id.getText().toString());
        bundle.putBoolean("is_modify",isModify);
        bundle.putSerializable("bankinput", bankItemInfo);
        bundle.putInt("ecard_type",type);
        bundle.putBoolean("ecard_flag",true);
        checkECard(bankItemInfo,bundle);

    }

    /**
     * Sends the card number, holder name and ID number from BankItemInfo. The bundle built in
     * goNext goes to BankPhoneValActivity unchanged, and only when the server reports success.
     */
    private void checkECard(final BankItemInfo bankItemInfo, final Bundle bundle){
        Map<String, Object> map = new HashMap<>();

        map.put("cardNo",bankItemInfo.getCard_no());
        map.put("name",bankItemInfo.getCard_user());
        map.put("idNo",bankItemInfo.getEcard_idcard());

        HttpServices.execute(this,new CommCallBack<Map<String, Object>>(){
            @Override
            public void onStart() {
                popDialog.show(ECardActivity.this);
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {
                BaseResponse response = new BaseResponse(stringObjectMap);
                if (response.success) {
                    startActivity(BankPhoneValActivity.class, bundle);
                }else{
                    showToastLong(response.msg);
                }
            }
        }, HttpClient.getService(ApiService.class).bank3Factors(map));
    }

}
