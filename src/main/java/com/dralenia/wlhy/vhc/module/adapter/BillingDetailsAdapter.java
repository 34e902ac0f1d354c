/*
 * Renders each fee line of a bill's pay details as one list row, showing the fee type name and the
 * amount. It inherits the context and data list from GenericityMuAdapter and only supplies the row
 * view.
 */
package com.dralenia.wlhy.vhc.module.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.GenericityMuAdapter;
import com.dralenia.wlhy.vhc.common.util.ViewHolder;
import com.dralenia.wlhy.vhc.entity.BillingDetailsBean;

import java.util.List;

/**
 * 账单一组费用明细：费用名称和金额。
 */
public class BillingDetailsAdapter extends GenericityMuAdapter<BillingDetailsBean.PayDetailInfo> {

    public BillingDetailsAdapter(Context context, List<BillingDetailsBean.PayDetailInfo> list) {
        super(context, list);
    }

    @Override
    public View getListItemView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list passes one in, so the layout is inflated only for
        // the first rows; ViewHolder.get then finds the two text views on either kind of row.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_billing_details, null);
        }
        TextView tv_item_name = ViewHolder.get(convertView, R.id.tv_item_name);
        TextView tv_item_amount = ViewHolder.get(convertView, R.id.tv_item_amount);
        BillingDetailsBean.PayDetailInfo info = mData.get(position);
        tv_item_name.setText(info.getTypeName());
        // The amount is inserted as the format argument of item_amount, so that string resource
        // decides any text around the number.
        tv_item_amount.setText(mContext.getString(R.string.item_amount, info.getAmount()));
        return convertView;
    }
}
