/*
 * Dialog that announces a waybill found on the clipboard. setShareMessage stores the order and
 * fills the message text. The right button later passes that stored order to whichever listener is
 * registered.
 */
package com.dralenia.wlhy.vhc.common.widget.dialog;

import android.content.Context;
import android.view.View;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.entity.ShareOrder;

/**
 * 显示从剪贴板识别到的分享运单，“查看详情”交给调用方处理。
 */
public class GetShareDialog extends CustomDialog {
    private ShareOrder shareOrder;
    private OnClickShareListener listener;

    public GetShareDialog(Context context) {
        super(context);
        setTitle(R.string.dialog_share_title);
        setButtonLeft(R.string.cancel);
        setButtonRight(R.string.dialog_share_detail);
        // shareOrder and listener are read when the button is clicked, not when the dialog is
        // built. setShareMessage and setOnClickDetailListener can therefore be called any time
        // before the tap.
        setBtnClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickShare(shareOrder);
                }
            }
        });
    }

    public void setShareMessage(ShareOrder order) {
        shareOrder = order;
        // order must not be null, because its id is formatted into the message.
        setMessage(getContext().getString(R.string.dialog_share_msg, order.getId()));
    }

    public void setOnClickDetailListener(OnClickShareListener l) {
        listener = l;
    }

    public interface OnClickShareListener {
        void onClickShare(ShareOrder shareMessage);
    }
}
