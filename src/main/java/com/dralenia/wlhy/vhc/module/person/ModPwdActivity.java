/*
 * Resets the account password by phone and SMS code. onContentClick first checks the phone for
 * both buttons. The code button sends getSmsCode straight away. The submit button also checks the
 * SMS code and the password rule, then sends the MD5 of the password to resetPassword. send runs
 * either request and picks the success message by whether a toast text was given. Only a reset
 * closes the screen.
 */
package com.dralenia.wlhy.vhc.module.person;

import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;
import com.dralenia.wlhy.vhc.base.ScreenCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.MD5Util;
import com.dralenia.wlhy.vhc.common.util.RegexUtil;
import com.dralenia.wlhy.vhc.constant.Constant;
import com.dralenia.wlhy.vhc.engine.impl.PhoneCheck;
import com.dralenia.wlhy.vhc.engine.impl.SmsCodeCheck;
import com.dralenia.wlhy.vhc.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 找回 / 修改密码（modPwdTag 0 为忘记密码）：手机号、短信验证码（与验证码登录一样用 getSmsCode 发送）
 * 和符合注册规则的新密码，用 resetPassword 重设
 */
public class ModPwdActivity extends TitleActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mod_pwd;
    }

    @Override
    protected String getTitleText() {
        // A missing modPwdTag counts as 0, the forgot-password case.
        return getIntent().getIntExtra("modPwdTag", 0) == 0 ? "找回密码" : "修改密码";
    }

    @Override
    public void initUI() {
        super.initUI();
        findViewById(R.id.btn_get_smscode).setOnClickListener(this);
        findViewById(R.id.btn_mod_pwd_submit).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    private String text(int id) {
        return ((TextView) findViewById(id)).getText().toString().trim();
    }

    @Override
    protected void onContentClick(View v) {
        // Both buttons need a valid phone, so an empty or malformed number blocks sending a code
        // as well as submitting.
        String mobile = text(R.id.txt_register_validate_phone);
        int phoneCheck = PhoneCheck.check(mobile);
        if (phoneCheck != 0) {
            // A check result of 1 means empty; any other non-zero result means the number is
            // malformed.
            showToastShort(getString(phoneCheck == 1 ? R.string.register_phone_empty : R.string.register_dlg_tishi_msg_mobile_wrong));
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(Constant.Parameter.MOBILE, mobile);
        if (v.getId() == R.id.btn_get_smscode) {
            // Code requests carry this fixed product key; the reset request does not.
            params.put("productKey", "app-wlhy-vhc");
            send(getString(R.string.register_sms_sucess), HttpClient.getService(ApiService.class).getSmsCode(params));
            return;
        }
        String smsCode = text(R.id.txt_register_validate_smscode);
        String password = text(R.id.pwedt_password);
        int codeCheck = SmsCodeCheck.check(smsCode);
        if (codeCheck != 0) {
            // Same mapping as the phone check: 1 is an empty code, any other non-zero result is a
            // wrong code.
            showToastShort(getString(codeCheck == 1 ? R.string.register_sms_validate : R.string.register_valphone_smscode_error));
            return;
        }
        // 8 to 20 letters or digits, with at least one uppercase letter, one lowercase letter and
        // one digit. For example, "Abc12345" passes, while "abc12345" fails for lacking an
        // uppercase letter.
        if (!RegexUtil.Validate("(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])[a-zA-Z0-9]{8,20}", password)) {
            showTiShiDialog(getString(R.string.register_dlg_tishi_title_miss),
                    getString(R.string.register_dlg_tishi_msg_psw_required));
            return;
        }
        params.put(Constant.Parameter.SMSCODE, smsCode);
        // Only the MD5 string of the password is sent, never the plain text.
        params.put(Constant.Parameter.NEWPASSWORD, MD5Util.getMD5Str(password));
        send(null, HttpClient.getService(ApiService.class).resetPassword(params));
    }

    /** sent: the toast after the code is sent; null: the password was reset and the screen closes. */
    private void send(final String sent, Observable<Map<String, Object>> call) {
        HttpServices.execute(this, new ScreenCallBack(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                // The code request passes a toast text; the reset passes null, and that null is
                // what closes the screen.
                if (sent != null) {
                    showToastShort(sent);
                } else {
                    showToastShort("密码已重置，请用新密码登录");
                    iActManage.finishActivity(ModPwdActivity.this);
                }
            }
        }, call);
    }
}
