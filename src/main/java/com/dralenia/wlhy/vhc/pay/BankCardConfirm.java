/*
 * Lets the user check and edit a recognised bank card number. The incoming data bundle fills the
 * bank name, card type and number. The confirm button writes the edited number back into that same
 * bundle and returns it to the caller.
 */
package com.dralenia.wlhy.vhc.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.TitleActivity;

/**
 * 确认识别出的银行卡号。确认后以 RESULT_CANCELED 返回 data（Bundle，card_no），ECardActivity 按此读取
 */
public class BankCardConfirm extends TitleActivity {
    private EditText et_card_no;
    /**
     * The bundle received from the caller. It is sent back whole, so keys other than card_no
     * return unchanged.
     */
    private Bundle data;

    @Override
    protected void onContentClick(View v) {
        switch (v.getId()) {
            case R.id.btn_card_confirm:
                // Stored exactly as typed, with no trimming or format check.
                data.putString("card_no", et_card_no.getText().toString());
                Intent result = new Intent();
                result.putExtra("data", data);
                setResult(RESULT_CANCELED, result);
                iActManage.finishActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bank_card_confirm;
    }

    @Override
    protected String getTitleText() {
        return "确认卡号";
    }

    @Override
    public void initUI() {
        super.initUI();
        findViewById(R.id.btn_card_confirm).setOnClickListener(this);
        et_card_no = (EditText) findViewById(R.id.et_card_no);
    }

    @Override
    public void initData() {
        data = getIntent().getBundleExtra("data");
        if (data == null) {
            // With no incoming bundle, the name label shows only the two separating spaces and the
            // number field is left empty.
            data = new Bundle();
        }
        ((TextView) findViewById(R.id.tv_card_name)).setText(data.getString("card_name", "") + "  " + data.getString("card_type", ""));
        et_card_no.setText(data.getString("card_no"));
    }
}
