/*
 * Part of the PDF viewer stand-in (see ../PDFView.java): AndroidPdfViewer's load listener.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
