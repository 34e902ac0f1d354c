/*
 * Shows the push records for one id passed in the "id" extra. initData creates the list adapter
 * over a shared list and loads once. getData asks the server for that id, refills the list in
 * place and switches between the list and an empty view; tapping the empty view runs the load
 * again. A non-positive id only shows a toast, and nothing is loaded.
 */
package com.dralenia.wlhy.vhc.module.carordriver;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.http.ClientAPIAbstract;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.PushOrderEntity;
import com.dralenia.wlhy.vhc.module.adapter.PushOrderAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//推送列表
public class PushListAct extends BaseActivity {
    private ImageView tv_title_bar_cancel;
    private TextView tv_title_bar_title;
    private RelativeLayout list_enpty;
    private ListView list;
    private List<PushOrderEntity> data;
    private PushOrderAdapter adapter;
    /**
     * Record id from the launching intent, kept so a tap on the empty view can reload the same
     * records.
     */
    private int id;


    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.list_enpty:
                getData(id);
                break;
            default:
                break;
        }

    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.push_list);
    }

    @Override
    public void initUI() {
        list_enpty = (RelativeLayout) findViewById(R.id.list_enpty);
        tv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText("推送记录");
        tv_title_bar_cancel.setOnClickListener(this);
        list = (ListView) findViewById(R.id.list);
        list_enpty.setOnClickListener(this);

    }

    @Override
    public void initData() {
        id = getIntent().getExtras().getInt("id");
        // Returns before the list and adapter are created, so no request is made for such an id.
        if (id <= 0) {
            showToastShort("暂无推送订单");
            return;
        }
        data = new ArrayList<>();
        adapter = new PushOrderAdapter(this, data);
        list.setAdapter(adapter);
        getData(id);

    }

    //获取数据
    private void getData(int id) {
        // The method name travels in the parameter map; a LinkedHashMap keeps it first, ahead of
        // the id.
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("methodIdentifier", "vhcDemandService.getPushOrderById");
        param.put("id", id);
        // 请求服务器
        ClientAPI.requestAPIServer(this, param, new ClientAPIAbstract.MyHttpRequestCallback() {
            @Override
            public void onStart() {
                popDialog.show(PushListAct.this);
            }

            @Override
            public void onSuccess(String successMsg) {
                BaseResponse br = new BaseResponse(successMsg);
                if (br.success) {
                    List<PushOrderEntity> orders = br.getObjList(PushOrderEntity.class);
                    if (orders != null && orders.size() > 0) {
                        // The adapter holds this same list, so its contents are replaced in place
                        // and then announced with notifyDataSetChanged.
                        data.clear();
                        for (PushOrderEntity order : orders) {
                            data.add(order);
                        }
                        setEnptyVisable(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        setEnptyVisable(true);
                        showToastShort("暂无推送记录");
                    }
                } else {
                    setEnptyVisable(true);
                    showToastShort(br.msg);
                }
            }

            @Override
            public void onFailure(int state, String errorMsg) {
                setEnptyVisable(true);
                showToastShort(errorMsg);
            }

            @Override
            public void onFinish() {
                popDialog.hide();
            }
        });
    }

    /**
     * Keeps exactly one of the empty view and the list visible.
     */
    public void setEnptyVisable(boolean showEmpty) {
        if (showEmpty) {
            findViewById(R.id.list_enpty).setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            findViewById(R.id.list_enpty).setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }


    }
}
