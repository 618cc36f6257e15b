/*
 * Part of the PDF viewer stand-in (see ../PDFView.java): AndroidPdfViewer's page fit policy.
 */
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    BOTH
}
