/*
 * One screen serves several modes, chosen from the launching extras. It is either a read-only view
 * of one stored suggestion, or a compose form titled as a dangerous-goods report, a waybill
 * complaint, a message about a waybill, or a plain suggestion. initData picks the title and shows
 * the waybill line when an order id is present. For a stored suggestion it also hides the form and
 * fetches that record. submit checks the text and posts it with the vehicle id and the optional
 * order id and report type, then closes the page on success.
 */
package com.dralenia.wlhy.vhc.module.suggest;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.base.ScreenCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.SuggestInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 咨询建议 / 发送消息 / 举报危险品 / 投诉运单。有 suggest_id 时用 listSuggest 查出那一条并显示；
 * 没有时填写内容，用 saveSuggest 连同所带的运单和举报类型提交
 */
public class FeedBackActivity extends BaseActivity {
    /**
     * Waybill id from the extras; null means the feedback is not tied to any order.
     */
    private String orderid;
    /**
     * Holds -1 when no report type was passed; any other value is sent as the type field.
     */
    private int reportType;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feed_back);
    }

    @Override
    public void initUI() {
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.btn_feedback_submit).setOnClickListener(this);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // With an empty bundle every lookup below falls back to its default, which gives the
            // plain suggestion compose mode.
            bundle = new Bundle();
        }
        orderid = bundle.getString("orderid");
        reportType = bundle.getInt("report_type", -1);// 0-举报危险品；1-投诉运单
        // Defaults to 0, which means compose mode rather than viewing a stored record.
        int suggestId = bundle.getInt("suggest_id");
        String title;
        // The report type is checked before the order id, so a complaint about a waybill is titled
        // 运单投诉 even though orderid is set.
        if (reportType == 0) {
            title = "危险品举报";
        } else if (reportType == 1) {
            title = "运单投诉";
        } else if (orderid != null) {
            title = "发送消息";
        } else {
            title = getString(R.string.consult_suggest);
        }
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(title);
        if (orderid != null) {
            TextView tv_feedback_order = (TextView) findViewById(R.id.tv_feedback_order);
            tv_feedback_order.setText("运单：" + orderid);
            tv_feedback_order.setVisibility(View.VISIBLE);
        }
        if (suggestId != 0) {
            // In viewing mode the input area is hidden before the fetch starts.
            findViewById(R.id.ll_feedback_write).setVisibility(View.GONE);
            getSuggest(suggestId);
        }
    }

    private void submit() {
        // The text is trimmed, so input made only of spaces counts as empty and is rejected.
        String content = ((EditText) findViewById(R.id.et_feedback_content)).getText().toString().trim();
        if (content.isEmpty()) {
            showToastShort("请输入内容");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("content", content);
        params.put("vhcId", myuser.getUserInfo().getVhcId());
        params.put("mode", 1);// 与 ListSuggestActivity 的查询条件 mode__eq 相同
        if (orderid != null) {
            params.put("orderId", orderid);
        }
        // For plain suggestions and messages the type field is left out entirely rather than sent
        // as -1.
        if (reportType != -1) {
            params.put("type", reportType);
        }
        HttpServices.execute(this, new ScreenCallBack(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                showToastShort("提交成功");
                // The page closes only on success, so after a failed request the typed text is
                // still there.
                iActManage.finishActivity(FeedBackActivity.this);
            }
        }, HttpClient.getService(ApiService.class).saveSuggest(params));
    }

    private void getSuggest(int suggestId) {
        // 与 ListSuggestActivity 相同的查询格式：{"q":{"id__eq":…}}
        Map<String, Object> q = new HashMap<String, Object>();
        Map<String, Object> id_eq = new HashMap<String, Object>();
        id_eq.put("id__eq", suggestId);
        q.put("q", id_eq);
        Map<String, Object> params = new HashMap<String, Object>();
        // The query map goes out as one JSON string under the key q, not as nested form fields.
        params.put("q", GsonUtils.toJson(q));
        HttpServices.execute(this, new ScreenCallBack(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                List<SuggestInfo> arrays = response.getObjList(SuggestInfo.class);
                // On a null or empty list only a toast appears and the detail block is never made
                // visible. Otherwise only the first match is shown.
                if (arrays == null || arrays.size() == 0) {
                    showToastShort("暂无数据");
                    return;
                }
                SuggestInfo data = arrays.get(0);
                ((TextView) findViewById(R.id.tv_createTime)).setText(data.getCreate_time());
                ((TextView) findViewById(R.id.tv_user)).setText(data.getUser());
                ((TextView) findViewById(R.id.tv_content)).setText(data.getContent());
                ((TextView) findViewById(R.id.tv_status)).setText(data.getStatus());
                findViewById(R.id.ll_feedback_suggest).setVisibility(View.VISIBLE);
            }
        }, HttpClient.getService(ApiService.class).listSuggest(params));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        } else if (v.getId() == R.id.btn_feedback_submit) {
            submit();
        }
    }
}
