package com.dralenia.wlhy.vhc.module.im;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.config.CommonConfig;
import com.dralenia.wlhy.vhc.module.carordriver.PushListAct;

/**
 * 我的消息：收到的消息条数（CommonConfig.list_msg）和本车的推送记录
 */
public class ListMsgActivity extends BaseActivity {

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list_msg);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("我的消息");
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.tv_push_list).setOnClickListener(this);
    }

    @Override
    public void initData() {
        int size = CommonConfig.list_msg.size();
        ((TextView) findViewById(R.id.tv_msg)).setText(size == 0 ? "暂无消息" : "共" + size + "条消息");
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.tv_push_list:// 推送记录：按当前车辆取
                Bundle bundle = new Bundle();
                bundle.putInt("id", kvUser.getVhcId());
                startActivity(PushListAct.class, bundle);
                break;
        }
    }
}
