/*
 * Hosts DriverCarMsgFragment in the fl_driver_msg container. initData first makes sure this
 * activity's own Intent carries a driverobject, filling it from the logged-in user's driver when
 * absent. Only then does it add the fragment, because the fragment reads that extra.
 */
package com.dralenia.wlhy.vhc.module.carordriver;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;
import com.dralenia.wlhy.vhc.module.carordriver.fragment.DriverCarMsgFragment;

/**
 * 司机证件：承载 DriverCarMsgFragment，它从本页的 Intent 读取 driverobject 与 status
 */
public class DriverCarCardTabActivity extends TitleActivity {

    @Override
    protected String getTitleText() {
        return "司机证件";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_driver_carcard_tab;
    }

    @Override
    public void initData() {
        // 调用方只给 driverId，司机即当前登录用户的司机
        if (getIntent().getSerializableExtra("driverobject") == null && myuser != null) {
            getIntent().putExtra("driverobject", myuser.getcDriver());
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fl_driver_msg, new DriverCarMsgFragment()).commit();
    }
}
