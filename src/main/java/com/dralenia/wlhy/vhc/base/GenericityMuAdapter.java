/*
 * Subclasses supply only the row views; the count, item lookup and ids all come from mData.
 * getView forwards straight to getListItemView, so any reuse of convertView is the subclass's job.
 */
package com.dralenia.wlhy.vhc.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：数据放在 mData（可为 null，视为空列表），每行由子类的 getListItemView 生成。
 */
public abstract class GenericityMuAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mData;

    public GenericityMuAdapter(Context context, List<T> list) {
        mContext = context;
        mData = list;
    }

    /**
     * Returns the list object itself, so edits to it show up after notifyDataSetChanged.
     */
    public List<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        // Expects a non-null mData and 0 <= position < mData.size().
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it moves with the row when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getListItemView(position, convertView, parent);
    }

    public abstract View getListItemView(int position, View convertView, ViewGroup parent);
}
