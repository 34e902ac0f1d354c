/*
 * Fills the adapter inherited from ListDialog with one line per OrderAddressDialog. A tap
 * dismisses the dialog and passes the matching OrderAddress and type name to the listener.
 */
package com.dralenia.wlhy.vhc.common.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dralenia.wlhy.vhc.entity.OrderAddress;
import com.dralenia.wlhy.vhc.entity.OrderAddressDialog;

import java.util.List;

/**
 * 联系人列表：每行是地点名称、联系人和电话；点选后关闭并回调。
 */
public class CustomListDialog extends ListDialog {
    /**
     * Kept so a tapped position maps back to its item, since adapter rows are added in the same
     * order.
     */
    private final List<OrderAddressDialog> items;
    private OnListItemClickListener listener;

    public CustomListDialog(Context context, String title, List<OrderAddressDialog> items) {
        super(context, title);
        this.items = items;
        for (OrderAddressDialog item : items) {
            OrderAddress address = item.getOrderAddress();
            // Each line is the type name, two spaces, the linkman, a space and the tel.
            adapter.add(item.getTypeName() + "  " + address.getLinkman() + " " + address.getTel());
        }
    }

    public void setOnListItemClickListener(OnListItemClickListener l) {
        listener = l;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // Without a listener, a tap only closes the dialog.
        if (listener != null) {
            OrderAddressDialog item = items.get(position);
            listener.listItemClickListener(item.getOrderAddress(), item.getTypeName());
        }
    }

    public interface OnListItemClickListener {
        /**
         * linkType receives the item's type name.
         */
        void listItemClickListener(OrderAddress address, String linkType);
    }
}
