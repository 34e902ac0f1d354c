/*
 * Shows the result of an account-opening submission and picks the next step from the "showType"
 * extra. A value of 1 hides the resubmit button and the suggestion text. A value of 2 sends the
 * car number to ClientAPI.accountUP and leaves resubmitting possible, and any other value hides
 * the resubmit button. initUI must run before initData, because getBundle uses the buttons and
 * text views that initUI looks up. The finish button logs in with the mobile number and password
 * held in kvUser, stores the returned token and user, clears the activity stack, opens
 * HomeActivity and broadcasts a registSuccess intent.
 */
package com.dralenia.wlhy.vhc.module.person;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.HomeActivity;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.http.ClientAPIAbstract;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.TelephonyUtils;
import com.dralenia.wlhy.vhc.constant.Constant;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * 开户结果展示页
 */
public class RegistSubmitActivity extends BaseActivity {

    private ImageView bn_back;// 返回
    private Button btn_next,btn_finish;

    private TextView tv_submit_title, tv_submit_state, tv_submit_time,
            tv_submit_suggest;// 提交结果文本

    /**
     * Read from the intent extras in getBundle; it stays 0 when there are no extras or no
     * "showType" key.
     */
    private int showType = 0;// 0默认  1提交成功，2提交失败

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_registr_submit);
    }

    @Override
    public void initUI() {
        bn_back = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_finish =  (Button) findViewById(R.id.btn_finish);

        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.register_submit_title));

        tv_submit_title = (TextView) findViewById(R.id.tv_submit_title);
        tv_submit_state = (TextView) findViewById(R.id.tv_submit_state);
        tv_submit_time = (TextView) findViewById(R.id.tv_submit_time);
        tv_submit_suggest = (TextView) findViewById(R.id.tv_submit_suggest);

        // Only the characters from index 7 to the end are coloured, so each string passed here
        // must be at least 7 characters long, or setSpan throws.
        setTextColor(tv_submit_state, getString(R.string.register_submit_state),getResources().getColor(R.color.blue_normal),7);
        setTextColor(tv_submit_time, getString(R.string.register_submit_time),getResources().getColor(R.color.blue_normal),7);
        tv_submit_suggest.setText(getString(R.string.register_submit_suggest));

        btn_next.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        bn_back.setOnClickListener(this);
    }

    @Override
    public void initData() {
        getBundle();
        setKeFuText();
    }


    /**
     * 设置客服电话
     */
    private void setKeFuText() {
        // 设置客服电话
        TextView tv = (TextView) findViewById(R.id.tv_kefu_phone);
        // The label is whatever text the layout already holds; the phone number is appended, and
        // both spans below cover only the phone part, from label.length() to the end. For example,
        // a 5-character label with an 8-character number gives spans over 5..13.
        String label = tv.getText().toString();
        String phone = Constant.SERVICE_PHONE;
        SpannableString ss = new SpannableString(label
                + phone);
        ss.setSpan(new StyleSpan(Typeface.BOLD), label.length(), ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 加粗
        // URLSpan:
        // 若不为空，启动匹配的电话号码
        ss.setSpan(new URLSpan(Constant.SERVICE_PHONE),
                label.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(ss);
        // Without LinkMovementMethod the URLSpan is drawn but tapping it does nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // 打电话事件
        ImageView imageView = (ImageView) findViewById(R.id.image_view_call);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops rapid repeat taps so the dialer is not opened twice.
                if (ClickUtils.isFastClick())
                    return;
                TelephonyUtils.CallSysDial(RegistSubmitActivity.this,
                        Constant.SERVICE_PHONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick())
            return;
        switch (view.getId()) {
            case R.id.btn_next:// 重新提交
                Bundle bundle = new Bundle();
                bundle.putString("mobile", kvUser.getMobile());
                // Assumes the intent carries extras with "carNo"; the car number is passed back so
                // the next screen can resubmit for the same vehicle.
                bundle.putString("carNo", getIntent().getExtras().getString("carNo"));
                startActivity(RegistCarCardActivity.class, bundle);
                break;
            case R.id.btn_finish:// 登录按钮
               login();
                break;
            case R.id.iv_title_bar_cancel:// 返回
                // The token is blanked before the stack is cleared, so needLogin starts from a
                // logged-out state.
                ClientAPI.setCurrentToken(this, "");// 将token置空
                iActManage.finishAll();
                needLogin();
                break;
        }
    }

    /**
     * 获取上个页面传递过来的值
     */
    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            showType = bundle.getInt("showType", 0);
        }
        if (showType == 1) {
            // 成功则可登录
            btn_next.setVisibility(View.GONE);
            // The suggestion is hidden, but its text is still swapped, so showing the view later
            // would display the new text.
            tv_submit_suggest.setVisibility(View.GONE);
            tv_submit_suggest.setText(getString(R.string.register_submit_suggest_left));
        } else if (showType == 2) {
            // 失败则可重新开户
            Map<String,Object> param = new HashMap<>();
            // Here bundle cannot be null: showType only becomes 2 when it is read from a non-null
            // bundle.
            param.put("carNo",bundle.getString("carNo"));
            ClientAPI.accountUP(this,param,new ConnectServer());
        } else {
            // 正常显示
            btn_next.setVisibility(View.GONE);
        }
    }


    /**
     * 设置tv的字体颜色 索引从0开始
     *
     * @param tv
     * @param content
     * @param color
     * @param index
     */
    private void setTextColor(TextView tv, String content, int color, int index) {

        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // SPAN_EXCLUSIVE_INCLUSIVE means text later appended at the end would also take the
        // colour.
        style.setSpan(new ForegroundColorSpan(color), index, content.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(style);

    }


    private void login(){
        final String mobile = kvUser.getMobile();
        final String passWord = kvUser.getPassword();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("loginName", kvUser.getMobile());
        data.put("password", passWord);
        // Fixed values sent with every login from this screen, alongside the stored credentials.
        data.put("productKey", "app-wlhy-vhc");
        data.put("usemd5Pwd", 1);
        HttpServices.execute(this, new CommCallBack<Response<Map<String, Object>>>() {

            @Override
            public void onCompleted() {
                popDialog.hide();
            }

            @Override
            public void onStart() {
                popDialog.show(RegistSubmitActivity.this);
            }

            @Override
            public void onNext(Response<Map<String, Object>> result) {
                // The token comes from the SHARETOKEN response header and is stored only when the
                // body reports success.
                String shareToken = result.headers().get("SHARETOKEN");
                BaseResponse response = new BaseResponse(result.body());
                if (response.success) {
                    ClientAPI.setCurrentToken(RegistSubmitActivity.this, shareToken);
                    UserInfo userInfo = new UserInfo();
                    // A "vhc" object, when present, is parsed as the full UserInfo. Otherwise only
                    // the id from "user" is set, cast from Double because numbers in the parsed
                    // map arrive as Double; for example, 42.0 becomes 42.
                    if (result.body().get("vhc")!=null){
                        userInfo = GsonUtils.fromJson(result.body().get("vhc").toString(),UserInfo.class);
                    }else {
                        userInfo.setUserId(((Double) ((Map) result.body().get("user")).get("id")).intValue());
                    }
                    kvUser.setVhcId(userInfo.getVhcId());// 无车辆的用户为 0，不沿用上一个用户的车辆
                    // The password saved locally is the one returned in the "user" map, not the
                    // one read from kvUser, and the display name is set to the mobile number.
                    String password = ((Map) result.body().get("user")).get("password").toString();
                    userInfo.setName(mobile);
                    userInfo.setPassword(password);
                    MyUserManager.getInstance(RegistSubmitActivity.this).setLoginUserInfo(userInfo);
                    // The old screens are cleared before HomeActivity starts, so back navigation
                    // cannot return to the registration flow.
                    iActManage.finishAll();
                    startActivity(HomeActivity.class);
                    shanYanDestory();
                    sendBroadcast(new Intent("com.dralenia.wlhy.vhc.receiver.registSuccess"));
                } else {
                    showToastLong(response.msg);
                }
            }
        }, HttpClient.getService(ApiService.class).login(data));
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After going home, the key is still passed to super, which by default finishes this
        // activity too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            iActManage.finishAll();
            startActivity(HomeActivity.class);
            shanYanDestory();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the accountUP call made for a failed submission; onFinish does nothing, so onSuccess
     * and onFailure each hide the progress dialog themselves.
     */
    private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {

        @Override
        public void onStart() {
            popDialog.show(RegistSubmitActivity.this);
        }

        @Override
        public void onSuccess(String body) {
            popDialog.hide();
        }

        @Override
        public void onFailure(int statusCode, String content) {
            // The status code is appended in parentheses to the server message; for example,
            // content "error" with status 500 shows "error(500)".
            showTiShiDialog(getString(R.string.register_dlg_tishi_title_miss), content
                    + "(" + statusCode + ")");
            popDialog.hide();
        }

        @Override
        public void onFinish() {

        }

    }


}
