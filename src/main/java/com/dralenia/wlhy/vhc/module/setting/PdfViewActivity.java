/*
 * Shows a local PDF under a service-agreement title. The file path comes from the intent extra
 * protocol_file, and initData loads it at once through displayFromFile. Tapping the error layout
 * calls openNet. openNet shows the error layout and a toast when there is no connection, and
 * otherwise loads the same file again. The close button in the title bar finishes the activity.
 */
package com.dralenia.wlhy.vhc.module.setting;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.DeviceUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

public class PdfViewActivity extends BaseActivity {

    private PDFView pdfView;
    private String filePath;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pdfview);
    }

    @Override
    public void initUI() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title_bar_title);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        tv_title.setText("服务协议");
        findViewById(R.id.layout_error).setOnClickListener(this);

        // On API levels above Gingerbread, replaces this thread's StrictMode policy with one that
        // permits every operation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        pdfView = (PDFView) findViewById(R.id.pdfView);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // The extras must exist and hold "protocol_file", the path of a local PDF, which is shown
        // without a network.
        filePath = bundle.getString("protocol_file");
        displayFromFile(new File(filePath));
    }

    private void openNet() {
        int net = DeviceUtils.checkNetworkConnection(this);
        // A result of 0 from checkNetworkConnection is treated as having no connection.
        if (net == 0) {
            setNetView(false);
            popDialog.hide();
            showToastLong(getString(R.string.net_timeout_error));
        } else {
            File file = new File(filePath);
            displayFromFile(file);
        }
    }

    private void displayFromFile(File file) {
        // Swiping between pages is turned off, so the reader moves through the document by
        // scrolling and the scroll handle; annotations are drawn, with 10 dp between pages.
        // Exceptions from loading are only printed.
        try {
            pdfView.fromFile(file)
                    .enableSwipe(false) // allows to block changing pages using swipe
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10) // in dp
                    .load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.layout_error:
                openNet();
                break;
            default:
                break;
        }
    }

    /**
     * true shows the message layout and hides the error layout; false does the reverse.
     */
    private void setNetView(boolean isNet) {
        if (isNet) {
            findViewById(R.id.layout_msg).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_error).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_msg).setVisibility(View.GONE);
            findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
        }
    }

}
