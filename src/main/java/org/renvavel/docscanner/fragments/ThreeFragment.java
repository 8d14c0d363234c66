/*
 * Lists PPTX presentations stored under the app's internal files directory, lets the user narrow
 * them by name, and converts a tapped or picked presentation to PDF. A list tap or a picker result
 * sets the shared PdfSelectActivity.selectedPdf and selectedPdfName, shows a progress dialog held
 * on ScanActivity, and starts DownloadFilesTask, which calls the document conversion API in the
 * background and writes the PDF under PdfFiles. Its onPostExecute then starts
 * MyProgressUpdateTask, which counts the PDF's pages and either opens AllDocsProgressFragment or
 * shows a retry dialog. API key choice and rotation use static flags on ScrollableTabsActivity and
 * store them in SharedPreferences. When run, MyAsyncTask fills the list by walking the files
 * directory with walkdir.
 */
package org.renvavel.docscanner.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cloudmersive.client.ConvertDocumentApi;
import com.cloudmersive.client.invoker.ApiException;
import com.cloudmersive.client.invoker.Configuration;
import com.cloudmersive.client.invoker.auth.ApiKeyAuth;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.Utils;
import com.scanlibrary.common.BaseFragment;
import com.ytlcomms.ussp.utils.widget.CustomProgressDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.ScrollableTabsActivity;
import org.renvavel.docscanner.adapter.PdfListAdapter;
import org.renvavel.docscanner.helper.FileUtil;
import org.renvavel.docscanner.helper.RecyclerTouchListener;
import org.renvavel.docscanner.model.PdfDirModel;
import org.renvavel.docscanner.pdfExtract.AllDocsProgressFragment;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;
import org.renvavel.docscanner.pdfExtract.PdfUtils;

/**
 * Serves as the search box listener and as the adapter's deleteSelected callback; the delete and
 * extract callbacks are empty here, so rows respond only through the touch listener set up in
 * initLayout.
 */
public class ThreeFragment extends BaseFragment implements SearchView.OnQueryTextListener, PdfListAdapter.deleteSelected {
    /**
     * Read from the host activity's intent extras in initLayout and held statically, so other
     * classes can read it without a fragment reference.
     */
    public static int imageListSize;
    /**
     * Set true in onResume and false in onPause.
     */
    boolean isInForeground;
    /**
     * Request code that ties the picker started in openFile to the branch in onActivityResult.
     */
    private static final int PICK_PDF_FILE = 2;
    /**
     * Full set of PPTX files collected by walkdir; the search refills the shown list from it when
     * the query is cleared.
     */
    public ArrayList<PdfDirModel> pdfFileList = new ArrayList<>();
    /**
     * List handed to PdfListAdapter and indexed by row position on click, so it must hold the rows
     * in the order they are shown.
     */
    ArrayList<PdfDirModel> pdfList = new ArrayList<>();
    private PdfListAdapter mAdapter;
    private RecyclerView recyclerView;
    SearchView searchView;
    Button choosePdfBtn;
    /**
     * Compared against "yes"; on a match the output PDF is named after DocumentsListActivity.key
     * instead of the chosen file.
     */
    String isFromDocumentListActivity;

    @Override
    public void setTAG(String TAG) {

    }

    @Override
    public void onClick(View v) {
    }

    public void goToMainPage() {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only an empty query refills pdfList from pdfFileList; a non-empty query filters whatever
        // pdfList holds at that moment.
        if (newText.equals("")) {
            pdfList.clear();
            pdfList.addAll(pdfFileList);
        }
        List<PdfDirModel> filteredModelList = filter(pdfList, newText);
        mAdapter.animateTo(filteredModelList);
        // Jumps back to the first row so the top match is visible after the list changes.
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.files_listing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After layout setup, the collected file list is emptied, so a recreated view starts with
        // no files until walkdir fills it again.
        initLayout(view);
        //removing old list
        pdfFileList.clear();
    }

    /*****
     * Initialize layout
     ********/
    public void initLayout(View view) {
        // Intent extras are read first inside this try; if the intent has no extras, the exception
        // skips the whole list setup, but the picker button below is still wired because it sits
        // outside the try.
        try {
            imageListSize = getActivity().getIntent().getExtras().getInt("imageListSize");
            isFromDocumentListActivity = getActivity().getIntent().getExtras().getString("isFromDocumentActivity");
            // Clears the shared selection left by an earlier conversion, so no earlier path or
            // name carries into this screen.
            PdfSelectActivity.selectedPdf = "";
            PdfSelectActivity.selectedPdfName = "";
            searchView = view.findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(this);

            recyclerView = view.findViewById(R.id.recycler_view_pdf);
            mAdapter = new PdfListAdapter(pdfList, ThreeFragment.this);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    // The conversion needs the remote API, so a tap does nothing when the network
                    // check fails.
                    if (Utils.isNetworkConnected(getActivity(), true, R.style.AppCompatAlertDialogStyle)) {
                        PdfDirModel pdfDirModel = pdfList.get(position);
                        try {
                            PdfSelectActivity.selectedPdf = pdfDirModel.getFilePath();
                            if (isFromDocumentListActivity != null && isFromDocumentListActivity.equals("yes")) {
                                PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                            } else {
                                // Example: "Deck.pptx" becomes "Deck", and the output path below
                                // ends in "/PdfFiles/Deck.pdf" under the app's files directory.
                                PdfSelectActivity.selectedPdfName = pdfDirModel.getFileName().replace(".pptx", "");
                            }
                            String out = getActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                            // The dialog is stored on ScanActivity so the tasks can close it with
                            // ScanActivity.hideLoader; each result path in DownloadFilesTask and
                            // MyProgressUpdateTask calls it.
                            ScanActivity.mProgressDialog = new CustomProgressDialog(getActivity());
                            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                            ScanActivity.mProgressDialog.show();
                            // Conversion runs off the UI thread; its onPostExecute starts the page
                            // count, so the two tasks run in that order.
                            DownloadFilesTask downloadFilesTask = new DownloadFilesTask(PdfSelectActivity.selectedPdf, out);
                            downloadFilesTask.execute();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));


        } catch (Exception e) {
            e.printStackTrace();
        }


        /*****
         * Button that opens the system picker for a PPTX file
         *
         */
        choosePdfBtn = view.findViewById(R.id.choosePdfBtn);
        // The layout's button is relabelled for choosing a PPTX and opens the document picker.
        choosePdfBtn.setText(getResources().getString(R.string.get_from_pptx));
        choosePdfBtn.setOnClickListener(v -> openFile());


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only completed results for openFile's request are handled; a cancelled picker returns
        // without any action.
        if (requestCode == PICK_PDF_FILE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                try {
                    Uri uri = resultData.getData();

                    // Fallback File built from the URI path, kept only if FileUtil.from throws
                    // IOException; the exists check below ends the flow when neither gives a
                    // readable file.
                    File file = new File(uri.getPath());

                    try {
                        file = FileUtil.from(getActivity(), uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (file == null || !file.exists()) {
                        // A missing file closes the whole host activity, not only this screen, and
                        // a short toast tells the user.
                        getActivity().finish();
                        Toast.makeText(getActivity(), "Failed to load the File!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isFromDocumentListActivity != null && isFromDocumentListActivity.equals("yes")) {
                        PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                    } else {
                        // Same naming rule as the list tap: the chosen file's name minus ".pptx"
                        // becomes the PDF name, unless the screen was opened from the documents
                        // list.
                        PdfSelectActivity.selectedPdfName = file.getName().replace(".pptx", "");
                    }
                    PdfSelectActivity.selectedPdf = file.getAbsolutePath();

                    ScanActivity.mProgressDialog = new CustomProgressDialog(getActivity());
                    ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                    ScanActivity.mProgressDialog.show();
                    String out = getActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                    DownloadFilesTask downloadFilesTask = new DownloadFilesTask(PdfSelectActivity.selectedPdf, out);
                    downloadFilesTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
    }

    private void openFile() {

        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // MIME type for PPTX presentations, so the picker offers only such files.
            intent.setType("application/vnd.openxmlformats-officedocument.presentationml.presentation");

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setFlags replaces the flags set on the line above, leaving only the read grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chosen URI comes back to onActivityResult under PICK_PDF_FILE.
            startActivityForResult(intent, PICK_PDF_FILE);
        } catch (Exception e) {
            // Starting the picker can fail when no app handles ACTION_OPEN_DOCUMENT; the user then
            // sees a toast instead of a crash.
            e.printStackTrace();
            showToast("No Activity Found to handle this task!");
        }
    }

    @Override
    public void deleteFile(int position) {

    }

    @Override
    public void extractFileContent(int position) {

    }

    @Override
    public void onPause() {
        super.onPause();
        isInForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isInForeground = true;
    }

    /**
     * @param models is the list of pdfdir model
     * @param query  the query string
     * @return filtered list of pdfdir model
     */
    private List<PdfDirModel> filter(List<PdfDirModel> models, String query) {
        // Both query and names are lowercased, so matching ignores case: query "Rep" keeps "Q1
        // Report.pptx" because "q1 report.pptx" contains "rep".
        query = query.toLowerCase();

        // A new list is built on each call, so the input list is left as it was; an empty query
        // matches every name.
        final List<PdfDirModel> filteredModelList = new ArrayList<>();
        for (PdfDirModel model : models) {
            final String text = model.getFileName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    private void prepareMovieData() {
        // Appends rather than replaces, so calling it twice without clearing pdfList shows each
        // file twice.
        pdfList.addAll(pdfFileList);
        mAdapter.notifyDataSetChanged();
    }

    public class MyAsyncTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... integers) {
            // Scans the app's internal files directory and all its subfolders off the UI thread;
            // pdfList is changed only later in onPostExecute.
            walkdir(getActivity().getFilesDir());
            return "OK";
        }


        //this method is UI thread so we can populate the arraylist coming from background thread
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, where changing the adapter's list and notifying it is
            // allowed.
            prepareMovieData();
            ScanActivity.hideLoader();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still showing when the fragment is destroyed, so it does not
        // outlive the screen.
        ScanActivity.hideLoader();
    }

    public ArrayList<PdfDirModel> walkdir(File dir) {
        Utils utils = new Utils(getActivity());
        // listFiles returns null for a path that is not a readable directory, and the check below
        // then skips the scan.
        File listFile[] = dir.listFiles();

        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    // The recursive call adds into the same pdfFileList, so its return value is
                    // not needed.
                    walkdir(listFile[i]);
                } else {
                    // Matching is case-sensitive, so a name ending in ".PPTX" is skipped.
                    if (listFile[i].getName().endsWith(".pptx")) {
                        PdfDirModel obj_model = new PdfDirModel();
                        obj_model.setFilePath(listFile[i].getAbsolutePath());
                        obj_model.setFileName(listFile[i].getName());
                        obj_model.setFileSize(Utils.fileSize(listFile[i]));
                        // Keeps a display date from Utils.splitDate alongside the raw byte length
                        // and millisecond timestamp set below.
                        obj_model.setDateOfCreation(Utils.splitDate(new Date(listFile[i].lastModified()).toString()));
                        obj_model.setSize(listFile[i].length());
                        obj_model.setDate(listFile[i].lastModified());
                        pdfFileList.add(obj_model);
                    }

                }
            }
        }
        return pdfFileList;
    }

    public class MyProgressUpdateTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * The value passed in is overwritten by the page count in doInBackground, so the
         * constructor argument does not change the result.
         */
        int totalPages = 0;

        public MyProgressUpdateTask(int totalPages) {
            this.totalPages = totalPages;
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            try {
                // Counts pages of the file now in selectedPdf, which DownloadFilesTask set to the
                // converted PDF path; any exception counts as zero pages.
                totalPages = new PdfUtils(getActivity()).efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
            } catch (Exception e) {
                e.printStackTrace();
                totalPages = 0;
            }
            return totalPages;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The fragment may be detached by the time the count finishes; then only the loader is
            // closed and no dialog is shown.
            if (getActivity() == null) {
                ScanActivity.hideLoader();
                return;
            }
            // Any positive page count opens the progress fragment; zero, including a failed count,
            // shows the retry dialog.
            if (result > 0) {
                FragmentManager fm = getActivity()
                        .getSupportFragmentManager();
                AllDocsProgressFragment alertDialog = AllDocsProgressFragment.newInstance("Some title");
                alertDialog.show(fm, "fragment_alert");
                ScanActivity.hideLoader();

            } else {
                ScanActivity.hideLoader();
                new MaterialDialog.Builder(getActivity())
                        .content("Please try Again!\nSelected File is Empty or Having some Error in File Reading.")
                        .positiveText(R.string.OK)
                        .cancelable(false)
                        .iconRes(R.drawable.ic_dialog_alert)
                        .positiveColorRes(R.color.ytl_theme_blue_color)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Converts the PPTX at filePath to a PDF at outputPath through the conversion API, returning 1
     * for a key or quota error and 0 otherwise.
     */
    private class DownloadFilesTask extends AsyncTask<Long, Integer, Long> {
        String filePath = "";
        String outputPath = "";
        Context appContext;

        public DownloadFilesTask(String path1, String path2) {
            filePath = path1;
            outputPath = path2;
            // The application context is taken while the fragment is attached, so callApi can read
            // resources and preferences on the background thread even if the fragment detaches
            // later.
            appContext = getActivity().getApplicationContext();
        }

        private Long callApi() {
            // Sets the key on the library's default client, so the choice applies to API objects
            // built from it, such as the one created below.
            ApiKeyAuth Apikey = (ApiKeyAuth) Configuration.getDefaultApiClient().getAuthentication("Apikey");
            // Key choice by flags: exhausted3 selects key 4, otherwise exhausted1 selects key 2,
            // otherwise key 3 is used.
            if (ScrollableTabsActivity.conversionKeyExhausted3) {
                Apikey.setApiKey(appContext.getResources().getString(R.string.converion_doc_api_key4));
            } else if (ScrollableTabsActivity.conversionKeyExhausted1) {
                Apikey.setApiKey(appContext.getResources().getString(R.string.converion_doc_api_key2));
            } else if (ScrollableTabsActivity.conversionKeyExhausted2) {
                Apikey.setApiKey(appContext.getResources().getString(R.string.converion_doc_api_key3));
            } else {
                Apikey.setApiKey(appContext.getResources().getString(R.string.converion_doc_api_key3));
            }

            ConvertDocumentApi apiInstance = new ConvertDocumentApi();

            File inputFile = new File(filePath);

            try {
                // The whole PDF comes back in memory and is written to outputPath unchanged.
                byte[] result = apiInstance.convertDocumentPptxToPdf(inputFile);
                System.out.println(result);
                DataOutputStream dos = new DataOutputStream(new FileOutputStream(outputPath));
                dos.write(result);
                dos.flush();
                dos.close();
            } catch (ApiException e) {
                System.err.println("Exception when calling ConvertDocumentApi#convertDocumentDocxToPdf");
                e.printStackTrace();
                String errorStr = e.toString();
                // Only this error text counts as a key or quota failure; other API errors fall
                // through to delete the output and return 0.
                if (errorStr.contains("Invalid API key or exceeded limits")) {
                    // Rotates the flags: the first set flag among 1, 2 and 3 is cleared and its
                    // key name is stored as true in "settingPref"; when none is set, exhausted3 is
                    // set, so the next call picks key 4.
                    if (ScrollableTabsActivity.conversionKeyExhausted1) {
                        ScrollableTabsActivity.conversionKeyExhausted1 = false;
                        SharedPreferences pref;
                        SharedPreferences.Editor editor;
                        pref = appContext.getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                        editor = pref.edit();
                        editor.putBoolean(ScrollableTabsActivity.conversionKey1, true);
                        editor.apply();
                    } else if (ScrollableTabsActivity.conversionKeyExhausted2) {
                        ScrollableTabsActivity.conversionKeyExhausted2 = false;
                        SharedPreferences pref;
                        SharedPreferences.Editor editor;
                        pref = appContext.getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                        editor = pref.edit();
                        editor.putBoolean(ScrollableTabsActivity.conversionKey2, true);
                        editor.apply();
                    } else if (ScrollableTabsActivity.conversionKeyExhausted3) {
                        ScrollableTabsActivity.conversionKeyExhausted3 = false;
                        SharedPreferences pref;
                        SharedPreferences.Editor editor;
                        pref = appContext.getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                        editor = pref.edit();
                        editor.putBoolean(ScrollableTabsActivity.conversionKey3, true);
                        editor.apply();
                    } else {
                        ScrollableTabsActivity.conversionKeyExhausted3 = true;
                    }
                    return 1L;
                }
                // Reached only for API errors that do not match the key text; removes any file at
                // outputPath.
                new File(outputPath).delete();
            } catch (IOException e) {
                e.printStackTrace();
                // A write failure also removes any partial output before returning 0.
                new File(outputPath).delete();
            }
            return 0L;
        }

        @Override
        protected Long doInBackground(Long... longs) {
            return callApi();
        }

        @Override
        protected void onPostExecute(Long s) {
            // 1 means a key or quota error: the user gets a toast and the loader closes, and a new
            // tap tries again with the rotated key.
            if (s == 1) {
                showToast("Error in Reading File, Please try Again!");
                ScanActivity.hideLoader();
            } else {
                // Any other result, including failures that are not key errors, points selectedPdf
                // at the output path and moves on to the page count, which chooses between the
                // progress fragment and the retry dialog.
                PdfSelectActivity.selectedPdf = outputPath;
                //set a dummy total page
                int totalPages = 1;
                MyProgressUpdateTask myProgressUpdateTask = new MyProgressUpdateTask(totalPages);
                myProgressUpdateTask.execute();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

    }
}
