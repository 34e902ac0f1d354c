/*
 * Shows an agreement in a WebView and, for the privacy policy, makes the user wait before
 * agreeing. initData reads the extras, and openNet chooses the source. With a protocol_type, it
 * requests the document from previewPrc and loads the returned HTML. Without one, a non-zero
 * protocol_id loads a download address with a token header, and otherwise protocol_url is loaded
 * under a file-storage path. MyWebViewClient shows and hides the loading dialog and switches
 * between the message and error layouts. For the privacy policy it also starts a 10-second
 * countdown on the agree button, which returns RESULT_OK.
 */
package com.dralenia.wlhy.vhc.module.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.Wl01AppContext;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.DeviceUtils;
import com.dralenia.wlhy.vhc.common.util.TimerUtil;
import com.dralenia.wlhy.vhc.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务协议
 */
public class ProtocolActivity extends BaseActivity {

    private WebView webView;
    private TextView tv_title_bar_title;// 标题
    private MyTimerUtil timer;
    /**
     * Bundle.getInt gives 0 when the extra is absent, and openNet treats 0 as no id.
     */
    private int protocol_id;
    private String protocol_url;
    private String protocol_type;
    private String orderId;

    private Button bt_waiting_read;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_agreement);
    }

    @Override
    public void initUI() {
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        tv_title_bar_title.setText("服务协议");
        bt_waiting_read = (Button) findViewById(R.id.bt_waiting_read);
        bt_waiting_read.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.wbv_agreement);
        webView.setWebViewClient(new MyWebViewClient());
        findViewById(R.id.layout_error).setOnClickListener(this);

        // Enables JavaScript, DOM storage and file access, and sets up zoom and wide-viewport
        // fitting for the agreement pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus();
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("orderid");
            protocol_type = bundle.getString("protocol_type");
            protocol_url = bundle.getString("protocol_url");
            protocol_id = bundle.getInt("protocol_id");
        }
        // The privacy policy type replaces the default title.
        if ("app_privacy_policy".equals(protocol_type)) {
            tv_title_bar_title.setText("隐私协议");
        }
        openNet();
    }

    private void openNet() {
        int net = DeviceUtils.checkNetworkConnection(this);
        // With no connection, the error layout is shown and no load is attempted; tapping that
        // layout retries.
        if (net == 0) {
            setNetView(false);
            popDialog.hide();
            showToastLong(getString(R.string.net_timeout_error));
        } else {
            // protocol_type takes precedence over protocol_id, which takes precedence over
            // protocol_url.
            if (protocol_type != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("contTypes", protocol_type);
                // Only the transport contract type adds the order and vehicle ids to the request.
                if ("trans_contract_vhc".equals(protocol_type)) {
                    map.put("orderId", orderId);
                    map.put("vhcId", myuser.getUserInfo().getVhcId());
                }
                HttpServices.execute(this, new RequestCallBack()
                        , HttpClient.getService(ApiService.class).previewPrc(map));
            } else if (protocol_id != 0) {
                String prcUrl = "https://www.service-host.example/wlhyapi/prc/get?prcId=";
                Map<String, String> header = new HashMap<>();
                // The current token is sent in the SHARETOKEN header, and download=true follows
                // the id: for example, id 15 ends the query with 15&download=true.
                header.put("X-Requested-With", "application/json");
                header.put("SHARETOKEN", ClientAPI.getCurrentToken(Wl01AppContext.getContext()));
                webView.loadUrl(prcUrl + protocol_id + "&download=true", header);
            } else {
                // protocol_url is appended to the file-storage path as it is.
                webView.loadUrl("https://www.service-host.example/filestorage/" + protocol_url);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.bt_waiting_read:
                // Only this button sets RESULT_OK; closing from the title bar finishes without a
                // result.
                setResult(RESULT_OK);
                iActManage.finishActivity(this);
                break;
            case R.id.layout_error:
                openNet();
                break;
            default:
                break;
        }
    }

    private void setNetView(boolean isNet) {
        if (isNet) {
            findViewById(R.id.layout_msg).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_error).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_msg).setVisibility(View.GONE);
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
        }
    }


    @SuppressWarnings("deprecation")
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start shows the loading dialog, which onPageFinished or onReceivedError
            // hides.
            popDialog.show(ProtocolActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Any finished load shows the message layout and hides the error layout.
            setNetView(true);
            popDialog.hide();
            if ("app_privacy_policy".equals(protocol_type)) {
                // 10 000 ms with 1 000 ms ticks. The button becomes visible, and onTick keeps it
                // disabled until onFinish enables it.
                timer = new MyTimerUtil(10000, 1000);
                timer.start();
                bt_waiting_read.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A failed load shows the error layout, and tapping it calls openNet again.
            setNetView(false);
            popDialog.hide();
        }
    }

    class RequestCallBack implements CommCallBack<Map<String, Object>> {

        @Override
        public void onStart() {
            // The waiting dialog covers the previewPrc request, and onCompleted hides it.
            popDialog.show(ProtocolActivity.this, 1, getString(R.string.waiting_up));
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> value) {
            // On success, data is parsed as a JSON array, and the content field of its first
            // element is loaded as HTML with no base URL. A response without success loads
            // nothing.
            BaseResponse response = new BaseResponse(value);
            if (response.success) {
                try {
                    JSONArray jsonArray = new JSONArray(response.data);
                    // An empty array makes get(0) throw JSONException, which is caught below; the
                    // WebView is then left unchanged.
                    JSONObject first = new JSONObject(jsonArray.get(0).toString());
                    String content = first.getString("content");
                    webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 倒计时器
     */
    private class MyTimerUtil extends TimerUtil {

        public MyTimerUtil(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * 间隔回调
         */
        @Override
        public void onTick(long millisUntilFinished) {
            bt_waiting_read.setEnabled(false);
            // Replaces {count} with whole seconds left, for example 7 for 7 400 ms.
            bt_waiting_read.setText(getString(R.string.register_waiting_time).replace("{count}", (millisUntilFinished / 1000) + ""));
        }

        /**
         * 结束回调
         */
        @Override
        public void onFinish() {
            // After the wait, the button is relabelled to agree and enabled, so a tap can return
            // RESULT_OK.
            bt_waiting_read.setText("同意");
            bt_waiting_read.setEnabled(true);
        }
    }
}
