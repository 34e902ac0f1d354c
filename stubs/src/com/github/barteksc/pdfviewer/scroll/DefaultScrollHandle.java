// Stand-in for AndroidPdfViewer's DefaultScrollHandle: a small label on the PDFView with the page shown.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class DefaultScrollHandle extends TextView {
    public DefaultScrollHandle(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setPadding(16, 8, 16, 8);
    }

    public void setPage(int page, int pageCount) {
        setText(page + "/" + pageCount);
    }
}
