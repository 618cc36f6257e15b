/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc:android-pdf-viewer). Its served
 * build needs Android-native pdfium, which a JVM can't load. This one opens the file with Apache
 * PDFBox on a background thread to get the real page count, then, as the real view does, calls the
 * load listener and shows the first page; it keeps the current page and calls the page-change
 * listener. It draws nothing. Only the members the app calls are here.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PDFView extends RelativeLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPageChangeListener onPageChangeListener;
    private int currentPage;
    private int pageCount;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Shows a page; as in the real view, a page outside the document goes to the nearest one and
     * nothing happens before the document has loaded.
     */
    public void jumpTo(int page, boolean withAnimation) {
        if (pageCount == 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    public class Configurator {
        private final File file;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        // Layout settings: nothing is drawn here, so they change nothing.
        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            return this;
        }

        public void load() {
            PDFView.this.onPageChangeListener = onPageChangeListener;
            pageCount = 0;
            new Thread(() -> {
                int pages;
                try (PDDocument document = Loader.loadPDF(file)) {
                    pages = document.getNumberOfPages();
                } catch (IOException e) {
                    Log.e("PDFView", "load pdf error", e);
                    return;
                }
                handler.post(() -> {
                    pageCount = pages;
                    if (onLoadCompleteListener != null) {
                        onLoadCompleteListener.loadComplete(pages);
                    }
                    jumpTo(0, false);
                });
            }).start();
        }
    }
}
