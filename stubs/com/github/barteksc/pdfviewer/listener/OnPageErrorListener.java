/*
 * Part of the PDF view stand-in (stubs/com/github/barteksc/pdfviewer): told when a page could not be rendered.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
