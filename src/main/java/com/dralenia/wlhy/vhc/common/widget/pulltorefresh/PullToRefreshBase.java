/*
 * Wraps a scrollable child between hidden header and footer labels and turns vertical drags at its
 * edges into refresh requests. onInterceptTouchEvent decides, on the first move beyond touch slop,
 * whether a pull starts, using the subclass's isReadyForPullStart and isReadyForPullEnd.
 * onTouchEvent then grows the label and fires the listener on release. While a refresh runs,
 * touches go straight to the child until onRefreshComplete clears the flag and hides both labels.
 */
package com.dralenia.wlhy.vhc.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout of header label, refreshable view and footer label. Pulling down at the
 * top (or up at the bottom) past the release distance and letting go starts a refresh; the
 * label stays on "refreshing" until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T mRefreshableView;
    protected OnRefreshListener2<T> mOnRefreshListener;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    /**
     * 60dp in pixels: at density 2, a drag must exceed 120px to trigger a refresh.
     */
    private final int releaseDistance;
    private float downY;
    /**
     * The label being dragged in the current gesture, or null when no pull is in progress. A
     * non-null value is what routes moves from interception to onTouchEvent.
     */
    private LoadingLayout pulling;
    /**
     * Set by setRefreshingState and cleared only by onRefreshComplete. While it is true, no new
     * pull can start.
     */
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context);
        footer = new LoadingLayout(context);
        // createRefreshableView runs inside this base constructor, before subclass field
        // initializers and constructor bodies. Implementations therefore cannot rely on subclass
        // state.
        mRefreshableView = createRefreshableView(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * The proxy writes the label fields directly. A visible label keeps its current text until the
     * next move or refresh calls setText.
     */
    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) header.pullLabel = label;
                if (includeEnd) footer.pullLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) header.refreshingLabel = label;
                if (includeEnd) footer.refreshingLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) header.releaseLabel = label;
                if (includeEnd) footer.releaseLabel = label;
            }
        };
    }

    /** Ends any running refresh and hides both labels. */
    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    protected boolean isRefreshing() {
        return refreshing;
    }

    /** Marks a refresh as running and shows the refreshing label at the top or the bottom. */
    protected void setRefreshingState(boolean fromStart) {
        refreshing = true;
        LoadingLayout layout = fromStart ? header : footer;
        // Drops the height the drag gave the label, leaving it sized by its padding and text.
        layout.setMinHeight(0);
        layout.setText(layout.refreshingLabel);
        layout.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no listener, or during a refresh, the layout never intercepts, so the child scrolls
        // normally.
        if (mOnRefreshListener == null || refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == null) {
            float dy = ev.getY() - downY;
            // dy is positive for a downward drag. With a touch slop of 16px, a move 20px down
            // while the child shows its top selects the header.
            if (dy > touchSlop && isReadyForPullStart()) {
                pulling = header;
            } else if (dy < -touchSlop && isReadyForPullEnd()) {
                pulling = footer;
            }
        }
        // Returning true takes the rest of the gesture from the child, so the following events
        // reach onTouchEvent.
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // No pull was claimed, so the layout does not consume the event.
        if (pulling == null) {
            return false;
        }
        float distance = Math.abs(ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The label grows at half the finger distance. A 200px drag gives it a 100px
                // minimum height, and at density 2 it shows the release text because 200 exceeds
                // 120.
                pulling.setMinHeight((int) (distance / 2));
                pulling.setText(distance > releaseDistance ? pulling.releaseLabel : pulling.pullLabel);
                pulling.setVisibility(VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                boolean fromStart = pulling == header;
                // Cleared before the listener runs, so the next gesture starts fresh.
                pulling = null;
                if (distance > releaseDistance) {
                    setRefreshingState(fromStart);
                    if (fromStart) {
                        mOnRefreshListener.onPullDownToRefresh(this);
                    } else {
                        mOnRefreshListener.onPullUpToRefresh(this);
                    }
                } else {
                    // A pull shorter than the release distance just hides the label again.
                    onRefreshComplete();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never starts a refresh.
                pulling = null;
                onRefreshComplete();
                break;
        }
        return true;
    }

    private static class LoadingLayout extends TextView {
        /**
         * These are null until set through getLoadingLayoutProxy, and setText(null) then shows no
         * text.
         */
        CharSequence pullLabel, refreshingLabel, releaseLabel;

        LoadingLayout(Context context) {
            super(context);
            int padding = (int) (10 * getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            setGravity(Gravity.CENTER);
            setVisibility(GONE);
        }
    }
}
