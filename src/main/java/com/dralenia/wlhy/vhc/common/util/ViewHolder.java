/*
 * Caches an adapter row's child views in a SparseArray kept as the row's tag, so each id is looked
 * up with findViewById once per row.
 */
package com.dralenia.wlhy.vhc.common.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 适配器中缓存子 View，缓存放在 convertView 的 tag 中
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The row's tag must be unused or already this cache; any other tag makes this cast fail.
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            views.put(id, child);
        }
        // The cast is unchecked, so asking for the wrong view type fails at the caller's
        // assignment.
        return (T) child;
    }
}
