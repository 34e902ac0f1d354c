/*
 * Displays a page in an embedded WebView, taking both the title and the address from the launching
 * intent's extras. JavaScript is enabled, and the view is destroyed together with the activity.
 */
package com.dralenia.wlhy.vhc.module.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;

/**
 * 网页：以 title 为标题打开 url
 */
public class WebActivity extends BaseActivity {
    private WebView wv_web;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);
    }

    @Override
    public void initUI() {
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        // Assigned here because initData loads the page into it and onDestroy releases it, so
        // initUI must run first.
        wv_web = (WebView) findViewById(R.id.wv_web);
        // 链接在本页内打开
        wv_web.setWebViewClient(new WebViewClient());
        // JavaScript is off by default in a WebView, so pages that rely on scripts need this line.
        wv_web.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(getIntent().getStringExtra("title"));
        wv_web.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed after super.onDestroy, which releases the WebView's resources when the page
        // closes.
        wv_web.destroy();
    }
}
