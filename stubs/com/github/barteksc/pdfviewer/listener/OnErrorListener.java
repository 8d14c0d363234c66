/*
 * Part of the PDF view stand-in (stubs/com/github/barteksc/pdfviewer): told when the document could not be opened (a password it lacks, a damaged file).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
