/*
 * A UI-thread fallback for a failed filter: it puts the shared original image back as the result
 * activity's final image and preview, prints the error, and hides the ScanActivity loader.
 */
package com.scanlibrary.finalScanActivity;

import com.scanlibrary.ScanActivity;

class OutOfMemoryRunnable implements Runnable {
    final OutOfMemoryError error;
    final FilterNavigationListener filterNavigationListener;

    OutOfMemoryRunnable(FilterNavigationListener filterNavigationListener, OutOfMemoryError error) {
        this.filterNavigationListener = filterNavigationListener;
        this.error = error;
    }

    @Override
    public void run() {
        filterNavigationListener.resultActivity.finalImage = ScanFinshedResultActivity.originalImage;
        filterNavigationListener.resultActivity.imagePreview.setImageBitmap(ScanFinshedResultActivity.originalImage);
        error.printStackTrace();
        ScanActivity.hideLoader();
    }
}
