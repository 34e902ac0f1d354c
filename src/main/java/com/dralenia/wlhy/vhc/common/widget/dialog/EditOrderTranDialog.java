/*
 * Two-button prompt for adjusting a waybill: the left button leads to modifying the order and the
 * right to handling an address change. show(first, second) attaches both actions and then displays
 * the dialog.
 */
package com.dralenia.wlhy.vhc.common.widget.dialog;

import android.content.Context;
import android.view.View;

import com.dralenia.wlhy.vhc.R;

/**
 * 运单调整：修改运单，或处理地址变更。
 */
public class EditOrderTranDialog extends CustomDialog {

    public EditOrderTranDialog(Context context) {
        super(context);
        setTMessage(context.getString(R.string.dialog_edit_order_title),
                context.getString(R.string.dialog_edit_order_msg));
        setButtonLeft(R.string.dialog_edit_order_modify);
        setButtonRight(R.string.dialog_edit_order_addr);
    }

    /**
     * Listeners are set before show(), so both buttons act from the first display.
     */
    public void show(View.OnClickListener first, View.OnClickListener second) {
        setBtnClickListener(first, second);
        show();
    }
}
