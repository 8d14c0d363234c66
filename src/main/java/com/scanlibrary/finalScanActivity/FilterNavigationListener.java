/*
 * Handles bottom-navigation picks on the scan result screen by replacing resultActivity.finalImage
 * with a filtered copy of the shared static originalImage and showing it in imagePreview. Every
 * pick first calls resetControls. The original choice is applied directly on the calling thread.
 * Magic color, grey and black-and-white are computed on the AsyncTask background executor by the
 * host ScanActivity and posted back with runOnUiThread. ScanActivity's static loader is shown
 * before each filter and hidden once the preview is set; on OutOfMemoryError the original image is
 * put back and the loader hidden.
 */
package com.scanlibrary.finalScanActivity;

import android.os.AsyncTask;
import android.view.MenuItem;

import renvavel.scanlibrary.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scanlibrary.ScanActivity;

class FilterNavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener  {
    final ScanFinshedResultActivity resultActivity;

    FilterNavigationListener(ScanFinshedResultActivity resultActivity) {
        this.resultActivity = resultActivity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        resultActivity.getFragmentManager();

        resultActivity.resetControls();
        // No background work is started here, so the preview changes at once; the catch still
        // hides the loader if setting the bitmap runs out of memory.
        if (item.getItemId() == R.id.navigation_original) {
            try {
                ScanActivity.showLoader(resultActivity.getResources().getString(R.string.applying_filter));

                resultActivity.finalImage = ScanFinshedResultActivity.originalImage;
                resultActivity.imagePreview.setImageBitmap(ScanFinshedResultActivity.originalImage);

                ScanActivity.hideLoader();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                ScanActivity.hideLoader();
            }
            return true;
        } else if (item.getItemId() == R.id.navigation_magic_color) {
            ScanActivity.showLoader(resultActivity.getResources().getString(R.string.applying_filter));

            AsyncTask.execute(() -> {
                try {
                    // The cast requires this fragment's host activity to be a ScanActivity; the
                    // filter itself runs off the UI thread.
                    resultActivity.finalImage = (((ScanActivity) resultActivity.getActivity())).getMagicColorBitmap(ScanFinshedResultActivity.originalImage);
                } catch (OutOfMemoryError error) {
                    // On failure the fallback runnable restores the original image; the post below
                    // is still queued after it and redraws finalImage, which by then holds the
                    // original.
                    resultActivity.getActivity().runOnUiThread(new OutOfMemoryRunnable(this, error));
                }

                // Posted even after an OutOfMemoryError, so in that case hideLoader is called
                // twice, once by the fallback and once here.
                resultActivity.getActivity().runOnUiThread(() -> {
                    resultActivity.imagePreview.setImageBitmap(resultActivity.finalImage);
                    //update image

                    ScanActivity.hideLoader();
                });
            });
            return true;

        } else if (item.getItemId() == R.id.navigation_grey_mode) {

            ScanActivity.showLoader(resultActivity.getResources().getString(R.string.applying_filter));

            AsyncTask.execute(() -> {
                try {
                    // Same flow as magic color, but the fallback is an inline lambda instead of
                    // OutOfMemoryRunnable.
                    resultActivity.finalImage = (((ScanActivity) resultActivity.getActivity())).getGrayBitmap(ScanFinshedResultActivity.originalImage);
                } catch (OutOfMemoryError error) {
                    resultActivity.getActivity().runOnUiThread(() -> {
                        resultActivity.finalImage = ScanFinshedResultActivity.originalImage;
                        resultActivity.imagePreview.setImageBitmap(ScanFinshedResultActivity.originalImage);
                        error.printStackTrace();
                        ScanActivity.hideLoader();
                    });
                }

                resultActivity.getActivity().runOnUiThread(() -> {
                    resultActivity.imagePreview.setImageBitmap(resultActivity.finalImage);
                    //update image

                    ScanActivity.hideLoader();
                });

            });
            return true;
        } else if (item.getItemId() == R.id.navigation_b_w) {

            ScanActivity.showLoader(resultActivity.getResources().getString(R.string.applying_filter));

            AsyncTask.execute(() -> {
                try {
                    // Same flow as grey mode, using the black-and-white conversion from
                    // ScanActivity.
                    resultActivity.finalImage = (((ScanActivity) resultActivity.getActivity())).getBWBitmap(ScanFinshedResultActivity.originalImage);
                } catch (OutOfMemoryError error) {
                    resultActivity.getActivity().runOnUiThread(() -> {
                        resultActivity.finalImage = ScanFinshedResultActivity.originalImage;
                        resultActivity.imagePreview.setImageBitmap(ScanFinshedResultActivity.originalImage);
                        error.printStackTrace();
                        ScanActivity.hideLoader();
                    });
                }

                resultActivity.getActivity().runOnUiThread(() -> {
                    resultActivity.imagePreview.setImageBitmap(resultActivity.finalImage);
                    //update image
                    ScanActivity.hideLoader();
                });

            });
            return true;
        }
        // Returning false for an unknown item tells BottomNavigationView not to mark it as
        // selected.
        return false;
    }
}
