package com.dralenia.wlhy.vhc.common.widget.pulltorefresh;

/**
 * Labels of a pull-to-refresh header or footer.
 */
public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
