/*
 * Reusable loading dialog held by one object. show rebuilds the underlying Dialog whenever the
 * passed context differs by reference from the last one, dismissing the old dialog first. hide
 * only dismisses, so the same dialog can be shown again.
 */
package com.dralenia.wlhy.vhc.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;

/**
 * 仿app加载框。每次显示时给出所在页面，页面变了就在新页面上重建对话框。
 * type 1 时不能用返回键关闭（上传等需阻止操作时）。
 */
public class PopDialog {
    private final int type;
    private Context owner;
    private Dialog dialog;

    public PopDialog(Context context) {
        this(context, 0);
    }

    public PopDialog(Context context, int type) {
        this.type = type;
    }

    public void show(Context context) {
        show(context, type);
    }

    public void show(Context context, int type) {
        show(context, type, context.getString(R.string.dialog_loading));
    }

    public void show(Context context, int type, String message) {
        // Example: showing on page A and then on page B dismisses A's dialog and builds a new one
        // on B. Showing again on B reuses it and only updates cancelability and text.
        if (dialog == null || owner != context) {
            hide();
            owner = context;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_pop);
        }
        dialog.setCancelable(type != 1);
        ((TextView) dialog.findViewById(R.id.pop_message)).setText(message);
        dialog.show();
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
