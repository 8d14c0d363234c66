/*
 * Receives a PDF from another app and hands it to the page-extraction dialog. onCreate rescans
 * filesDir/PdfConverter into the shared MainActivity.directoryList and rebuilds albumList from it.
 * It then resolves the incoming URI to a File, publishes its path and a free "New Doc N" name
 * through PdfSelectActivity's static fields, and starts a background page count. A positive count
 * opens EditPdfExtractFragment, which reads those statics and calls returnToImageListingPage to
 * reopen MainActivity on the new folder, while a count of zero shows an alert that finishes the
 * activity. The order matters: the folder map must be rebuilt before albums and before any name is
 * chosen, since all of them read the same static state.
 */
package org.renvavel.docscanner.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.utils.Common;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;
import org.renvavel.docscanner.helper.FileUtil;
import org.renvavel.docscanner.helper.Utils;
import org.renvavel.docscanner.model.Album;
import org.renvavel.docscanner.multiple_images.GetOutsideMulitpleImages;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;
import org.renvavel.docscanner.pdfExtract.PdfUtils;
import org.renvavel.docscanner.permissions.PermissionUtils;
import org.renvavel.docscanner.permissions.Permissions;

public class EditPdfIntentActivity extends BaseActivity {

    private File pdfFile;
    private Uri pdfUri;
    /**
     * Static and rebuilt on each prepareAlbums call. Its size seeds the number tried first for a
     * new folder name.
     */
    public static ArrayList<Album> albumList = new ArrayList<>();
    static Context context;
    Activity activity;
    Permissions permissions;
    PermissionUtils permissionUtilityClass;
    ArrayList<String> permissionsArraylist = new ArrayList<>();
    CreatePdfAndPreview createPdfAndPreview;
    CreateZipFile createZipFile;
    Utils utils;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.outside_intent_activity);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setUserProperty("onCreate", "PDF EditPdfIntentActivity Opened");
        mFirebaseAnalytics.setCurrentScreen(this, "PDF EditPdfIntentActivity Opened", null);

        // setContext runs first so helpers exist. updateRootDirectory must precede prepareAlbums,
        // which reads the map it replaces.
        setContext();
        updateRootDirectory();
        prepareAlbums();

        // Null when the intent matches no branch. The pdfUri.getPath() call below then throws and
        // is handled by the catch block.
        pdfUri = getExternalIntentData();

        try {
            // This File is replaced on the next line. Its only effect is to throw early on a null
            // URI.
            pdfFile = new File(pdfUri.getPath());

            pdfFile = FileUtil.from(this, pdfUri);
            if (pdfFile == null || !pdfFile.exists()) {

                // finish() does not stop this method, so the toast still shows. The return
                // prevents further work.
                finish();
                Toast.makeText(this, "Failed to load Pdf File!", Toast.LENGTH_SHORT).show();
                return;

            }
            Log.d("file", "File...:::: uti - " + pdfFile.getPath() + " file -" + pdfFile + " : " + pdfFile.exists());
            // Static hand-off read by both the page-count task and the extraction fragment.
            PdfSelectActivity.selectedPdf = pdfFile.getAbsolutePath();

            // Pick the first "New Doc N" name that isn't taken yet
            Common.newDirectoryName = "" + (albumList.size() + 1);
            // The condition holds whenever the key is present in the map, whether its value is
            // null or not. For example, with 3 albums it starts at "4", and if "New Doc 4" exists
            // it tries "5".
            while (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) != null ||
                    MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) == null &&
                            MainActivity.directoryList.containsKey("New Doc " + Common.newDirectoryName)) {

                Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);

            }

            PdfSelectActivity.selectedPdfName = "New Doc " + Common.newDirectoryName;


            // The constructor argument is overwritten with the real page count in doInBackground.
            new MyProgressUpdateTask(1).execute();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to load Pdf File!", Toast.LENGTH_SHORT).show();
            finish();
        }


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // CLEAR_TOP makes an existing MainActivity instance come to the front with the activities
        // above it removed, instead of stacking a new copy.
        Intent intent1 = new Intent(this, MainActivity.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent1);
        finish();
    }

    private void updateRootDirectory() {
        // A fresh TreeMap drops entries from earlier scans and keeps folder names in sorted order
        // for prepareAlbums.
        MainActivity.directoryList = new TreeMap<String, ArrayList<String>>();
        File directoryPath = new File(getFilesDir().getPath(), "/PdfConverter");
        Utils utils = new Utils(this);


        utils.displayDirectoryContents(directoryPath, false);


    }

    public void prepareAlbums() {

        // Each folder key becomes an Album with its entry count and its first entry as the cover.
        // An empty folder gets "" as the cover.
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
        activity = this;
        permissions = new Permissions(this, this);
        utils = new Utils(context);
        createZipFile = new CreateZipFile(context, activity);
        createPdfAndPreview = new CreatePdfAndPreview(this, activity);
    }

    /**
     * The checks run in order. SEND needs a type starting with application/pdf and takes
     * EXTRA_STREAM, VIEW and EDIT take the intent data, and otherwise a "PdfPath" extra is turned
     * into a file URI. A failure is printed and the URI found so far is returned.
     */
    private Uri getExternalIntentData() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        Uri uri = null;
        try {
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.startsWith("application/pdf")) {
                    uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                }
            } else if (Intent.ACTION_VIEW.equals(action)) {
                if (getIntent() != null) {

                    uri = getIntent().getData();


                }
            } else if (Intent.ACTION_EDIT.equals(action)) {
                if (getIntent() != null) {
                    uri = getIntent().getData();


                }
            } else if (intent.getStringExtra("PdfPath") != null) {
                uri = Uri.fromFile(new File(intent.getStringExtra("PdfPath")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Handles SEND by MIME type: a PDF follows the same naming and counting path as onCreate, text
     * and images go to their handlers. Afterwards it always also tries the "PdfPath" extra.
     */
    private void getExternalIntentData2() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("application/pdf")) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                try {
                    File result = FileUtil.from(this, uri);
                    Log.d("file", "File...:::: uti - " + result.getPath() + " file -" + result + " : " + result.exists());
                    PdfSelectActivity.selectedPdf = result.getAbsolutePath();


                    Common.newDirectoryName = "" + (albumList.size() + 1);
                    while (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) != null ||
                            MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) == null &&
                                    MainActivity.directoryList.containsKey("New Doc " + Common.newDirectoryName)) {

                        Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);

                    }

                    PdfSelectActivity.selectedPdfName = "New Doc " + Common.newDirectoryName;

                    new MyProgressUpdateTask(1).execute();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
            } else if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
            }
        }

        // Runs whatever the SEND branch did. A missing extra makes new File(null) throw
        // NullPointerException, which the catch absorbs.
        String stringUri = intent.getStringExtra("PdfPath");
        try {
            File result = new File(stringUri);
            Log.d("file", "File...:::: uti - " + result.getPath() + " file -" + result + " : " + result.exists());
            PdfSelectActivity.selectedPdf = result.getAbsolutePath();


            Common.newDirectoryName = "" + (albumList.size() + 1);
            while (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) != null ||
                    MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) == null &&
                            MainActivity.directoryList.containsKey("New Doc " + Common.newDirectoryName)) {

                Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);

            }

            PdfSelectActivity.selectedPdfName = "New Doc " + Common.newDirectoryName;

            new MyProgressUpdateTask(1).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    void handleSendText(Intent intent) {
        intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void replaceView() {

    }

    @Override
    public void onClick(View view) {

    }

    public void returnToImageListingPage(String folderName) {
        // Used by the extraction fragment. The folder name travels as the "folderName" extra, and
        // finish() keeps this activity out of the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("folderName", folderName);
        startActivity(intent);
        finish();
    }

    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {


            // Replaces the shared image list with the single shared URI before the dialog is
            // shown.
            MainActivity.imagePathList.clear();
            MainActivity.imagePathList.add(imageUri);
            Common.newDirectoryName = "" + (albumList.size() + 1);
            while (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) != null ||
                    MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) == null &&
                            MainActivity.directoryList.containsKey("New Doc " + Common.newDirectoryName)) {

                Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);

            }
            // createDir uses mkdir, so it succeeds only if PdfConverter already exists.
            createDir(getFilesDir().getPath() + "/PdfConverter/" + "New Doc " + Common.newDirectoryName);

            FragmentManager fm = getSupportFragmentManager();
            GetOutsideMulitpleImages outsideImagesDialog = GetOutsideMulitpleImages.newInstance("Some title");


            outsideImagesDialog.show(fm, "fragment_alert");
        }
    }


    private void createDir(String directoryName) {
        // Creates one directory level. The result of mkdir is not checked, and only the log line
        // follows.
        File storagePath = new File(directoryName);
        if (!storagePath.exists()) {
            storagePath.mkdir();
            Log.i("", "Created a new directory for PDF");
        }
    }

    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {


            MainActivity.imagePathList.clear();
            // Replaces the shared list with all streamed URIs. An empty list still picks a name,
            // but the size check below then skips folder creation and the dialog.
            MainActivity.imagePathList.addAll(imageUris);
            Common.newDirectoryName = "" + (albumList.size() + 1);
            while (MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) != null ||
                    MainActivity.directoryList.get("New Doc " + Common.newDirectoryName) == null &&
                            MainActivity.directoryList.containsKey("New Doc " + Common.newDirectoryName)) {

                Common.newDirectoryName = "" + (Integer.parseInt(Common.newDirectoryName) + 1);

            }
            if (MainActivity.imagePathList.size() > 0) {


                createDir(getFilesDir().getPath() + "/PdfConverter/" + "New Doc " + Common.newDirectoryName);

                FragmentManager fm = getSupportFragmentManager();
                GetOutsideMulitpleImages outsideImagesDialog = GetOutsideMulitpleImages.newInstance("Some title");


                outsideImagesDialog.show(fm, "fragment_alert");
            }

        }
    }

    public class MyProgressUpdateTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Starts as the caller's value and becomes the page count. The Integer result drives
         * onPostExecute.
         */
        int totalPages = 0;

        public MyProgressUpdateTask(int totalPages) {
            this.totalPages = totalPages;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... args) {
            try {
                PdfUtils pdfUtils = new PdfUtils(EditPdfIntentActivity.this);
                // If counting throws, the constructor value survives, so callers passing 1 still
                // get a positive result and the dialog opens.
                totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));


            } catch (Exception e) {
                e.printStackTrace();
            }


            return totalPages;
        }

        @Override
        protected void onPostExecute(Integer size) {

            try {
                // Any positive count opens the extraction dialog. Zero or less shows the empty-PDF
                // alert.
                if (size > 0) {
                    FragmentManager fm = getSupportFragmentManager();
                    // The string is stored as the fragment's "rowId" argument.
                    EditPdfExtractFragment editPdfExtractFragment = EditPdfExtractFragment.newInstance("EditPdfExtractFragment");

                    editPdfExtractFragment.show(fm, "fragment_alert");

                } else {


                    // A non-cancelable alert. Pressing OK closes it and finishes this activity.
                    new MaterialDialog.Builder(EditPdfIntentActivity.this)
                            .content(getResources().getString(R.string.selected_pdf_is_empty))
                            .positiveText(R.string.OK)
                            .cancelable(false)

                            .iconRes(R.drawable.ic_dialog_alert)
                            .positiveColorRes(R.color.ytl_theme_blue_color)

                            .onPositive((dialog, which) -> {

                                dialog.cancel();
                                EditPdfIntentActivity.this.finish();

                            }).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }


}
