/*
 * Screens built on this class inflate getLayoutId in createActivity; initUI then reads
 * tv_title_bar_title and iv_title_bar_cancel from that content. A layout without either view makes
 * findViewById return null and initUI throw. Clicks come back through onClick, which handles the
 * cancel icon itself and passes everything else to onContentClick.
 */
package com.dralenia.wlhy.vhc.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;

/**
 * 带标题栏的页面：显示 getTitleText()，返回键关闭本页，其他点击交给 onContentClick；版面为 getLayoutId()，默认只有标题栏（没有接口给出其数据）
 */
public abstract class TitleActivity extends BaseActivity {

    protected abstract String getTitleText();

    /** 本页的版面（含 title_bar） */
    protected int getLayoutId() {
        return R.layout.title_bar;
    }

    @Override
    public void onClick(View v) {
        // The fast-click filter applies to the cancel icon too, so a quick second tap does not
        // close the page twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        } else {
            onContentClick(v);
        }
    }

    /** 返回键以外的点击（快速重复的点击已滤掉） */
    protected void onContentClick(View v) {
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(getLayoutId());
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(getTitleText());
        // Only the cancel icon is registered here; subclasses set this same listener on their own
        // views to receive them in onContentClick.
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }
}
