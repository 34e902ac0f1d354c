/*
 * Stores form field values in the fill_msg preferences under composite keys of the form group|key.
 * save and delWidget address a single key. getWidgetValue collects one group's entries with the
 * prefix stripped, and delWidgets removes keys by raw prefix.
 */
package com.dralenia.wlhy.vhc.db.dao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存表单中已填的值，按组存放（键为 "组|控件"）
 */
public class SavaFillMsgDao {
    private final SharedPreferences sp;

    public SavaFillMsgDao(Context context) {
        sp = context.getSharedPreferences("fill_msg", Context.MODE_PRIVATE);
    }

    public void save(String group, String key, String value) {
        sp.edit().putString(group + "|" + key, value).apply();
    }

    public HashMap<String, String> getWidgetValue(String group) {
        HashMap<String, String> values = new HashMap<>();
        String prefix = group + "|";
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            // Example: group "regist" with a stored entry regist|name = "abc" yields name → "abc".
            // Non-string values come back through toString.
            if (entry.getKey().startsWith(prefix) && entry.getValue() != null) {
                values.put(entry.getKey().substring(prefix.length()), entry.getValue().toString());
            }
        }
        return values;
    }

    public void delWidget(String group, String key) {
        sp.edit().remove(group + "|" + key).apply();
    }

    /** 删除名称以 group 开头的所有组，如 "regist" 清掉 regist_carcard、regist_submit 等注册时保存的值 */
    public void delWidgets(String group) {
        // All matching removals go into one editor, so a single apply writes them together.
        SharedPreferences.Editor editor = sp.edit();
        for (String key : sp.getAll().keySet()) {
            if (key.startsWith(group)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
