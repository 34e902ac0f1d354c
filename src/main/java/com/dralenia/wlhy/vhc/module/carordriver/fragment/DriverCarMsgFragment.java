/*
 * Shows one driver's name, with its mapped status, and mobile number. The driver comes from the
 * hosting activity's intent extras, or from the logged-in user's own driver when the extras hold
 * none. When the "status" extra is true, a modify hint appears and tapping the mobile row opens
 * DriverMPhoneValActivity.
 */
package com.dralenia.wlhy.vhc.module.carordriver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseFragment;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.engine.MappingManager;
import com.dralenia.wlhy.vhc.entity.CarDriver;
import com.dralenia.wlhy.vhc.module.carordriver.DriverMPhoneValActivity;

public class DriverCarMsgFragment extends BaseFragment {

	private TextView tv_drivername;
	private TextView tv_mod_moblie;
	/**
	 * Driver passed in the intent; stays null when the display falls back to the user's own
	 * driver.
	 */
	private CarDriver driver;
	/**
	 * Read from the "status" extra and defaults to false, so the mobile row stays inert without
	 * extras.
	 */
	private boolean is_local;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_driver_carmsg, container, false);
		tv_drivername = (TextView) view.findViewById(R.id.tv_drivername);
		tv_mod_moblie = (TextView) view.findViewById(R.id.tv_mod_moblie);
		// doIntent writes into both TextViews, so they must be looked up first. It also sets
		// is_local, which the next check reads.
		doIntent();
		if(is_local) {
			view.findViewById(R.id.tv_mod).setVisibility(View.VISIBLE);
			view.findViewById(R.id.layout_drive_moblie).setOnClickListener(this);
			
		}
		return view;
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped so the target activity is not started twice.
		if (ClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.layout_drive_moblie:
			Bundle bundle = new Bundle();
			bundle.putSerializable("driverobject", driver);
			// Type 2 goes to DriverMPhoneValActivity together with the intent's driver object,
			// which may be null after the fallback.
			bundle.putInt("type", 2);
			startActivity(DriverMPhoneValActivity.class, bundle);
			break;
		}
	}

	private void doIntent() {
		Bundle bundle = act.getIntent().getExtras();
		if (bundle != null) {
			driver = (CarDriver) bundle.getSerializable("driverobject");
			is_local = bundle.getBoolean("status", false);
		}
		// If both the intent driver and the user's own driver are null, both TextViews keep their
		// layout text.
		if (driver != null) {
			// Text is name, a tab, then the status label mapped from the status value, in
			// parentheses.
			tv_drivername.setText(driver.getDriverName() + "\t("
					+ (MappingManager.getDriverStatus(driver.getDriverStatus()) + ")"));
			tv_mod_moblie.setText(driver.getMobile());
		} else if (myuser.getcDriver() != null) {
			CarDriver ownDriver = myuser.getcDriver();
			tv_drivername.setText(ownDriver.getDriverName() + "\t(" + (MappingManager.getDriverStatus(ownDriver.getDriverStatus()) + ")"));
			tv_mod_moblie.setText(ownDriver.getMobile());
		}
	}

}
