/*
 * Abstract base for login screens: it binds the password field and the login button to this
 * instance, and opens ModPwdActivity with modPwdTag 0 from the get-password link. onClick here
 * does nothing, so subclasses handle the login click, supply getLoginUserName and assign bn_back.
 */
package com.dralenia.wlhy.vhc.module.person;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.widget.ClearEditText;
import com.dralenia.wlhy.vhc.common.widget.PassWordEditText;
import com.dralenia.wlhy.vhc.common.widget.listener.TextChangedListener;

public abstract class BaseLoginActivity extends BaseActivity implements
		View.OnClickListener, TextChangedListener {
	/**
	 * Action string exposed to other classes; nothing in this class sends or receives it.
	 */
	public static final String LOGIN_SUCCESS_ACTION = "com.dralenia.wlhy.vhc.login.success";
	private Button fbtn_login;
	protected View bn_back;

	protected ClearEditText edt_car;
	protected PassWordEditText pwedt_password;

	private final int ACCOUNT_ERROR = 1;
	private final int PASSWORD_ERROR = 2;
	private TextView tv_getPassword;
	private int passwordErrorNum;


	@Override
	public void initUI() {
		pwedt_password = (PassWordEditText) findViewById(R.id.pwedt_password);
		fbtn_login = (Button) findViewById(R.id.fbtn_login);
		// Both the button click and password text changes are reported to this instance, so
		// subclass overrides receive them.
		fbtn_login.setOnClickListener(this);
		pwedt_password.setTextChangedListener(this);
		tv_getPassword = (TextView) findViewById(R.id.tv_getPassword);
		tv_getPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps that come too quickly after the previous one.
				if (ClickUtils.isFastClick()) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putInt("modPwdTag", 0);
				startActivity(ModPwdActivity.class,bundle);
			}
		});
	}

	@Override
	public void initData() {
	}


	protected void setBtnBackStatus(boolean visible) {
		// bn_back is not assigned here; a subclass must set it before calling this, or the call
		// throws NullPointerException.
		bn_back.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	@Override
	public void onClick(View v) {

	}

	public abstract String getLoginUserName();

}
