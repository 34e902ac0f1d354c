/*
 * Builds rows for the push record list. Each row shows the order number, the route made from the
 * item_route string with the from and to cities, and the record's creation time. It only supplies
 * row views over the data held by GenericityMuAdapter.
 */
package com.dralenia.wlhy.vhc.module.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.GenericityMuAdapter;
import com.dralenia.wlhy.vhc.common.util.ViewHolder;
import com.dralenia.wlhy.vhc.entity.PushOrderEntity;

import java.util.List;

/**
 * 推送记录列表。
 */
public class PushOrderAdapter extends GenericityMuAdapter<PushOrderEntity> {

    public PushOrderAdapter(Context context, List<PushOrderEntity> list) {
        super(context, list);
    }

    @Override
    public View getListItemView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated only when no recycled view is passed in; otherwise the three
        // text views of the reused row are overwritten.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_push_order, null);
        }
        TextView tv_item_no = ViewHolder.get(convertView, R.id.tv_item_no);
        TextView tv_item_route = ViewHolder.get(convertView, R.id.tv_item_route);
        TextView tv_item_time = ViewHolder.get(convertView, R.id.tv_item_time);
        PushOrderEntity order = mData.get(position);
        tv_item_no.setText(order.getNo());
        tv_item_route.setText(mContext.getString(R.string.item_route, order.getFromcity(), order.getTocity()));
        // The creation time is shown as the raw text from the entity, with no formatting.
        tv_item_time.setText(order.getCreateTime());
        return convertView;
    }
}
