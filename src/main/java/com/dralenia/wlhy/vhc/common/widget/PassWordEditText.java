/*
 * Extends ClearEditText with an eye icon on the right that toggles password visibility when
 * clicked. The shown flag decides both the input type and which icon getRightIcon returns.
 */
package com.dralenia.wlhy.vhc.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;

import com.dralenia.wlhy.vhc.R;

/**
 * Password field: the right icon shows or hides the password. Text changes reach the
 * TextChangedListener as in ClearEditText.
 */
public class PassWordEditText extends ClearEditText {

    /**
     * Starts false, matching the masked input type set in the constructor.
     */
    private boolean shown;

    public PassWordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected Drawable getRightIcon() {
        return ContextCompat.getDrawable(getContext(), shown ? R.drawable.widget_eye_shown : R.drawable.widget_eye_hidden);
    }

    @Override
    protected void onRightIconClick() {
        // Flipped first, so the input type and getRightIcon both read the new state.
        shown = !shown;
        setInputType(InputType.TYPE_CLASS_TEXT
                | (shown ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Puts the cursor after the last character once the input type has changed.
        setSelection(length());
        updateRightIcon();
    }
}
