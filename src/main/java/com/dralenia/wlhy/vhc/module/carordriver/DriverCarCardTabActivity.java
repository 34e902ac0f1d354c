package com.dralenia.wlhy.vhc.module.carordriver;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.module.carordriver.fragment.DriverCarMsgFragment;

/**
 * 司机证件：承载 DriverCarMsgFragment，它从本页的 Intent 读取 driverobject 与 status
 */
public class DriverCarCardTabActivity extends BaseActivity {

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
        setContentView(R.layout.activity_driver_carcard_tab);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("司机证件");
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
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
