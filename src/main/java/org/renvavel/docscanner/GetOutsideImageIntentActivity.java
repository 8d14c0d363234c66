/*
 * Takes content that another app shares into this one and turns it into either a web-page snapshot
 * or a new scan folder. onCreate must run its steps in order: it stores the static context and
 * helpers, then rebuilds MainActivity.directoryList from the PdfConverter folder, then derives
 * albumList from it, and only then reads the incoming intent. Shared text is loaded as an http or
 * https URL into the WebView, and once the page is fully loaded createImageAndShare draws the
 * WebView into a PNG bitmap and opens a share chooser. Shared images fill
 * MainActivity.imagePathList, reserve an unused "New Doc N" folder name in
 * Common.newDirectoryName, create that folder and open a GetOutsideMulitpleImages dialog.
 */
package org.renvavel.docscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.utils.Common;
import com.ytlcomms.ussp.utils.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;
import org.renvavel.docscanner.helper.Utils;
import org.renvavel.docscanner.model.Album;
import org.renvavel.docscanner.multiple_images.GetOutsideMulitpleImages;
import org.renvavel.docscanner.pdfExtract.OutsidePdfExtractFragment;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;
import org.renvavel.docscanner.pdfExtract.PdfUtils;

public class GetOutsideImageIntentActivity extends BaseActivity {

    /**
     * Static, so one list is shared by every instance; prepareAlbums rebuilds it, and its size
     * seeds the number for the next "New Doc" folder name.
     */
    public static ArrayList<Album> albumList = new ArrayList<>();
    /**
     * Static handle set in setContext; onDestroy clears it only while it still points at the
     * instance being destroyed.
     */
    static Context context;
    Activity activity;
    /**
     * Written by the WebChromeClient progress callback and checked by createImageAndShare before a
     * snapshot is taken.
     */
    boolean pageLoaded = false;
    Button editPdfBtn;
    private ImageView cancelBtn;
    private WebView webView;
    private FirebaseAnalytics mFirebaseAnalytics;
    Utils utils;
    CreatePdfAndPreview createPdfAndPreview;
    CreateZipFile createZipFile;
    /**
     * Holds the most recent page snapshot, or null when the last capture failed.
     */
    Bitmap bmp;
    /**
     * EXTRA_TEXT of a text share; renderPost loads it only if it has an http or https scheme.
     */
    String sharedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.outside_webpage_url_layout);

        // ScanActivity.mProgressDialog is a static dialog shared with other screens, so it is
        // rebuilt here against this activity.
        ScanActivity.mProgressDialog = new CustomProgressDialog(this);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setUserProperty("onCreate", "PDF GetOutsideImageIntentActivity Opened");
        mFirebaseAnalytics.setCurrentScreen(this, "PDF GetOutsideImageIntentActivity Opened", null);
        // setContext must run first because later steps and the handlers use context, utils and
        // the helper objects it creates.
        setContext();
        initLayout();
        updateRootDirectory();
        prepareAlbums();
        getExternalIntentData();

    }

    private void initLayout() {

        editPdfBtn = (Button) findViewById(R.id.editPdfBtn);
        editPdfBtn.setText("Share PDF");
        editPdfBtn.setVisibility(View.GONE);
        cancelBtn = (ImageView) findViewById(R.id.cancelBtn);
        // Finishes straight away, without the MainActivity relaunch that onBackPressed performs.
        cancelBtn.setOnClickListener(view -> {
            finish();
        });

        webView = (WebView) findViewById(R.id.webView);


    }

    /**
     * Shows the loader, which onPageFinished or a rejected URL in renderPost later hides, and
     * configures the WebView with JavaScript and zoom. Any exception is printed and swallowed, so
     * renderPost still runs afterwards.
     */
    private void initWebView(String sharedText) {
        try {
            ScanActivity.mProgressDialog = new CustomProgressDialog(GetOutsideImageIntentActivity.this);
            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
            ScanActivity.mProgressDialog.show();

            webView.setWebViewClient(new CustomWebViewClient());
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webView.getSettings().setDisplayZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setUseWideViewPort(true);
            // Clearing cache and history means each shared link is fetched fresh, with no back
            // stack from an earlier page.
            webView.clearCache(true);
            webView.clearHistory();
            webView.setHorizontalScrollBarEnabled(true);
            webView.setInitialScale(120);
            webView.setScrollContainer(true);
            webView.bringToFront();
            webView.setScrollbarFadingEnabled(true);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);

            // Keep track of loading progress
            webView.setWebChromeClient(
                    new WebChromeClient() {

                        @Override
                        public void onProgressChanged(WebView view, int progressValue) {

                            // Only 100 counts as loaded, and any later navigation resets the flag
                            // to false until that page reaches 100 too.
                            if (progressValue == 100) {
                                pageLoaded = true;
                            } else {
                                pageLoaded = false;
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Rejects anything that is not an http or https URL, such as plain words or a scheme-less
     * address. The return is needed because finish does not stop the rest of this method from
     * running.
     */
    private void renderPost() {

        if (!isWebUrl(sharedText)) {
            ScanActivity.hideLoader();
            showToast("Not able to parse Data");
            finish();
            return;
        }
        webView.loadUrl(sharedText);
    }

    /**
     * Parses the scheme and compares it case-insensitively, so "HTTPS" passes while a null string,
     * a string with no scheme, or an ftp URL returns false.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the app handled the navigation itself: http and
            // https links are loaded in this same view, and links with any other scheme are
            // dropped.
            if (isWebUrl(url)) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Closes the loader opened in initWebView once a page finishes.
            ScanActivity.hideLoader();
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
            // Sending cancelMsg abandons the redirect chain instead of continuing it.
            cancelMsg.sendToTarget();
        }
    }

    /**
     * Takes a View so it can act as a click handler. It only starts a capture after pageLoaded is
     * true; before that it shows a wait message.
     */
    public void createImageAndShare(View v) {
        if (pageLoaded) {
            new Background().execute();
        } else {
            showToast(getResources().getString(R.string.please_wait_page_still_loading));
        }
    }


    /**
     * doInBackground only pauses briefly and returns null. The capture itself runs in
     * onPostExecute on the main thread, where the WebView may be measured and drawn, and the
     * bitmap argument is ignored.
     */
    public class Background extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            // show progress dialog And update status of progress dialog
            ScanActivity.mProgressDialog = new CustomProgressDialog(GetOutsideImageIntentActivity.this);
            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
            ScanActivity.mProgressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            try {

                // The short sleep gives the progress dialog time to appear before the capture
                // starts.
                Thread.sleep(100);

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {

                // hide Loader :
                ScanActivity.hideLoader();
                try {
                    // Both specs use UNSPECIFIED mode, so the WebView reports the size it wants
                    // for its content rather than the size of the screen area.
                    webView.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                    View.MeasureSpec.UNSPECIFIED,
                                    View.MeasureSpec.UNSPECIFIED
                            ),
                            View.MeasureSpec.makeMeasureSpec(
                                    0,
                                    View.MeasureSpec.UNSPECIFIED
                            )
                    );

                    // Laying the view out at its measured size makes the following draw cover that
                    // whole area.
                    webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());

                    webView.setDrawingCacheEnabled(true);
                    webView.buildDrawingCache();
                    // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 5000 capture needs about
                    // 21.6 MB.
                    bmp = Bitmap.createBitmap(webView.getMeasuredWidth(),
                            webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

                    Canvas bigcanvas = new Canvas(bmp);
                    Paint paint = new Paint();
                    int iHeight = bmp.getHeight();
                    bigcanvas.drawBitmap(bmp, 0, iHeight, paint);
                    // Paints the laid-out WebView into bmp through the canvas that wraps it.
                    webView.draw(bigcanvas);
                } catch (Exception e) {
                    bmp = null;
                    e.printStackTrace();
                }
                // The bitmap is turned into a content Uri and shared as image/png. The
                // read-permission flag lets the app the user picks open that Uri.
                if (bmp != null) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("image/png");
                    i.putExtra(Intent.EXTRA_STREAM, PdfUtils.bitmapToUriConverter(context, bmp));
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(i, "Share"));
                } else {
                    showToast("Please try Again!");
                }

            } catch (Exception e) {
                bmp = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * After the default back handling, MainActivity is started with CLEAR_TOP, so an instance
     * already in the task is reused and the activities above it are closed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // initialize intent
        Intent intent = new Intent(GetOutsideImageIntentActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The identity check stops a newer instance's static context from being wiped out when an
        // older instance is destroyed.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    /**
     * Replaces MainActivity.directoryList with an empty TreeMap, so its keys stay sorted, and then
     * scans the PdfConverter folder with a local Utils. prepareAlbums reads the map right after
     * this call.
     */
    private void updateRootDirectory() {
        MainActivity.directoryList = new TreeMap<>();
        File rootDir = new File(getFilesDir().getPath(), "/PdfConverter");
        Utils utils = new Utils(this);
        utils.displayDirectoryContents(rootDir, false);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
       // not in use
    }

    @Override
    public void replaceView() {
        // not in use
    }

    @Override
    public void onClick(View v) {
        // not in use
    }

    /**
     * Builds one Album per directory key, in TreeMap key order. Each album gets the entry count
     * and, as its cover, the first entry, or an empty string when the folder has no entries.
     */
    public void prepareAlbums() {
        if (albumList != null) {
            albumList.clear();
            for (String key : MainActivity.directoryList.keySet()) {
                System.out.println("The key is: " + key + ",value is :" + String.valueOf(MainActivity.directoryList.get(key)));
                if (MainActivity.directoryList.get(key).size() > 0) {
                    Album a = new Album(key, MainActivity.directoryList.get(key).size(), MainActivity.directoryList.get(key).get(0));
                    System.out.println("the image path:" + MainActivity.directoryList.get(key).get(0));
                    albumList.add(a);
                } else {
                    Album a = new Album(key, MainActivity.directoryList.get(key).size(), "");
                    albumList.add(a);
                }
            }
        }
    }

    /**
     * Sets the static context, the activity reference and the zip and PDF helpers that are bound
     * to this instance.
     */
    private void setContext() {
        context = this;
        this.activity = this;
        utils = new Utils(this);
        createZipFile = new CreateZipFile(context, activity);
        createPdfAndPreview = new CreatePdfAndPreview(GetOutsideImageIntentActivity.this, activity);

    }


    /**
     * SEND with a non-null type is dispatched on MIME type: PDFs first, which do nothing here,
     * then exact "text/plain", then images, then any other "text/" type such as "text/html", which
     * is also treated as a URL. A SEND_MULTIPLE with a non-image type does nothing and leaves the
     * screen open. A SEND with a null type, or any other action, falls to the final branch, which
     * shows a toast and finishes.
     */
    private void getExternalIntentData() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("application/pdf")) {
                // shared PDFs are not handled here
            } else if ("text/plain".equals(type)) {
                handleSendWebpageUrl(intent); // Handle web page url being sent
            } else if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
            } else if (type.startsWith("text/")) {
                handleSendWebpageUrl(intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent); // Handle multiple images being sent
            }
        } else {
            // Handle other intents, such as being started from the home screen
            showToast("Not able to parse Data");
            finish();
        }
    }

    /**
     * When EXTRA_TEXT is missing, nothing is loaded and no message is shown.
     */
    private void handleSendWebpageUrl(Intent intent) {
        sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            initWebView(sharedText);
            renderPost();
        }
    }

    /**
     * Returns to MainActivity with CLEAR_TOP and passes folderName as an extra so that screen can
     * open that folder.
     */
    public void returnToImageListingPage( String folderName) {
        // initialize intent
        Intent intent = new Intent(GetOutsideImageIntentActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("folderName",folderName);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces the shared imagePathList with the single shared Uri. Folder numbering starts at
     * albumList.size() + 1: with 3 albums it tries "New Doc 4", and if that key exists it moves to
     * "New Doc 5". Together the two halves of the loop condition amount to containsKey, so keys
     * mapped to null also count as taken.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            MainActivity.imagePathList.clear();
            MainActivity.imagePathList.add(imageUri);
            Common.newDirectoryName = "" + (albumList.size() + 1);
            //try to find a directory name that doesnt already exist
            while (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) != null || (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) == null && MainActivity.directoryList.containsKey("New Doc " + Common.newDirectoryName))) {
                Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);
            }

            //creating a new directory
            createDir(getFilesDir().getPath() + "/PdfConverter/" + "New Doc " + Common.newDirectoryName);
            FragmentManager fm = getSupportFragmentManager();
            GetOutsideMulitpleImages getOutsideMulitpleImages = GetOutsideMulitpleImages.newInstance("Some title");
            getOutsideMulitpleImages.show(fm, "fragment_alert");
        }
    }

    /**
     * mkdir creates only the last folder in the path, so it succeeds only if the PdfConverter
     * folder already exists.
     */
    private void createDir(String s) {
        File file = new File(s);

        if (!file.exists()) {
            file.mkdir();
            Log.i("", "Created a new directory for PDF");
        }
    }

    /**
     * Works like handleSendImage but adds every shared Uri. The folder and dialog are skipped when
     * the list is empty, for example when EXTRA_STREAM holds zero items.
     */
    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            MainActivity.imagePathList.clear();
            MainActivity.imagePathList.addAll(imageUris);
            Common.newDirectoryName = "" + (albumList.size() + 1);
            //try to find a directory name that doesnt already exist

            while (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) != null || (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) == null && MainActivity.directoryList.containsKey("New Doc " + Common.newDirectoryName))) {
                Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);
            }
            //creating a new directory
            if (MainActivity.imagePathList.size() > 0) {
                createDir(getFilesDir().getPath() + "/PdfConverter/" + "New Doc " + Common.newDirectoryName);
                FragmentManager fm = getSupportFragmentManager();
                GetOutsideMulitpleImages getOutsideMulitpleImages = GetOutsideMulitpleImages.newInstance("Some title");
                getOutsideMulitpleImages.show(fm, "fragment_alert");
            }
        }
    }

    /**
     * Counts the pages of PdfSelectActivity.selectedPdf off the main thread. If counting throws,
     * the count passed to the constructor is returned instead. A result above zero opens
     * OutsidePdfExtractFragment; otherwise a non-cancelable dialog is shown, and its OK button
     * closes this activity.
     */
    public class MyProgressUpdateTask extends AsyncTask<Integer, Integer, Integer> {

        int totalPages = 0;

        public MyProgressUpdateTask(int totalPages) {
            this.totalPages = totalPages;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                PdfUtils pdfUtils = new PdfUtils(GetOutsideImageIntentActivity.this);
                totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return totalPages;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A count of 0, for example from a failed count when the constructor was given 0,
            // takes the empty-PDF branch.
            if (result > 0) {
                FragmentManager fm = getSupportFragmentManager();
                OutsidePdfExtractFragment outsidePdfExtractFragment = OutsidePdfExtractFragment.newInstance("Some title");
                outsidePdfExtractFragment.show(fm, "fragment_alert");
            } else {
                new MaterialDialog.Builder(GetOutsideImageIntentActivity.this)
                        .content(getResources().getString(R.string.selected_pdf_is_empty))
                        .positiveText(R.string.OK)
                        .cancelable(false)
                        .iconRes(R.drawable.ic_dialog_alert)
                        .positiveColorRes(R.color.ytl_theme_blue_color)
                        .onPositive((dialog, which) -> {
                            dialog.cancel();
                            finish();
                        })
                        .show();
            }
        }
    }
}
