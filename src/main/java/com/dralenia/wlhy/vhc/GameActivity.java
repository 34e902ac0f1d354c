/*
 * Shows a titled web page inside a WebView, with a loading dialog and a message layout that swaps
 * with an error layout. MyWebViewClient drives the display: the dialog shows when a page starts,
 * and both finishing and failing hide it again, choosing between the two layouts through
 * setNetView. The title-bar cancel button and the hardware back key share goBack, which steps back
 * through the WebView history before finishing the screen. Tapping the error layout calls openNet
 * again.
 */
package com.dralenia.wlhy.vhc;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;

public class GameActivity extends BaseActivity {
    /**
     * Set in initUI, configured in initData and destroyed in onDestroy, so initData relies on
     * initUI having run first.
     */
    private WebView webView;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        // Reuses the agreement layout, which supplies the title bar, WebView, message layout and
        // error layout looked up below.
        setContentView(R.layout.activity_agreement);
    }

    @Override
    public void initUI() {
        TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        tv_title_bar_title.setText(getString(R.string.home_tab_game_center));

        webView = (WebView) findViewById(R.id.wbv_agreement);
        webView.setWebViewClient(new MyWebViewClient());

        // The error layout is clickable, so a tap on it reaches onClick and retries through
        // openNet.
        findViewById(R.id.layout_error).setOnClickListener(this);
    }

    @Override
    public void initData() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript is enabled and may open windows without a user gesture, so pages that open
        // pop-ups work inside this WebView.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        openNet();
    }


    private void openNet() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown to release its resources; it
        // must not be used after this.
        webView.destroy();
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps the default result, so the WebView itself loads each link rather than handing
            // it to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start shows the dialog; only onPageFinished or onReceivedError hides it
            // again.
            popDialog.show(GameActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setNetView(true);
            popDialog.hide();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On an error the error layout replaces the message layout, so the user can tap it to
            // retry.
            setNetView(false);
            popDialog.hide();
        }
    }

    @Override
    public void onClick(View view) {
        // Repeated taps that come too close together are dropped before any action runs.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_title_bar_cancel://返回
                goBack();
                break;
            case R.id.layout_error:
                openNet();
                break;
        }
    }

    private void goBack() {
        if (webView.canGoBack())
            webView.goBack();
        else
            iActManage.finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same history-first rule as the title-bar button, and is
        // consumed here so the default handler does not close the screen as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @Summary 设置信息和错误页面的显示与隐藏, isShowData:true显示信息，false显示错误
     */
    private void setNetView(boolean isShowData) {
        // The two layouts are always toggled as a pair, so exactly one of them is visible after
        // each call.
        if (isShowData) {
            findViewById(R.id.layout_msg).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_error).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_msg).setVisibility(View.GONE);
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
        }
    }
}
