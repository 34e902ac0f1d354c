package com.dralenia.wlhy.vhc.common.widget.listener;

/**
 * Told by ClearEditText / PassWordEditText after each text change, with the id of the field.
 */
public interface TextChangedListener {
    void onTextChanged(int id);
}
