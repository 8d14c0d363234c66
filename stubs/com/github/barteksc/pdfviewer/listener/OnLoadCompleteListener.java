/*
 * Part of the PDF view stand-in (stubs/com/github/barteksc/pdfviewer): told when the document is open, with its number of pages.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
