/*
 * Part of the PDF view stand-in (stubs/com/github/barteksc/pdfviewer): told when the page shown has changed.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
