/*
 * Receives content shared from other apps (a PDF, one image or several images) and routes it into
 * the scanner's document flow. On create it rebuilds the shared folder map from the app's
 * PdfConverter directory, turns that map into album entries, then reads the incoming intent. Each
 * handled branch picks an unused "New Doc N" name, starts at album count plus one, and stores it
 * in Common.newDirectoryName. It then hands off to a dialog fragment through static fields on
 * MainActivity and PdfSelectActivity. The PDF branch first counts pages on a background task.
 */
package org.renvavel.docscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.utils.Common;
import com.ytlcomms.ussp.utils.widget.CustomProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;
import org.renvavel.docscanner.helper.FileUtil;
import org.renvavel.docscanner.helper.Utils;
import org.renvavel.docscanner.model.Album;
import org.renvavel.docscanner.multiple_images.GetOutsideMulitpleImages;
import org.renvavel.docscanner.pdfExtract.OutsidePdfExtractFragment;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;
import org.renvavel.docscanner.pdfExtract.PdfUtils;

public class GetOutsideIntentActivity extends BaseActivity {
    /**
     * Static and shared across instances; prepareAlbums clears and refills it, and its size seeds
     * the number used for a new document name.
     */
    public static ArrayList<Album> albumList = new ArrayList<Album>();
    Utils utils;
    static Context context;
    Activity activity;
    CreateZipFile createZipFile;
    CreatePdfAndPreview createPdfAndPreview;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.outside_intent_activity);
        // Puts a progress dialog bound to this activity into a static field of ScanActivity, so
        // code there shows its progress on this screen.
        ScanActivity.mProgressDialog = new CustomProgressDialog(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setUserProperty("onCreate", "PDF GetOutsideIntentActivity Opened");
        mFirebaseAnalytics.setCurrentScreen(this, "PDF GetOutsideIntentActivity Opened", null /* class override */);
        setContext();

        // These three calls must stay in this order: prepareAlbums reads the map that
        // updateRootDirectory resets, and the intent handling reads both albumList and that map to
        // choose a free name.
        updateRootDirectory();
        prepareAlbums();
        getExternalIntentData();
    }

    /**
     * Going back reopens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing MainActivity
     * instance is brought forward rather than stacked again.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Intent in=new Intent(this, MainActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        this.finish();
    }
    private void updateRootDirectory() {
        // A new empty TreeMap replaces any earlier map before the folder is scanned, so keys from
        // a previous visit do not carry over, and keys iterate in sorted order.
        MainActivity.directoryList = new TreeMap<String, ArrayList<String>>();
        File rootDirectory = new File(getFilesDir().getPath(), "/PdfConverter");
        Utils utils = new Utils(this);
        utils.displayDirectoryContents(rootDirectory, false);
    }

    /**
     * Builds one Album per map key, using the list size as the count and the first path as the
     * cover, or an empty cover when the list is empty. For example, key "New Doc 1" with two paths
     * a.jpg and b.jpg gives Album("New Doc 1", 2, "a.jpg").
     */
    public void prepareAlbums() {
        if (albumList != null) {
            albumList.clear();
            for (String key : MainActivity.directoryList.keySet()) {
                System.out.println("The key is: " + key + ",value is :" + MainActivity.directoryList.get(key));
                if (MainActivity.directoryList.get(key).size() > 0) {
                    Album album = new Album(key, MainActivity.directoryList.get(key).size(), MainActivity.directoryList.get(key).get(0));
                    System.out.println("the image path:" + MainActivity.directoryList.get(key).get(0));
                    albumList.add(album);
                } else {
                    Album album = new Album(key, MainActivity.directoryList.get(key).size(), "");
                    albumList.add(album);
                }
            }
        }
    }

    private void setContext() {
        context = this;
        activity = (Activity) this;
        utils = new Utils(context);
        createZipFile = new CreateZipFile(context, activity);
        createPdfAndPreview = new CreatePdfAndPreview(context, activity);
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Counts the pages of PdfSelectActivity.selectedPdf off the UI thread, then either opens the
     * extract fragment or tells the user the PDF is empty.
     */
    public class MyProgressUpdateTask extends AsyncTask<Integer, Integer, Integer> {
        int totalPages = 0;

        public MyProgressUpdateTask(int totalPages) {
            this.totalPages = totalPages;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                PdfUtils pdfUtils = new PdfUtils(GetOutsideIntentActivity.this);
                File file = new File(PdfSelectActivity.selectedPdf);
                // The constructor's value is overwritten here; any exception while counting sets
                // the result to 0, which leads to the empty-PDF dialog.
                totalPages = pdfUtils.efficientPDFPageCount(file);
            } catch (Exception e) {
                e.printStackTrace();
                totalPages = 0;
            }
            return totalPages;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        protected void onPostExecute(Integer totalPages) {

            try {
                // Zero or negative counts show a non-cancelable dialog whose OK button closes this
                // activity.
                if (totalPages > 0) {
                    FragmentManager fm = GetOutsideIntentActivity.this.getSupportFragmentManager();
                    OutsidePdfExtractFragment alertDialog = OutsidePdfExtractFragment.newInstance("Some title");
                    alertDialog.show(fm, "fragment_alert");
                } else {
                    new MaterialDialog.Builder((Activity) GetOutsideIntentActivity.this)
                            .content(getResources().getString(R.string.selected_pdf_is_empty))
                            .positiveText(R.string.OK)
                            .cancelable(false)
                            .iconRes(R.drawable.ic_dialog_alert)
                            .positiveColorRes(R.color.ytl_theme_blue_color)
                            .onPositive((dialog, which) -> {
                                dialog.cancel();
                                GetOutsideIntentActivity.this.finish();
                            }).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void getExternalIntentData() {
        Intent intent;
        String action = null;

        try {
            // Get intent, action and MIME type
            intent = getIntent();
            action = intent.getAction();
            String type = intent.getType();

            // Only ACTION_SEND with a MIME type reaches the single-item handlers; a null type
            // falls through to the final else, which shows a toast and finishes.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.startsWith("application/pdf")) {
                    Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    try {
                        // The resulting path goes into a static field that the page-count task and
                        // the extract fragment read.
                        PdfSelectActivity.selectedPdf = FileUtil.from(this, uri).getAbsolutePath();
                        // Name search: with 3 albums it tries "New Doc 4"; if that key exists in
                        // the map, whether its value is a list or null, it moves to 5, and so on
                        // until it finds a key the map lacks.
                        Common.newDirectoryName =  "" + (albumList.size() + 1);
                        while (true) {
                            if (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) != null) {
                                Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);
                            } else if (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) == null && MainActivity.directoryList.containsKey("New Doc " + Common.newDirectoryName)) {
                                Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);
                            } else {
                                break;
                            }
                        }
                        PdfSelectActivity.selectedPdfName = "New Doc " + Common.newDirectoryName;
                        // The argument 1 does not matter, because doInBackground replaces
                        // totalPages with the real count.
                        MyProgressUpdateTask myProgressUpdateTask = new MyProgressUpdateTask(1);
                        myProgressUpdateTask.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToast(getResources().getString(R.string.please_try_again));
                        this.finish();
                    }
                } else if ("text/plain".equals(type)) {
                    handleSendText(intent); // Handle text being sent
                } else if (type.startsWith("image/")) {
                    handleSendImage(intent); // Handle single image being sent
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    handleSendMultipleImages(intent); // Handle multiple images being sent
                }
            } else {
                // Handle other intents, such as being started from the home screen
                showToast("Not able to parse Data");
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getResources().getString(R.string.please_try_again));
        }
    }

    void handleSendText(Intent intent) {
        intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Opens MainActivity with the given folder in the "folderName" extra, clearing activities
     * above it, and closes this one.
     */
    public void returnToImageListingPage(String largeDirectoryId){
        Intent in=new Intent(this,MainActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.putExtra("folderName",largeDirectoryId);
        startActivity(in);
        this.finish();
    }

    /**
     * With no EXTRA_STREAM uri, nothing is created and no dialog appears.
     */
    void handleSendImage(Intent intent) {

        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            // The shared list is cleared first, so the fragment sees only this image and nothing
            // left from earlier selections.
            MainActivity.imagePathList.clear();
            MainActivity.imagePathList.add(imageUri);

            // Same free-name search as the PDF branch: start at album count plus one and advance
            // past any existing key.
            Common.newDirectoryName =  "" + (albumList.size() + 1);
            while (true) {
                if (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) != null) {
                    Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);
                } else if (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) == null && MainActivity.directoryList.containsKey("New Doc " + Common.newDirectoryName)) {
                    Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);
                } else {
                    break;
                }
            }

            // The folder is created under the same name the search chose, so the fragment opened
            // next finds it through Common.newDirectoryName.
            String directoryName = getFilesDir().getPath() + "/PdfConverter/" + "New Doc " + Common.newDirectoryName;
           createDir(directoryName);
           FragmentManager fm = getSupportFragmentManager();
           GetOutsideMulitpleImages alertDialog = GetOutsideMulitpleImages.newInstance("Some title");
            alertDialog.show(fm, "fragment_alert");
        }
    }

    /**
     * Creates the folder only if it is absent; mkdir creates just the last path element, so the
     * PdfConverter parent must already exist.
     */
    private void createDir(String directoryName) {
        File dir = new File(directoryName);
        if (!dir.exists()) {
            dir.mkdir();
            Log.i("", "Created a new directory for PDF");
        }
    }

    void handleSendMultipleImages(Intent intent) {
        // A missing list leaves everything unchanged and shows nothing.
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            MainActivity.imagePathList.clear();
            MainActivity.imagePathList.addAll(imageUris);

            // Same free-name search as the single-image branch: start at album count plus one and
            // advance past any existing key.
            Common.newDirectoryName =  "" + (albumList.size() + 1);
            while (true) {
                if (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) != null) {
                    Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);
                } else if (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) == null && MainActivity.directoryList.containsKey("New Doc " + Common.newDirectoryName)) {
                    Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);
                } else {
                    break;
                }
            }
            // An empty list still updates Common.newDirectoryName but creates no folder and shows
            // no dialog.
            if(MainActivity.imagePathList.size() > 0 ){
                String directoryName = getFilesDir().getPath() + "/PdfConverter/" + "New Doc " + Common.newDirectoryName;
                createDir(directoryName);
                FragmentManager fm = getSupportFragmentManager();
                GetOutsideMulitpleImages alertDialog = GetOutsideMulitpleImages.newInstance("Some title");
                alertDialog.show(fm, "fragment_alert");
            }
        }
    }

    @Override
    public void replaceView() {

    }
}
