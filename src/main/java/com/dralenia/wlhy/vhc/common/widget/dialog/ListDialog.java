/*
 * Titled single-choice list dialog. The public constructor fills the adapter from the values of
 * the given maps. A tap dismisses the dialog and reports both the row's text and the map it came
 * from. Subclasses use the package constructor instead and fill the protected adapter themselves.
 */
package com.dralenia.wlhy.vhc.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;

import java.util.HashMap;
import java.util.List;

/**
 * 单选列表，每行是只有一项的 {id: 名称}；点选后关闭并回调。
 */
public class ListDialog extends Dialog implements AdapterView.OnItemClickListener {
    protected final ArrayAdapter<String> adapter;
    private List<HashMap<String, String>> items;
    private OnCarItemClickListener listener;

    public ListDialog(Context context, String title, List<HashMap<String, String>> items) {
        this(context, title);
        this.items = items;
        // Each map adds all of its values. Rows line up with items by index only while every map
        // holds exactly one entry.
        for (HashMap<String, String> item : items) {
            adapter.addAll(item.values());
        }
    }

    /**
     * Builds the view without items, so items stays null. The base onItemClick reads items only
     * when a listener is set.
     */
    ListDialog(Context context, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list);
        ((TextView) findViewById(R.id.dialog_list_title)).setText(title);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.dialog_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void setOnCarItemClickListener(OnCarItemClickListener l) {
        listener = l;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses before the callback, so the dialog is already closing when the listener runs.
        dismiss();
        if (listener != null) {
            listener.CarItemClickListener(adapter.getItem(position), items.get(position));
        }
    }

    public interface OnCarItemClickListener {
        void CarItemClickListener(String cartypeStr, HashMap<String, String> cartypeHashMap);
    }
}
