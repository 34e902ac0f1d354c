/*
 * A preset one-button CustomDialog whose title, message and button label come from string
 * resources.
 */
package com.dralenia.wlhy.vhc.common.widget.dialog;

import android.content.Context;
import android.view.View;

import com.dralenia.wlhy.vhc.R;

/**
 * 绑定银行卡的说明。
 */
public class BankDialog extends CustomDialog {

    public BankDialog(Context context) {
        super(context);
        setTMessage(context.getString(R.string.dialog_bank_title), context.getString(R.string.dialog_bank_msg));
        setButtonCenter(context.getString(R.string.dialog_bank_ok));
    }

    public void show(View.OnClickListener l) {
        // Attaches the listener to the single center button, then shows the dialog.
        setBtnClickListener(l);
        show();
    }
}
