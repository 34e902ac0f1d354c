package com.dralenia.wlhy.vhc.module.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;

/**
 * 搜索运单：列表接口（getPushOrderList、getLateOrder）不收搜索词，只显示传来的页签
 */
public class ResearchOrderActivity extends BaseActivity {
    /** 与 OrderFragment 的页签同序，status 为位置 */
    private String[] tab_names = {"待接单", "运作单", "完成单", "失败单"};

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_research_order);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("搜索运单");
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        int status = getIntent().getIntExtra("status", 1);
        String name = status >= 0 && status < tab_names.length ? tab_names[status] : String.valueOf(status);
        ((TextView) findViewById(R.id.tv_status)).setText("运单类型：" + name);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
