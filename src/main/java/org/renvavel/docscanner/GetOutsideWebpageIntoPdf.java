/*
 * Takes content shared from another app and turns it into app documents. A shared http or https
 * link is loaded into a WebView; once the page reports full progress, the two buttons print it to
 * an A4 PDF in the app's files directory and then either share it or count its pages in the
 * background and open the edit dialog. Shared images instead reserve a free "New Doc N" folder and
 * open the image dialog. The code reads and writes static state: MainActivity.directoryList and
 * imagePathList, Common.newDirectoryName and PdfSelectActivity.selectedPdf. onCreate rebuilds the
 * folder map and album list before it reads the intent, because every folder-number search reads
 * them.
 */
package org.renvavel.docscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.common.Constants;
import com.scanlibrary.utils.Common;
import com.ytlcomms.ussp.utils.widget.CustomProgressDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;
import org.renvavel.docscanner.helper.FileUtil;
import org.renvavel.docscanner.helper.Utils;
import org.renvavel.docscanner.model.Album;
import org.renvavel.docscanner.multiple_images.GetOutsideMulitpleImages;
import org.renvavel.docscanner.pdfExtract.OutsidePdfExtractEditFragment;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;
import org.renvavel.docscanner.pdfExtract.PdfUtils;

public class GetOutsideWebpageIntoPdf extends BaseActivity {
    /**
     * Rebuilt by prepareAlbums on every onCreate; its size is the starting number when a free "New
     * Doc N" folder name is searched for.
     */
    public static ArrayList<Album> albumList = new ArrayList<>();
    Bitmap bmp;
    /**
     * Set to true only when the WebChromeClient reports progress 100 and back to false while a
     * later page loads; both save buttons refuse to print until it is true.
     */
    boolean pageLoaded = false;
    Activity activity;
    Utils utils;
    CreatePdfAndPreview createPdfAndPreview;
    /**
     * Static so the print callback can build the FileProvider URI; setContext assigns it on every
     * onCreate.
     */
    static Context context;
    CreateZipFile createZipFile;
    private int PERMISSION_REQUEST = 0;
    private ImageView cancelBtn;
    private Button shareBtn;
    private Button editPdfBtn;
    private TextView titleText;
    String sharedText;
    private FirebaseAnalytics mFirebaseAnalytics;
    private WebView webView;
    /**
     * Cleared at the start of savePdf and restored in both print callbacks, so a second tap during
     * a print job returns without starting another one.
     */
    private boolean allowSave = true;


    /**
     * Draws the picture onto an ARGB_8888 bitmap of the drawable's intrinsic size;
     * Bitmap.createBitmap throws if that width or height is zero or negative.
     */
    private static Bitmap pictureDrawable2Bitmap(PictureDrawable pictureDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPicture(pictureDrawable.getPicture());
        return bitmap;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception in setup is only printed, so the activity stays open in whatever state it
        // reached.
        try {


            setLocale();
            setContentView(R.layout.outside_webpage_url_layout);
            ScanActivity.mProgressDialog = new CustomProgressDialog(this);

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setUserProperty("onCreate", "PDF GetOutsideImageIntentActivity Opened");
            mFirebaseAnalytics.setCurrentScreen(this, "PDF GetOutsideImageIntentActivity Opened", null /* class override */);
            // The order matters: updateRootDirectory must refill directoryList before
            // prepareAlbums reads it, and getExternalIntentData comes last because its folder
            // numbering uses albumList and directoryList.
            setContext();
            initLayout();
            updateRootDirectory();
            prepareAlbums();
            getExternalIntentData();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initLayout() {
        editPdfBtn = findViewById(R.id.editPdfBtn);
        editPdfBtn.setText("Edit PDF");
        shareBtn = findViewById(R.id.shareBtn);
        shareBtn.setText("Share PDF");
        titleText = findViewById(R.id.titleText);
        titleText.setText("Save Webpage As PDF");
        cancelBtn = findViewById(R.id.cancelBtn);
        // Only finishes this activity, unlike onBackPressed, which also restarts MainActivity.
        cancelBtn.setOnClickListener(v -> {
            finish();
        });
        webView = (WebView) findViewById(R.id.webView);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void replaceView() {

    }

    /**
     * Clears any activities above MainActivity and passes the folder name, so the listing opens on
     * that folder.
     */
    public void returnToImageListingPage(String folderName) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("folderName", folderName);
        startActivity(intent);
        finish();
    }


    private void initWebView(String url) {
        try {

            // The dialog stays up until onPageFinished calls ScanActivity.hideLoader.
            ScanActivity.mProgressDialog = new CustomProgressDialog(this);
            ScanActivity.mProgressDialog.setTitle(getString(R.string.please_wait));
            ScanActivity.mProgressDialog.show();
            webView.setWebViewClient(new CustomWebViewClient());
            WebSettings webSettings = webView.getSettings();
            // JavaScript is on so pages render as in a browser, while file access is off so the
            // loaded page cannot read local files through file URLs.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setDisplayZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.clearCache(true);
            webView.clearHistory();
            webView.setHorizontalScrollBarEnabled(true);
            // Starts the page at 120 percent scale; wide viewport plus zoom support let the user
            // zoom out from there.
            webView.setInitialScale(120);
            webView.setScrollContainer(true);
            webView.bringToFront();
            webView.setScrollbarFadingEnabled(true);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Full progress is the only signal that enables printing; a partly loaded page
                    // is never printed.
                    if (newProgress == 100) {
                        pageLoaded = true;
                    } else {
                        pageLoaded = false;
                    }
                }
            });

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }


    /**
     * sharedText has already passed isWebUrl in handleSendWebpageUrl, so only http or https
     * addresses reach loadUrl.
     */
    private void renderPost() {
        webView.loadUrl(sharedText);
    }

    /**
     * Print path that opens the PDF for editing inside the app; before loading completes it only
     * shows a toast.
     */
    public void editPdfInsideApp(View view) {
        if (pageLoaded) {
            savePdf(false);
        } else {
            showToast(getResources().getString(R.string.please_wait_page_still_loading));
        }

    }

    /**
     * Same as editPdfInsideApp, but the finished PDF is handed to another app through a send
     * intent.
     */
    public void createImageAndShare(View view) {
        if (pageLoaded) {
            savePdf(true);
        } else {
            showToast(getResources().getString(R.string.please_wait_page_still_loading));
        }

    }


    /**
     * Keeps every navigation inside this WebView, so redirects and link taps never leave the
     * activity.
     */
    private class CustomWebViewClient extends WebViewClient {

        // handle URL redirection inside app rather than open external browser
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells WebView the app has handled the navigation itself by loading
            // the URL here.
            view.loadUrl(url);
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
            // Hides the loader shown in initWebView; this runs for every finished page, including
            // each redirect.
            ScanActivity.hideLoader();

        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
            // Sending the cancel message stops the load instead of following more redirects.
            cancelMsg.sendToTarget();

        }

    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, then MainActivity is brought back with everything above it
        // cleared.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    /**
     * This method updates the Root Directory variable used for storing the Folder list
     */
    private void updateRootDirectory() {
        // Set the Root Directory
        MainActivity.directoryList = new TreeMap<String, ArrayList<String>>();
        // directoryList was just replaced with an empty sorted map, so no folder entries from an
        // earlier visit survive the rescan of filesDir/PdfConverter.
        File rootDirectory = new File(this.getFilesDir().getPath(), "/PdfConverter");

        // Display List of Folders
        new Utils(this).displayDirectoryContents(rootDirectory, false);
    }

    /**
     * This method would display list of all the albums - in this case we are assigning the first image of each
     * folder(album) to display.
     */
    public void prepareAlbums() {
        if (albumList != null) {
            albumList.clear();

            for (String key : MainActivity.directoryList.keySet()) {
                System.out.println("The key is: " + key + ",value is :" + String.valueOf(MainActivity.directoryList.get(key)));
                // A folder with images uses its first path as the cover; an empty folder still
                // gets an album, with count 0 and an empty cover path.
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


    private void setContext() {
        // Assigns the static context as well, so callbacks that outlive this call read the newest
        // instance.
        this.context = this;
        this.activity = this;
        this.utils = new Utils(this);
        this.createZipFile = new CreateZipFile(this.context, this.activity);
        this.createPdfAndPreview = new CreatePdfAndPreview(this, activity);
    }


    private void getExternalIntentData() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendWebpageUrl(intent); // Handle text being sent
            } else if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
            } else if (type.startsWith("text/")) {
                handleSendWebpageUrl(intent); // Handle text being sent
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent); // Handle multiple images being sent
            }
        } else {
            // Handle other intents
            showToast("Not able to parse Data");
        }

    }

    // code for creating pdf

    private void savePdf(boolean sharePdf) {
        if (!allowSave) {
            return;
        }
        allowSave = false;
        ScanActivity.mProgressDialog = new CustomProgressDialog(this);
        ScanActivity.mProgressDialog.setTitle(getString(R.string.processing));
        ScanActivity.mProgressDialog.show();
        // The name is day_month_year with the hour written straight after the year, then minutes
        // and seconds; Locale.US keeps the digits ASCII, and two saves in the same second get the
        // same name.
        final String jobName = String.format("%s.pdf", new SimpleDateFormat("dd_MM_yyyyHH_mm_ss", Locale.US).format(new Date()));
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        // A4 page at 600 dpi with no margins, so the PDF takes the WebView's print layout edge to
        // edge.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

        // Output folder is filesDir/PdfFiles; PdfPrint writes jobName there and returns the full
        // path through the callback.
        File dir = new File(getFilesDir() + "/PdfFiles/");
        PdfPrint mPdfPrint = new PdfPrint(attributes);
        mPdfPrint.print(printAdapter, dir, jobName, new PdfPrint.CallbackPrint() {
            @Override
            public void onSuccess(String path) {
                ScanActivity.hideLoader();
                // Re-enabled before branching, so a share or edit that fails later still allows
                // another save.
                allowSave = true;
                // A content URI from the FileProvider, whose authority comes from a string
                // resource, lets receiving apps read the file in app-private storage.
                Uri pdfUri = FileProvider.getUriForFile(GetOutsideWebpageIntoPdf.this, getString(R.string.content_provide_path), new File(path));
                if (sharePdf) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_SUBJECT, jobName);
                    share.setType("application/pdf");
                    share.putExtra(Intent.EXTRA_STREAM, pdfUri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // setFlags replaces all flags set so far, so the intent carries just the
                    // read-grant flag.
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (Constants.SHOW_ADS) {
                        share.putExtra(Intent.EXTRA_TEXT, "Created By - " + getString(R.string.app_name));
                    }
                    // Started directly without a chooser; the system picks or asks for the
                    // receiving app.
                    activity.startActivity(share);
                } else {
                    try {
                        File file = FileUtil.from(GetOutsideWebpageIntoPdf.this, Uri.fromFile(new File(path)));
                        Log.d("file", "File...:::: uti - " + file.getPath() + " file -" + file + " : " + file.exists());
                        // This path is what MyProgressUpdateTask counts pages from.
                        PdfSelectActivity.selectedPdf = file.getAbsolutePath();
                        // Starts at album count plus one and counts up while "New Doc N" is a key
                        // in directoryList, mapped to a list or to null; e.g. with 3 albums and
                        // folders "New Doc 4" and "New Doc 5" present, the name becomes "New Doc
                        // 6".
                        Common.newDirectoryName = "" + (albumList.size() + 1);
                        while (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) != null
                                || (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) == null
                                && MainActivity.directoryList.containsKey("New Doc " + Common.newDirectoryName))) {
                            Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);
                        }
                        PdfSelectActivity.selectedPdfName = "New Doc " + Common.newDirectoryName;
                        // The 1 is only the starting page count, returned as the result if
                        // counting throws.
                        new MyProgressUpdateTask(1).execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                ScanActivity.hideLoader();
                allowSave = true;
                // Shows the exception message so the user sees why saving failed.
                Toast.makeText(getApplicationContext(), String.format("Exception while saving the file and the exception is %s", e.getMessage()), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void handleSendWebpageUrl(Intent intent) {
        // A null EXTRA_TEXT ends the method with no toast and no WebView setup.
        sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (sharedText != null) {
            // The whole trimmed text must be a URL: text with words before the address gets a
            // different scheme and is rejected, while an address in capitals like HTTPS passes
            // because the comparison ignores case.
            if (!isWebUrl(sharedText)) {
                showToast("Not able to parse Data");
                return;
            }
            initWebView(sharedText);
            renderPost();

        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Replaces imagePathList with the single shared URI, reserves a free "New Doc N" folder the
     * same way savePdf does, creates it and opens the image dialog; a null stream does nothing.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            MainActivity.imagePathList.clear();
            MainActivity.imagePathList.add(imageUri);
            Common.newDirectoryName = "" + (albumList.size() + 1);
            while (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) != null
                    || (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) == null
                    && MainActivity.directoryList.containsKey("New Doc " + Common.newDirectoryName))
            ) {
                Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);
            }
            //creating the image folder
            createDir(this.getFilesDir().getPath() + "/PdfConverter/" + "New Doc " + Common.newDirectoryName);
            // Bring Up a Fragment for asking directory name
            FragmentManager fm = getSupportFragmentManager();
            GetOutsideMulitpleImages alertDialog = GetOutsideMulitpleImages.newInstance("Some title");
            alertDialog.show(fm, "fragment_alert");

        }
    }

    /**
     * mkdir creates only the last path segment, so PdfConverter must already exist for the folder
     * to appear.
     */
    private void createDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
            Log.i("", "Created a new directory for PDF");
        }
    }


    /**
     * Same flow as handleSendImage for several URIs; an empty list still clears imagePathList and
     * picks a name but creates no folder and shows no dialog.
     */
    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            MainActivity.imagePathList.clear();
            MainActivity.imagePathList.addAll(imageUris);
            Common.newDirectoryName = "" + (albumList.size() + 1);
            while (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) != null
                    || (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) == null
                    && MainActivity.directoryList.containsKey("New Doc " + Common.newDirectoryName))
            ) {
                Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);
            }
            if (MainActivity.imagePathList.size() > 0) {
                createDir(this.getFilesDir().getPath() + "/PdfConverter/" + "New Doc " + Common.newDirectoryName);
                // Bring Up a Fragment for asking directory name
                FragmentManager fm = getSupportFragmentManager();
                GetOutsideMulitpleImages alertDialog = GetOutsideMulitpleImages.newInstance("Some title");
                alertDialog.show(fm, "fragment_alert");
            }


        }
    }

    /**
     * Counts the pages of PdfSelectActivity.selectedPdf off the main thread, then on the main
     * thread either opens the PDF edit dialog or reports an empty PDF.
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
        protected Integer doInBackground(Integer... numbers) {
            try {
                // If counting throws, the value passed to the constructor is returned, so the edit
                // dialog still opens.
                totalPages = new PdfUtils(
                        GetOutsideWebpageIntoPdf.this).efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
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
            // Any positive page count opens the edit dialog; zero falls through to the empty-PDF
            // message.
            if (result > 0) {
                // Bring Up a Fragment for asking directory name
                FragmentManager fm = getSupportFragmentManager();
                OutsidePdfExtractEditFragment alertDialog = OutsidePdfExtractEditFragment.newInstance("Some title");
                alertDialog.show(fm, "fragment_alert");
                return;
            }

            // The dialog cannot be dismissed by touch or back; OK closes it and this activity
            // together.
            new MaterialDialog.Builder(GetOutsideWebpageIntoPdf.this)
                    .content(getResources().getString(R.string.selected_pdf_is_empty))
                    .positiveText(R.string.OK)
                    .cancelable(false)
                    .iconRes(R.drawable.ic_dialog_alert)
                    .positiveColorRes(R.color.ytl_theme_blue_color)
                    .onPositive((dialog, which) -> {
                        dialog.cancel();
                        GetOutsideWebpageIntoPdf.this.finish();
                    })
                    .show();

        }
    }


}
