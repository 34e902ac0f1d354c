/*
 * Builds rows for recommended orders: each row shows only the order number and, when tapped, opens
 * OrderActivity with the order id in the orderid extra. The constructor's type argument is
 * accepted but not stored, so every list kind behaves the same.
 */
package com.dralenia.wlhy.vhc.module.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.GenericityMuAdapter;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.ViewHolder;
import com.dralenia.wlhy.vhc.entity.PushOrder;
import com.dralenia.wlhy.vhc.module.order.OrderActivity;

import java.util.List;

/**
 * 推荐运单列表，点一行打开运单详情（来源默认为推荐）。
 */
public class OrderListAdapter extends GenericityMuAdapter<PushOrder> {

    /** @param type 列表种类，待接运单为 0；各种类的行显示和打开方式相同 */
    public OrderListAdapter(Context context, List<PushOrder> list, int type) {
        super(context, list);
    }

    @Override
    public View getListItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_order_list, null);
        }
        TextView tv_item_no = ViewHolder.get(convertView, R.id.tv_item_no);
        final PushOrder order = mData.get(position);
        tv_item_no.setText(order.getNo());
        // The listener is set again on every bind, because a recycled row must open the order now
        // at this position rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that ClickUtils.isFastClick reports as too fast is ignored and opens
                // nothing.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(mContext, OrderActivity.class);
                intent.putExtra("orderid", order.getId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
