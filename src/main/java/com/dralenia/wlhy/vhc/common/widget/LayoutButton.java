/*
 * Shows a caption and a chosen value in one row. Tapping the row opens a list dialog built from
 * the Dict list given to setData. Picking an item stores its name as the value and its id as
 * valueId, then notifies the SelectListener. The unit from setData is added to each listed name
 * and to the displayed value, but never to the stored value, so a tap does nothing until setData
 * has supplied items.
 */
package com.dralenia.wlhy.vhc.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.entity.Dict;

import java.util.List;

/**
 * Selector row: caption (android:text in the layout) and the chosen value. A tap lists the Dict
 * options (with the unit appended) and stores the chosen name and id.
 */
public class LayoutButton extends LinearLayout implements View.OnClickListener {

    public interface SelectListener {
        void onSelect();
    }

    private final TextView tv_caption;
    private final TextView tv_value;
    private List<Dict> dicts;
    private String unit = "";
    private String value = "";
    /**
     * Null until setValueId is called or an item is picked; a pick stores the id as a string.
     */
    private String valueId;
    private SelectListener selectListener;

    public LayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.widget_select_row, this);
        tv_caption = (TextView) findViewById(R.id.widget_tv_caption);
        tv_value = (TextView) findViewById(R.id.widget_tv_value);
        // Reads android:text from the layout as the caption; if the attribute is missing the read
        // gives null and the caption stays blank.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        tv_caption.setText(a.getText(0));
        // Gives the TypedArray back to the framework, so every read must come before it.
        a.recycle();
        setOnClickListener(this);
    }

    public void setData(List<Dict> dicts) {
        // Resets the unit to "", so the list and later values show bare names.
        setData(dicts, "");
    }

    public void setData(List<Dict> dicts, String unit) {
        this.dicts = dicts;
        this.unit = unit;
    }

    public void setValue(String text) {
        setValue(text, "");
    }

    /** Shows text followed by unit; getValue() returns text alone. */
    public void setValue(String text, String unit) {
        value = text == null ? "" : text;
        // An empty value blanks the view even when a unit is given, so the unit never shows alone;
        // e.g. text "5" with unit "m" shows "5m" while getValue() returns "5".
        tv_value.setText(TextUtils.isEmpty(value) ? "" : value + unit);
    }

    public String getValue() {
        return value;
    }

    public void setValueId(String valueId) {
        this.valueId = valueId;
    }

    public String getValueId() {
        return valueId;
    }

    public void setSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With a null or empty list the tap is ignored and no dialog opens.
        if (dicts == null || dicts.isEmpty()) {
            return;
        }
        String[] names = new String[dicts.size()];
        for (int i = 0; i < names.length; i++) {
            // Label i comes from dicts item i, and the item callback depends on that match.
            names[i] = dicts.get(i).getName() + unit;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(tv_caption.getText())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Dict dict = dicts.get(which);
                        setValue(dict.getName(), unit);
                        // Concatenation turns the id into text, e.g. id 7 becomes "7".
                        setValueId("" + dict.getId());
                        // Runs after the value and id are stored, so the listener can read
                        // getValue() and getValueId().
                        if (selectListener != null) {
                            selectListener.onSelect();
                        }
                    }
                }).show();
    }
}
