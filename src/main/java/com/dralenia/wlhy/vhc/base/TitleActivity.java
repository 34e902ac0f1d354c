package com.dralenia.wlhy.vhc.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;

/**
 * 只有标题栏的页面（没有接口给出其数据）：显示 getTitleText()，返回键关闭本页
 */
public abstract class TitleActivity extends BaseActivity {

    protected abstract String getTitleText();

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
        setContentView(R.layout.title_bar);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(getTitleText());
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }
}
