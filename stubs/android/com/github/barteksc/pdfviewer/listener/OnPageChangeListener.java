/*
 * Part of the PDF viewer stand-in (see ../PDFView.java): AndroidPdfViewer's page-change listener.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
