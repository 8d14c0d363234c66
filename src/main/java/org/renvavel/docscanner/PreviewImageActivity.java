/*
 * Shows the open document's pages one at a time, zoomable, through fragment.PreviewFragment
 * (declared in the layout), starting at the page the lists opened: the "selectedPos" and
 * "selectedImage" extras, kept in selectedPos and selectedImageUri for the fragment. The "key"
 * extra, the page's file name, is the screen's title. The fragment asks this screen to crop a
 * page (ScanActivity, which writes the page back on disk for the fragment to read again), to
 * note the user's actions (onEventCapture) and to show an interstitial ad after an edit while
 * ads are on.
 */
package org.renvavel.docscanner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ironsource.mediationsdk.IronSource;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.common.Constants;

public class PreviewImageActivity extends BaseActivity {

    /** Path of the page the preview opened on. */
    public static String selectedImageUri = "";
    /** Position of the page shown in the document's pages. */
    public static int selectedPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedPos = getIntent().getIntExtra("selectedPos", 0);
        selectedImageUri = getIntent().getStringExtra("selectedImage");
        super.onCreate(savedInstanceState);
        setLocale();
        setTitle(getIntent().getStringExtra("key"));
        setContentView(R.layout.preview_image_activity);
        showInterstatialAds(false);
    }

    /**
     * Notes an action of the user on this screen.
     */
    public void onEventCapture(String event) {
        Log.d("PreviewImageActivity", event);
    }

    /**
     * Opens the crop screen on the page at imagePath, the position-th of the document.
     */
    public void toolbarCropClicked(String imagePath, int position, String fileSize) {
        ScanActivity.position = position + 1;
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("selectContent", imagePath);
        startActivityForResult(intent, DocumentsListActivity.EDIT_PAGE);
    }

    /**
     * While ads are on: with show, shows the interstitial if one is ready; without, loads one.
     */
    public void showInterstatialAds(boolean show) {
        if (Constants.SHOW_ADS) {
            if (show && IronSource.isInterstitialReady()) {
                IronSource.showInterstitial(getString(R.string.interstatial_preview));
            } else {
                IronSource.loadInterstitial();
            }
        }
    }

    @Override
    public void replaceView() {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onClick(View v) {

    }
}
