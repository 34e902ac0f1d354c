/*
 * Message screen that shows how many messages CommonConfig.list_msg holds, read once in initData,
 * plus a link to the push record list for the current vehicle.
 */
package com.dralenia.wlhy.vhc.module.im;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;
import com.dralenia.wlhy.vhc.config.CommonConfig;
import com.dralenia.wlhy.vhc.module.carordriver.PushListAct;

/**
 * 我的消息：收到的消息条数（CommonConfig.list_msg）和本车的推送记录
 */
public class ListMsgActivity extends TitleActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_msg;
    }

    @Override
    protected String getTitleText() {
        return "我的消息";
    }

    @Override
    public void initUI() {
        super.initUI();
        findViewById(R.id.tv_push_list).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Zero shows 暂无消息, and any other count, for example 3, shows 共3条消息. Because it is read
        // only once, the count does not change while the screen stays open.
        int size = CommonConfig.list_msg.size();
        ((TextView) findViewById(R.id.tv_msg)).setText(size == 0 ? "暂无消息" : "共" + size + "条消息");
    }

    @Override
    protected void onContentClick(View v) {
        switch (v.getId()) {
            case R.id.tv_push_list:// 推送记录：按当前车辆取
                Bundle bundle = new Bundle();
                // The vehicle id comes from the local key store kvUser, not from the user info,
                // and is passed under the key id.
                bundle.putInt("id", kvUser.getVhcId());
                startActivity(PushListAct.class, bundle);
                break;
        }
    }
}
