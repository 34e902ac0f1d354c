/*
 * Displays the name and mobile of the CarDriver passed in the driverobject extra, which initData
 * reads once.
 */
package com.dralenia.wlhy.vhc.module.carordriver;

import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;
import com.dralenia.wlhy.vhc.entity.CarDriver;

/**
 * 司机手机：显示传入的司机（driverobject）的姓名与手机号
 */
public class DriverMPhoneValActivity extends TitleActivity {

    @Override
    protected String getTitleText() {
        return "司机手机";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_driver_mphone_val;
    }

    @Override
    public void initData() {
        CarDriver driver = (CarDriver) getIntent().getSerializableExtra("driverobject");
        // Without a driverobject extra, both text views keep the layout's own text instead of
        // showing null values.
        if (driver != null) {
            ((TextView) findViewById(R.id.tv_drivername)).setText("司机姓名：" + driver.getDriverName());
            ((TextView) findViewById(R.id.tv_mobile)).setText("手机号码：" + driver.getMobile());
        }
    }
}
