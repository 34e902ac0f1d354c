/*
 * Builds rows for lists of in-transit, finished or failed orders: each row shows the order number,
 * a from–to city route and a status text. The failed flag is fixed at construction and chooses how
 * the status number is turned into text. Rows set no click listener, so taps go to the list's own
 * item listener.
 */
package com.dralenia.wlhy.vhc.module.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.GenericityMuAdapter;
import com.dralenia.wlhy.vhc.common.util.ViewHolder;
import com.dralenia.wlhy.vhc.engine.MappingManager;
import com.dralenia.wlhy.vhc.entity.LateOrder;

import java.util.List;

/**
 * 运输中、完成、失败运单列表；点击由列表的 OnItemClickListener 处理。
 */
public class LateOrderListAdapter extends GenericityMuAdapter<LateOrder> {
    /** 失败单：行显示已取消（状态小于 0）或已由他人承运 */
    private final boolean failed;

    /**
     * The two-argument form builds a normal list, not a failed-order one.
     */
    public LateOrderListAdapter(Context context, List<LateOrder> list) {
        this(context, list, false);
    }

    public LateOrderListAdapter(Context context, List<LateOrder> list, boolean failed) {
        super(context, list);
        this.failed = failed;
    }

    @Override
    public View getListItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_late_order_list, null);
        }
        TextView tv_item_no = ViewHolder.get(convertView, R.id.tv_item_no);
        TextView tv_item_route = ViewHolder.get(convertView, R.id.tv_item_route);
        TextView tv_item_status = ViewHolder.get(convertView, R.id.tv_item_status);
        LateOrder order = mData.get(position);
        tv_item_no.setText(order.getNo());
        tv_item_route.setText(mContext.getString(R.string.item_route, order.getFromcity(), order.getTocity()));
        // In a failed list a negative status reads as cancelled, and any status of zero or more
        // reads as taken by another carrier; for example -1 gives order_state_cancel and 3 gives
        // order_state_ok_other.
        if (failed) {
            tv_item_status.setText(order.getStatus() < 0 ? R.string.order_state_cancel : R.string.order_state_ok_other);
        } else {
            // Otherwise the text is the first element of the array that MappingManager returns for
            // the status.
            tv_item_status.setText(MappingManager.getOrderState(order.getStatus())[0]);
        }
        return convertView;
    }
}
