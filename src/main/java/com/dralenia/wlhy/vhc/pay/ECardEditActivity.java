/*
 * Shows the driver's wallet balance, frozen amount and linked bank card, and routes to the
 * withdraw, history and card-change screens. initData sends the detail request using the driver
 * and vehicle ids. When kvUser.getEBankType is false it switches to plain bank card mode,
 * retitling the screen and hiding the wallet section and the withdraw and list buttons. The
 * response fills the views through setECardDetail and also makes the balance tappable to reload.
 * Changing the card opens ECardActivity in modify mode, but only after modifyECard's balance check
 * passes.
 */
package com.dralenia.wlhy.vhc.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.ECardInfo;

import java.util.HashMap;
import java.util.Map;

public class ECardEditActivity extends BaseActivity {

    private TextView tv_title_bar_title;
    private TextView tv_balance; //余额
    private TextView tv_frozeAmt;// 冻结余额


    private TextView tv_ecardNo,tv_ecardUser,tv_cardNo,tv_cardUser,tv_idCardNo;
    private LinearLayout ll_ebank;

    private Button btn_withdraw;
    private Button btn_withdraw_dtl;
    private Button btn_wallet_dtl;
    private Button btn_modify;
    private TextView tv_detail;

    private int driverId;
    private int vhcId;
    /**
     * Cached from kvUser in initData; it decides which views are hidden and whether modifyECard
     * applies the balance check.
     */
    private boolean eBankType;

    /**
     * Null until the first successful response; modifyECard reads the balance from it.
     */
    private ECardInfo eCardInfo;
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ecard_detail);
    }

    @Override
    public void initUI() {

        tv_title_bar_title= (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText("我的钱包");
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_frozeAmt = (TextView) findViewById(R.id.tv_frozeAmt);
        tv_ecardNo = (TextView) findViewById(R.id.tv_ecardNo);
        tv_ecardUser = (TextView) findViewById(R.id.tv_ecardUser);
        tv_cardNo = (TextView) findViewById(R.id.tv_cardNo);
        tv_cardUser = (TextView) findViewById(R.id.tv_cardUser);
        tv_idCardNo = (TextView) findViewById(R.id.tv_idCardNo);

        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);

        btn_modify = (Button) findViewById(R.id.btn_modify);
        btn_modify.setOnClickListener(this);

        btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
        btn_withdraw.setOnClickListener(this);

        btn_withdraw_dtl = (Button) findViewById(R.id.btn_withdraw_dtl);
        btn_withdraw_dtl.setOnClickListener(this);

        btn_wallet_dtl = (Button) findViewById(R.id.btn_wallet_dtl);
        btn_wallet_dtl.setOnClickListener(this);

        ll_ebank = (LinearLayout) findViewById(R.id.ll_ebank);

    }

    @Override
    public void initData() {
        driverId = myuser.getUserInfo().getDriver_id();
        vhcId = myuser.getUserInfo().getVhcId();
        // The request is asynchronous, so eBankType below is set before any response can fill the
        // views.
        getEcardDetail();
        eBankType=kvUser.getEBankType();

        if (!eBankType){
            tv_title_bar_title.setText("我的银行卡");
            ll_ebank.setVisibility(View.GONE);
            btn_withdraw.setVisibility(View.GONE);
            btn_withdraw_dtl.setVisibility(View.GONE);
            btn_wallet_dtl.setVisibility(View.GONE);
        }

    }

    private void getEcardDetail(){
        Map<String, Object> map = new HashMap<>();
        map.put("driverId",driverId);
        map.put("vhcId",vhcId);
        // The loading dialog shows on start and hides on completion; a successful response is
        // stored in eCardInfo and shown, otherwise the server message is toasted.
        HttpServices.execute(this,new CommCallBack<Map<String,Object>>(){
            @Override
            public void onStart() {
                popDialog.show(ECardEditActivity.this, 1);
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

    private void setECardDetail(ECardInfo info){
        ECardInfo.Wallet wallet=info.getWallet();
        ECardInfo.Ebank ebank=info.getEbank();

        // The click listener is attached only here, so tapping the balance to reload works only
        // after one successful load.
        tv_balance.setText(wallet.getBalance()+"元");
        tv_balance.setOnClickListener(this);

        // The frozen line appears only for a positive amount: 0 hides it, and 12.5 shows
        // "(提现中冻结金额12.5元)".
        if (wallet.getFrozeAmt()>0){
            tv_frozeAmt.setVisibility(View.VISIBLE);
            tv_frozeAmt.setText("(提现中冻结金额"+wallet.getFrozeAmt()+"元)");
        }else{
            tv_frozeAmt.setVisibility(View.GONE);
        }
        tv_ecardNo.setText(wallet.getEcardNo());
        tv_ecardUser.setText(wallet.getEcardUser());
        tv_cardNo.setText(ebank.getCardNo());
        tv_idCardNo.setText(wallet.getIdCardNo());
        tv_cardUser.setText(ebank.getCardUser());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            // Tapping the balance sends the detail request again and refreshes every field.
            case R.id.tv_balance:
                getEcardDetail();
                break;
            case R.id.btn_withdraw:

                withdrawECard();
                break;
            case R.id.btn_modify:
                modifyECard();
                break;
            case R.id.btn_withdraw_dtl:
                startActivity(ECardWithdrawListActivity.class);
                break;
            case R.id.btn_wallet_dtl:
                startActivity(ECardWalletListActivity.class);
                break;
        }
    }

    private void modifyECard(){
        // The card can only be changed while the wallet balance is 0. In plain bank card mode the
        // balance is ignored and changes are always allowed. Until the detail has loaded the
        // balance is unknown, so the wallet cannot be changed yet.
        if (eCardInfo == null && eBankType) {
            return;
        }
        if (eBankType&&eCardInfo.getWallet().getBalance()>0){
            showToastLong("余额不为0，不能修改");
            return;
        }
        Bundle bundle=new Bundle();
        // Type 2 makes ECardActivity load the bound card and lock its name and ID fields.
        bundle.putInt("ecard_type",2);
        startActivity(ECardActivity.class,bundle);
    }

    private void withdrawECard(){
        Bundle bundle=new Bundle();
        // The withdraw screen receives the same ecard_type value of 2.
        bundle.putInt("ecard_type",2);
        startActivity(ECardWithDrawActivity.class,bundle);
    }
}
