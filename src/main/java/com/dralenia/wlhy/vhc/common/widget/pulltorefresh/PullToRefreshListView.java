/*
 * ListView version of the pull-to-refresh layout; edge checks use canScrollVertically. A scroll
 * listener set in the constructor starts a load-more whenever scrolling stops with the last row
 * visible. loadMore shows the footer's refreshing label and calls a single listener, preferring
 * PMoreListener over onPullUpToRefresh.
 */
package com.dralenia.wlhy.vhc.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. Scrolling to the last row loads more: the PMoreListener when one is
 * set, otherwise the refresh listener's onPullUpToRefresh.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public interface PMoreListener {
        void onMoreListener();
    }

    private PMoreListener pMoreListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ListView keeps a single scroll listener. Setting another one through
        // getRefreshableView() replaces this one and stops load-more.
        mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The count check matters: on an empty list getLastVisiblePosition() is -1, which
                // equals count - 1 and would otherwise trigger loading.
                if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // canScrollVertically(-1) is false when the list cannot move further up, that is, when its
        // top is shown.
        return !mRefreshableView.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    private void loadMore() {
        // A running refresh blocks this, so repeated idle states at the bottom start at most one
        // load until onRefreshComplete.
        if (isRefreshing() || (pMoreListener == null && mOnRefreshListener == null)) {
            return;
        }
        setRefreshingState(false);
        if (pMoreListener != null) {
            pMoreListener.onMoreListener();
        } else {
            mOnRefreshListener.onPullUpToRefresh(this);
        }
    }

    public void setOnPMoreListener(PMoreListener listener) {
        pMoreListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }
}
