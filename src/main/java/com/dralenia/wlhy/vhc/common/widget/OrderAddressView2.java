/*
 * Fills an inflated address layout. The two address setters rebuild the loading and unloading
 * containers with one TextView per address, each starting with its own prefix. The time setters
 * write labeled text and keep the raw time for the getters. Mileage is shown with its label and
 * unit only when a value is given.
 */
package com.dralenia.wlhy.vhc.common.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;

import java.util.List;

/**
 * Multi-stop address block: loading time and addresses, unloading time and addresses, mileage.
 * The time getters return "" until a time is set.
 */
public class OrderAddressView2 extends LinearLayout {

    private final TextView tv_start_time;
    private final TextView tv_end_time;
    private final TextView tv_mileage;
    private final LinearLayout ll_start;
    private final LinearLayout ll_end;
    /**
     * Raw times without labels; the getters return these.
     */
    private String startTime = "";
    private String endTime = "";

    public OrderAddressView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.widget_order_address, this);
        tv_start_time = (TextView) findViewById(R.id.widget_tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.widget_tv_end_time);
        tv_mileage = (TextView) findViewById(R.id.widget_tv_mileage);
        ll_start = (LinearLayout) findViewById(R.id.widget_ll_start);
        ll_end = (LinearLayout) findViewById(R.id.widget_ll_end);
    }

    public void setStartAddress(List<String> addresses) {
        showAddresses(ll_start, "装：", addresses);
    }

    public void setEndAddress(List<String> addresses) {
        showAddresses(ll_end, "卸：", addresses);
    }

    public void setStartTime(String time) {
        // Null is stored as "", so the label still shows with an empty time.
        startTime = time == null ? "" : time;
        tv_start_time.setText("提货时间：" + startTime);
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String time) {
        endTime = time == null ? "" : time;
        tv_end_time.setText("到货时间：" + endTime);
    }

    public String getEndTime() {
        return endTime;
    }

    public void setMileage(String km) {
        // Null or empty hides the whole line; e.g. "120" shows the label, 120 and the unit.
        tv_mileage.setText(TextUtils.isEmpty(km) ? "" : "里程：" + km + "公里");
    }

    private void showAddresses(LinearLayout container, String prefix, List<String> addresses) {
        // Clears earlier lines so a repeated call replaces them instead of adding more; addresses
        // must not be null, and an empty list leaves the container empty.
        container.removeAllViews();
        for (String address : addresses) {
            TextView tv = new TextView(getContext());
            tv.setText(prefix + address);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.black_333333));
            // Padding values are in pixels, not dp.
            tv.setPadding(0, 4, 0, 4);
            container.addView(tv);
        }
    }
}
