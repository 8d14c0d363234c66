/*
 * Part of the PDF view stand-in (stubs/com/github/barteksc/pdfviewer): a small label at the edge
 * of the PDF view that shows the number of the page in view.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

public class DefaultScrollHandle extends TextView {

    public DefaultScrollHandle(Context context) {
        super(context);
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        setPadding(2 * padding, padding, 2 * padding, padding);
        setBackgroundColor(Color.argb(0xCC, 0x33, 0x33, 0x33));
        setTextColor(Color.WHITE);
    }

    /** Puts the label at the right edge of the view (the bottom edge when pages swipe sideways). */
    public void setupLayout(PDFView pdfView, boolean horizontal) {
        pdfView.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, horizontal ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setPageNum(int pageNumber) {
        setText(String.valueOf(pageNumber));
    }
}
