package com.dralenia.wlhy.vhc.module.carordriver;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.entity.CarDriver;

/**
 * 司机手机：显示传入的司机（driverobject）的姓名与手机号
 */
public class DriverMPhoneValActivity extends BaseActivity {

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_driver_mphone_val);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("司机手机");
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        CarDriver driver = (CarDriver) getIntent().getSerializableExtra("driverobject");
        if (driver != null) {
            ((TextView) findViewById(R.id.tv_drivername)).setText("司机姓名：" + driver.getDriverName());
            ((TextView) findViewById(R.id.tv_mobile)).setText("手机号码：" + driver.getMobile());
        }
    }
}
