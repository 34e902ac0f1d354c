/*
 * Selection row: the constructor inflates the row and reads the caption, setData and setTitle
 * supply the choices, and a click builds a list dialog from the current data. Picking an entry
 * stores its id for getValueId and shows its label in the value text.
 */
package com.dralenia.wlhy.vhc.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Field that opens a single-choice list. Each data entry is a one-pair map {id: label}; the
 * caption comes from android:text in the layout, the dialog title from setTitle.
 */
public class ButtonDialog extends LinearLayout implements View.OnClickListener {

    /**
     * Shows the label of the chosen entry; until a pick, it holds whatever the layout gives it.
     */
    private final TextView tv_value;
    private String title;
    private List<HashMap<String, String>> data;
    /**
     * Set only by a pick in the dialog; setData does not clear it.
     */
    private String valueId;

    public ButtonDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.widget_select_row, this);
        tv_value = (TextView) findViewById(R.id.widget_tv_value);
        // Only android:text is read. recycle returns the TypedArray to its pool, so it must not be
        // used after that.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.widget_tv_caption)).setText(a.getText(0));
        a.recycle();
        setOnClickListener(this);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(List<HashMap<String, String>> data) {
        this.data = data;
    }

    /** Id of the chosen entry, null while nothing is chosen. */
    public String getValueId() {
        return valueId;
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until non-empty data has been set.
        if (data == null || data.isEmpty()) {
            return;
        }
        // The arrays are built on each click and captured by the listener, so a setData while the
        // dialog is open does not change what a pick returns.
        final String[] ids = new String[data.size()];
        final String[] labels = new String[data.size()];
        for (int i = 0; i < ids.length; i++) {
            // Only one pair per map is read. An empty map throws NoSuchElementException, and when
            // a map has several pairs, the one used depends on HashMap order.
            Map.Entry<String, String> entry = data.get(i).entrySet().iterator().next();
            ids[i] = entry.getKey();
            labels[i] = entry.getValue();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        valueId = ids[which];
                        tv_value.setText(labels[which]);
                    }
                }).show();
    }
}
