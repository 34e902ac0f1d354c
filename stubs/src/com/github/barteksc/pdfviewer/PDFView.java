// Stand-in for AndroidPdfViewer's PDFView: load() renders every page of the file with the platform
// PdfRenderer into a vertical list (page width = view width, spacing in dp between pages), with the
// scroll handle showing "1/<pages>". Swipe disabled means the list does not scroll. A file that
// cannot be read leaves the view blank.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.IOException;

public class PDFView extends RelativeLayout {
    private int pageCount;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {
        private final File file;
        private boolean swipe = true;
        private DefaultScrollHandle handle;
        private int spacingDp;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean swipe) {
            this.swipe = swipe;
            return this;
        }

        /** The platform renderer always draws a page's annotations for display. */
        public Configurator enableAnnotationRendering(boolean annotations) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            this.handle = handle;
            return this;
        }

        public Configurator spacing(int spacingDp) {
            this.spacingDp = spacingDp;
            return this;
        }

        /**
         * Unlike the library, which decodes in the background and draws pages lazily as they come
         * into view, this stub opens and renders every page synchronously on the calling thread,
         * so a long file blocks the caller and keeps one full-width bitmap per page in memory.
         */
        public void load() {
            removeAllViews();
            pageCount = 0;
            LinearLayout pages = new LinearLayout(getContext());
            pages.setOrientation(LinearLayout.VERTICAL);
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int gap = Math.round(spacingDp * getResources().getDisplayMetrics().density);
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fd)) {
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())),
                                Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        ImageView image = new ImageView(getContext());
                        image.setImageBitmap(bitmap);
                        image.setAdjustViewBounds(true);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        lp.topMargin = i == 0 ? 0 : gap;
                        pages.addView(image, lp);
                    }
                }
                pageCount = renderer.getPageCount();
            } catch (IOException | RuntimeException e) {
                Log.e("PDFView", "cannot load " + file, e);
                return;
            }
            ScrollView scroll = new ScrollView(getContext());
            scroll.addView(pages);
            if (!swipe) {
                scroll.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (handle != null && pageCount > 0) {
                // Unlike the library's handle, which follows scrolling, the label is set to page 1
                // only once here and never changes.
                handle.setPage(1, pageCount);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(ALIGN_PARENT_RIGHT);
                lp.addRule(ALIGN_PARENT_TOP);
                addView(handle, lp);
            }
        }
    }
}
