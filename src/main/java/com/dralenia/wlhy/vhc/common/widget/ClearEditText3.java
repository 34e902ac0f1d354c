package com.dralenia.wlhy.vhc.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row holding one ClearEditText whose text is read and written as a String (the plate
 * number). The hint comes from android:hint in the layout.
 */
public class ClearEditText3 extends LinearLayout {

    private final ClearEditText editText;

    public ClearEditText3(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new ClearEditText(context);
        editText.setSingleLine();
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(a.getText(0));
        a.recycle();
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }
}
