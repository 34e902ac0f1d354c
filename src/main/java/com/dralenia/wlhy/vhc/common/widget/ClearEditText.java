/*
 * Adds a clear button to a text field by putting an icon in the right compound-drawable slot. A
 * text watcher and focus changes recompute the icon. Touches in the icon's zone are consumed, and
 * a release there empties the text. The paste menu action can be taken over by a callback.
 * getRightIcon and onRightIconClick are hooks a subclass can replace to show and handle a
 * different icon.
 */
package com.dralenia.wlhy.vhc.common.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.common.widget.listener.TextChangedListener;

/**
 * EditText with a clear icon on the right, shown while it has focus and text; a tap on the icon
 * empties the field. Text changes are reported to one TextChangedListener with the view id.
 */
public class ClearEditText extends AppCompatEditText {

    /** Paste hook: return true from onPaste when the paste was handled. */
    public static class SimpleClipCallback {
        /**
         * The default return of false lets the normal paste run.
         */
        public boolean onPaste(String text) {
            return false;
        }
    }

    /**
     * One listener at a time; it receives only the view id, not the text.
     */
    private TextChangedListener textChangedListener;
    /**
     * While null, paste works as in a plain EditText.
     */
    private SimpleClipCallback clipCallback;

    public ClearEditText(Context context) {
        // Passes null attributes, for a field created in code.
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including setText and the clear from onRightIconClick.
                // The icon therefore disappears once the field is empty, and the listener also
                // hears of a clear.
                updateRightIcon();
                if (textChangedListener != null) {
                    textChangedListener.onTextChanged(getId());
                }
            }
        });
        // Sets the icon for the starting text and focus.
        updateRightIcon();
    }

    /** Replaces the listener told of text changes. */
    public void setTextChangedListener(TextChangedListener listener) {
        textChangedListener = listener;
    }

    public void setOnClipCallback(SimpleClipCallback callback) {
        clipCallback = callback;
    }

    /** The right icon for the current state, or null for none. */
    protected Drawable getRightIcon() {
        // A new drawable is loaded on each call.
        return hasFocus() && length() > 0 ? ContextCompat.getDrawable(getContext(), R.drawable.widget_clear_icon) : null;
    }

    protected void onRightIconClick() {
        // setText fires the watcher, which hides the icon and notifies the listener.
        setText("");
    }

    protected void updateRightIcon() {
        Drawable icon = getRightIcon();
        if (icon != null) {
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its intrinsic size first.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(drawables[0], drawables[1], icon, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Runs after super so that hasFocus() already reflects the new state.
        updateRightIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable icon = getCompoundDrawables()[2];
        // The zone runs from the icon's left edge to the view's right edge, padding included, e.g.
        // a width of 600, right padding of 20 and an icon 48 wide give x ≥ 532.
        if (icon != null && event.getX() >= getWidth() - getPaddingRight() - icon.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onRightIconClick();
            }
            // Down and move events in the zone are consumed too, so touching the icon never moves
            // the cursor; only the up event clears.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Other menu items, and paste with no callback, go straight to the default handling.
        if (id == android.R.id.paste && clipCallback != null) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                // Only the first clip item is offered, coerced to plain text.
                CharSequence text = clip.getItemAt(0).coerceToText(getContext());
                // A false return falls through, so the default paste still inserts the text.
                if (clipCallback.onPaste(text.toString())) {
                    return true;
                }
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
