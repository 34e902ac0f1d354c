/*
 * Shows the driver the shipper's rating of one waybill, read-only. initData reads the LateOrder
 * and shipper id from the intent extras, fills the summary text, then requests getOrderComment.
 * The success callback hands the parsed OrderComments to showComments, which rebuilds the score
 * rows from the S2V list. If the extras or the order are missing, no request is sent and the
 * screen keeps its bare layout.
 */
package com.dralenia.wlhy.vhc.module.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;
import com.dralenia.wlhy.vhc.base.ScreenCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.widget.MyRatingBar;
import com.dralenia.wlhy.vhc.engine.MappingManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.LateOrder;
import com.dralenia.wlhy.vhc.entity.OrderComments;

import java.util.HashMap;
import java.util.Map;

/**
 * 评价货主（commit_type 0，评价平台见 OrderTranCommentV2PAct）：显示传来的运单，
 * 以及 getOrderComment 给出的货主一方评价（S2V）；没有提交货主评价的接口。
 */
public class OrderTranCommentActivity extends TitleActivity {
    /**
     * One inflated goods_comment row per S2V item, rebuilt from scratch on each showComments call.
     */
    private LinearLayout goods_comment_layout;
    private TextView tv_s2v_comment;
    private LateOrder mLateOrder;
    /**
     * Read from the "shipper_id" extra, so it is 0 when the extra is absent, as Bundle.getInt
     * defaults to 0.
     */
    private int shipper_id;

    @Override
    protected String getTitleText() {
        return "评价货主";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_tran_comment;
    }

    @Override
    public void initUI() {
        super.initUI();
        goods_comment_layout = findViewById(R.id.goods_comment_layout);
        tv_s2v_comment = findViewById(R.id.tv_s2v_comment);
    }

    @Override
    public void initData() {
        Bundle extras = getIntent().getExtras();
        // Returning here leaves every field null, so no summary is drawn and no request is made.
        if (extras == null) {
            return;
        }
        // Stored under the class's simple name, "LateOrder".
        mLateOrder = (LateOrder) extras.getSerializable(LateOrder.class.getSimpleName());
        shipper_id = extras.getInt("shipper_id");
        if (mLateOrder == null) {
            return;
        }
        ((TextView) findViewById(R.id.tv_order)).setText("运单号：" + mLateOrder.getNo()
                + "\n" + getString(R.string.item_route, mLateOrder.getFromcity(), mLateOrder.getTocity())
                + "\n状态：" + getString(MappingManager.getOrderState(mLateOrder.getStatus())[0])
                + "\n提货时间：" + extras.getString("tihuo_time", ""));

        // The comment lookup needs both ids; the shipper id may be 0 if it was not passed.
        Map<String, Object> params = new HashMap<>();
        params.put("order_id", mLateOrder.getId());
        params.put("shipper_id", shipper_id);
        HttpServices.execute(this, new ScreenCallBack(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                showComments(GsonUtils.fromJson(response.getData(), OrderComments.class));
            }
        }, HttpClient.getService(ApiService.class).getOrderComment(params));
    }

    private void showComments(OrderComments comments) {
        // Clearing first keeps a repeated response from stacking a second set of rows.
        goods_comment_layout.removeAllViews();
        // A null result, a null list and an empty list all end here with the placeholder and no
        // rows.
        if (comments == null || comments.getS2V() == null || comments.getS2V().isEmpty()) {
            tv_s2v_comment.setText("货主暂未评价");
            return;
        }
        for (OrderComments.OrderComment comment : comments.getS2V()) {
            // Each row shows the item name with a colon, the score as stars, and the score
            // followed by "分"; for example, a score of 4 reads "4分".
            View row = View.inflate(this, R.layout.goods_comment, null);
            ((TextView) row.findViewById(R.id.goods_comment_txt)).setText(comment.getName() + "：");
            ((MyRatingBar) row.findViewById(R.id.goods_comment_rat)).setStar(comment.getScore());
            ((TextView) row.findViewById(R.id.goods_comment_ratetxt)).setText(comment.getScore() + "分");
            goods_comment_layout.addView(row);
        }
        // The free-text comment replaces the placeholder; when it is empty the label is cleared to
        // "".
        tv_s2v_comment.setText(TextUtils.isEmpty(comments.getS2V_COMMENT()) ? "" : comments.getS2V_COMMENT());
    }
}
