/*
 * Displays a PDF handed to the app by another app, and lets the user save, share, re-orient or
 * edit it. The incoming intent gives a content Uri. FileUtil.from turns that Uri into a local
 * File, which supplies the title, the share subject, the edit path and the copy source. The viewer
 * itself always renders from the Uri. Password-protected files are handled inside showPdf: its
 * error callback opens a password dialog, and the dialog calls showPdf again with the typed
 * password. Saving is a two-step round trip: the user picks a folder through the system picker,
 * and onActivityResult then copies the file there.
 */
package org.renvavel.docscanner.viewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.common.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.renvavel.docscanner.PreviewImageActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.helper.FileUtil;
import org.renvavel.docscanner.helper.FolderUtils;

public class PdfViewerActivity extends BaseActivity {


    private static final String TAG = "PdfViewerActivity";

    PDFView pdfView;
    Toolbar toolbar;
    /**
     * Local File resolved from pdfUri in onCreate. When it is null or missing, the activity
     * finishes before any menu action can use it.
     */
    File pdfFile;
    /**
     * Source Uri that showPdf renders and that sharing sends as EXTRA_STREAM.
     */
    Uri pdfUri;
    /**
     * Count of password errors seen so far. At 0 the plain prompt is shown; above 0 the "Incorrect
     * Password" prompt is shown. It is never reset while the activity lives.
     */
    int count = 0;
    /**
     * Password passed back into showPdf when the orientation menu items reload the document.
     */
    String pswd;
    /**
     * Orientation flag kept so a reload keeps the layout. false means vertical scrolling and true
     * means horizontal page swiping.
     */
    boolean isSwipeHorizontallyEnabled = false;


    /**
     * Copies src byte for byte into dst in 1 KB chunks. FileOutputStream truncates dst if it
     * already exists. The loop stops when read returns -1 at end of stream.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {

            byte[] buffer = new byte[1024];

            int length;
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLocale();
        setContentView(R.layout.pdf_viewer_activity_layout);

        pdfView = (PDFView) findViewById(R.id.pdfv);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Pdf Viewer");

        // Returns null when the intent's action or type does not match a supported case.
        pdfUri = getExternalIntentData();

        if (pdfUri == null) {
            finish();
            Toast.makeText(this, "Failed to load Pdf File!", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            pdfFile = new File(pdfUri.getPath());
            // The File that FileUtil.from returns replaces the one built from the Uri path, so
            // only the resolved copy is checked and used below.
            pdfFile = FileUtil.from(this, pdfUri);

            if (pdfFile == null || !pdfFile.exists()) {
                finish();
                Toast.makeText(this, "Failed to load Pdf File!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The first load passes an empty password. A protected file then reaches the password
            // branch of the onError callback.
            showPdf(pdfUri, "", isSwipeHorizontallyEnabled);
            getSupportActionBar().setTitle(pdfFile.getName());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.edit_pdf, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
            // Starts the folder picker; the copy happens later in onActivityResult under request
            // code 9001.
            if (id == R.id.action_download) {
                moveToPhoneImagePath();
                return true;

            } else if (id == R.id.action_share) {
                try {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_SUBJECT, pdfFile.getName());
                    share.setType("application/pdf");
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Shares the original Uri rather than the local copy, with read permission
                    // granted to the receiver.
                    share.putExtra(Intent.EXTRA_STREAM, pdfUri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The promotional line is added only when Constants.SHOW_ADS is set.
                    if (Constants.SHOW_ADS)
                        share.putExtra(Intent.EXTRA_TEXT, "Created By - Sign Doc");
                    startActivity(share);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;

            // Both orientation items rebuild the whole view via showPdf, so rendering restarts
            // from page 0.
            } else if (id == R.id.action_vertical_view) {
                isSwipeHorizontallyEnabled = false;
                showPdf(pdfUri, pswd, isSwipeHorizontallyEnabled);
                return true;

            } else if (id == R.id.action_horizontal_view) {
                isSwipeHorizontallyEnabled = true;
                showPdf(pdfUri, pswd, isSwipeHorizontallyEnabled);
                return true;

            // Hands the local copy's absolute path to EditPdfIntentActivity and then closes this
            // viewer, so Back does not return here.
            } else if (id == R.id.action_edit_pdf) {
                try {
                    Intent intent2 = new Intent(PdfViewerActivity.this, EditPdfIntentActivity.class);
                    intent2.putExtra("PdfPath", pdfFile.getAbsoluteFile().toString());
                    startActivity(intent2);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            } else if (id == android.R.id.home) {
                finish();
                return true;

            }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void replaceView() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset on every result, whatever the request code.
        PreviewImageActivity.selectedPos = 0;
        // 9001 matches the request code used in moveToPhoneImagePath.
        if (requestCode == 9001) {
            if (resultCode == Activity.RESULT_OK) {

                // The last segment of the tree Uri, used only as the folder name shown in the
                // success toast.
                String fileName = data.getData().getLastPathSegment();
                String path = FolderUtils.getFullPathFromTreeUri(data.getData(), PdfViewerActivity.this);

                // A resolved path of "/" means the picked tree could not be mapped to a usable
                // folder, so the user is asked to pick another one.
                if (path.equals("/")) {
                    new MaterialDialog.Builder(this)
                            .content("Document save to this folder is not allowed , Please select other folder.")
                            .positiveText(R.string.OK)
                            .cancelable(false)
                            .iconRes(R.drawable.ic_dialog_alert)
                            .show();
                    return;
                }

                try {
                    File destFile = new File(path, pdfFile.getName());
                    // Any copy failure is only logged, and the success toast is skipped because it
                    // sits after the copy.
                    copyFile(pdfFile, destFile);
                    Toast.makeText(PdfViewerActivity.this, pdfFile.getName() + ".pdf file saved successfuly at folder - " + fileName, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public void onClick(View v) {

    }

    private void moveToPhoneImagePath() {
        // ACTION_OPEN_DOCUMENT_TREE lets the user pick a directory; the chooser wraps it with a
        // title.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(Intent.createChooser(intent, "Choose Folder to save file"), 9001);
    }

    /**
     * Configures and loads PDFView from the Uri, starting at page 0 with 10 dp spacing, a scroll
     * handle, antialiasing and annotations. The password goes to the viewer through password().
     * Errors are caught only to be logged, except the password error handled in onError.
     */
    private void showPdf(Uri pdfUri, String password, boolean isSwipeHorizontal) {
        pswd = password;

        try {
            pdfView.fromUri(pdfUri)
                    .defaultPage(0)
                    .enableAnnotationRendering(true)
                    .swipeHorizontal(isSwipeHorizontal)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10) // in dp
                    .enableAntialiasing(true)
                    .enableSwipe(true)
                    .enableAnnotationRendering(true)
                    .onLoad(nbPages -> Log.e(TAG, "nbPages " + nbPages))
                    .onPageError((page, t) -> Log.e(TAG, "Cannot load page " + page))
                    .onPageError((page, t) -> Log.e(TAG, "Cannot load page " + page, t))
                    .onError((t) -> {

                        // Password errors are recognised by this message substring. On the first
                        // one (count 0), count becomes 1 and a plain prompt for 2 to 50 characters
                        // calls showPdf again with the input.
                        if (t != null && t.getMessage() != null && t.getMessage().contains("Password required or incorrect password")) {
                            if (count == 0) {
                                count++;
                                new MaterialDialog.Builder(this)
                                        .title("This File is Protected")
                                        .inputRangeRes(2, 50, R.color.material_red_500)
                                        .input("Password", null, (dialog, input) -> {
                                            showPdf(pdfUri, input.toString(), isSwipeHorizontal);
                                        })
                                        .show();


                                // The return stops the second block from also firing on the first
                                // failure.
                                return;
                            }
                        }


                        // Reached when count is already at least 1. Example: a wrong first entry
                        // makes count go 1 to 2 and shows this prompt, and each further wrong
                        // entry repeats it.
                        if (t != null && t.getMessage() != null && t.getMessage().contains("Password required or incorrect password")) {
                            count++;
                            new MaterialDialog.Builder(this)
                                    .content("Incorrect Password, Please try Again!")
                                    .title("This File is Protected")
                                    .inputRangeRes(2, 50, R.color.material_red_500)
                                    .input("Password", null, (dialog, input) -> {
                                        showPdf(pdfUri, input.toString(), isSwipeHorizontal);
                                    })
                                    .show();

                        }
                    })
                    .password(password)
                    .onPageChange((page, pageCount) -> {
                    })
                    .load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Picks the document Uri according to the intent action. SEND with a type starting
     * "application/pdf" reads EXTRA_STREAM. VIEW and EDIT read getData(). Any other action, or
     * SEND with another type, returns null.
     */
    private Uri getExternalIntentData() {

        String action;
        String data_type;
        Intent intent;
        intent = getIntent();
        action = intent.getAction();
        data_type = intent.getType();

        Uri imagePathUriOut = null;

        if (Intent.ACTION_SEND.equals(action) && data_type != null) {
            if (data_type.startsWith("application/pdf")) {
                try {
                    imagePathUriOut = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }
            }
        } else if (Intent.ACTION_VIEW.equals(action)) {
            try {
                if (intent != null) {
                    imagePathUriOut = intent.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } else if (Intent.ACTION_EDIT.equals(action)) {
            try {
                if (getIntent() != null) {
                    imagePathUriOut = getIntent().getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return imagePathUriOut;
    }


}
