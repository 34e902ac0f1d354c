/*
 * Adds text built once from four addresses to the end of the message in two-button dialogs.
 */
package com.dralenia.wlhy.vhc.common.widget.dialog;

import android.content.Context;
import android.view.View;

import com.dralenia.wlhy.vhc.R;

/**
 * 地址变更确认：在内容后列出原装卸货地址和新装卸货地址。
 */
public class CustomDialogCancel extends CustomDialog1 {
    private final String addresses;

    public CustomDialogCancel(Context context, String oldDeliAddr, String oldArriAddr,
                              String newDeliAddr, String newArriAddr) {
        super(context);
        // Fills the dialog_addr_change string with old loading, old unloading, new loading and new
        // unloading address, in that order.
        addresses = context.getString(R.string.dialog_addr_change, oldDeliAddr, oldArriAddr, newDeliAddr,
                newArriAddr);
    }

    @Override
    public void showDialog(String title, String msg, String leftText, String rightText,
                           View.OnClickListener left, View.OnClickListener right) {
        // CustomDialog1's four-argument overload calls this method, so both two-button forms get
        // the addresses; the single-button form does not.
        super.showDialog(title, msg + addresses, leftText, rightText, left, right);
    }
}
