/*
 * Lists every .xlsx file found under the app's private files directory, filters the list by file
 * name as the user types, and converts a tapped or picked spreadsheet to PDF through the
 * ConvertDocumentApi client. A tap or a picker result sets the static
 * PdfSelectActivity.selectedPdf and selectedPdfName and shows a progress dialog. It then runs
 * DownloadFilesTask, which writes the PDF to PdfFiles/<name>.pdf in the files directory.
 * MyProgressUpdateTask then counts that PDF's pages and opens AllDocsProgressFragment, or shows an
 * error dialog when the count is zero. Which API key is used depends on static flags on
 * ScrollableTabsActivity, which a key-limit error changes and records in the "settingPref"
 * preferences.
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

public class FiveFragment extends BaseFragment implements SearchView.OnQueryTextListener, PdfListAdapter.deleteSelected {
    /**
     * Request code for the document picker started in openFile; onActivityResult acts only on this
     * code.
     */
    private static final int PICK_PDF_FILE = 2;

    boolean isInForeground;
    SearchView searchView;
    String isFromDocumentListActivity;
    /**
     * Static, and set from the host activity's intent extras in initLayout.
     */
    public static int imageListSize;
    Button choosePdfBtn;
    /**
     * Holds the full result of walkdir. pdfList, below, is what the adapter shows and what the
     * search filters.
     */
    public ArrayList<PdfDirModel> pdfFileList = new ArrayList<>();

    @Override
    public boolean onQueryTextChange(String query) {
        // An empty query restores the full scan into pdfList. A non-empty query filters whatever
        // pdfList holds at that moment. For example, with Budget.xlsx and report.xlsx listed, "RE"
        // becomes "re" and keeps only report.xlsx.
        if (query.equals("")) {
            pdfList.clear();
            pdfList.addAll(pdfFileList);
        }
        final List<PdfDirModel> filteredModelList = filter(pdfList, query);
        mAdapter.animateTo(filteredModelList);
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false so the SearchView handles submit in its default way; filtering has already
        // been done in onQueryTextChange.
        return false;
    }

    /**
     * Scans the files directory off the UI thread, then on the UI thread copies the results into
     * the shown list and hides the loader.
     */
    public class MyAsyncTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            //Your Background Work Here
            try {
                // walkdir appends to pdfFileList on this background thread; pdfList is only
                // touched later in onPostExecute.
                walkdir(getActivity().getFilesDir());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            //UI Thread
            prepareMovieData();
            ScanActivity.hideLoader();
        }
    }

    @Override
    public void extractFileContent(int pos) {

    }

    @Override
    public void deleteFile(int pos) {
    }
    private class DownloadFilesTask extends AsyncTask<Long, Integer, Long> {

        String filePath = "", outputPath = "";
        /**
         * Captured when the task is built on the UI thread, so the background thread can read
         * resources and preferences without calling getActivity.
         */
        final Context appContext = getActivity().getApplicationContext();

        public DownloadFilesTask(String filePath, String outputPath) {
            super();
            this.filePath = filePath;
            this.outputPath = outputPath;
        }

        protected Long doInBackground(Long... longs) {
            return callApi();
        }

        /**
         * Returns 1L only for an ApiException whose text contains the key-limit message. Success
         * and every other failure return 0L; on those failures the output file is deleted first.
         */
        private Long callApi() {
            // Configure API key authorization: Apikey
            ApiKeyAuth Apikey = (ApiKeyAuth) Configuration.getDefaultApiClient().getAuthentication("Apikey");

            // The checks run in this order: flag 2 selects key 3, flag 1 selects key 2, flag 3
            // selects key 4, and otherwise key 2 is used. For example, flag 1 true with flag 2
            // false selects key 2.
            if (ScrollableTabsActivity.conversionKeyExhausted2) {
                Apikey.setApiKey(appContext.getResources().getString(R.string.converion_doc_api_key3));
            } else if (ScrollableTabsActivity.conversionKeyExhausted1) {
                Apikey.setApiKey(appContext.getResources().getString(R.string.converion_doc_api_key2));
            } else if (ScrollableTabsActivity.conversionKeyExhausted3) {
                Apikey.setApiKey(appContext.getResources().getString(R.string.converion_doc_api_key4));
            } else {
                Apikey.setApiKey(appContext.getResources().getString(R.string.converion_doc_api_key2));
            }

            ConvertDocumentApi apiInstance = new ConvertDocumentApi();
            File inputFile = new File(filePath);
            try {
                // The whole spreadsheet is sent in one blocking call, and the returned PDF bytes
                // are written to outputPath.
                byte[] result = apiInstance.convertDocumentXlsxToPdf(inputFile);
                System.out.println(result);
                // try-with-resources closes the stream even if write fails. An IOException, such
                // as the PdfFiles folder not existing, lands in the catch below, which deletes the
                // output path.
                try (DataOutputStream output = new DataOutputStream(new FileOutputStream(outputPath))) {
                    output.write(result);
                    output.flush();
                }
                // if we get result that means conversion was successful else not.
            } catch (ApiException e) {
                System.err.println("Exception when calling ConvertDocumentApi#convertDocumentDocxToPdf");
                e.printStackTrace();
                // On a limit error, the first set flag in the order 1, 2, 3 is cleared and the
                // matching conversionKey preference is stored as true. If none is set, flag 2 is
                // set. For example, flag 1 true becomes false and conversionKey1 is saved as true,
                // so the next call uses key 2 by default.
                if (e.toString().contains("Invalid API key or exceeded limits")) {
                    if (ScrollableTabsActivity.conversionKeyExhausted1) {
                        ScrollableTabsActivity.conversionKeyExhausted1 = false;
                        SharedPreferences sharedPreferences = appContext.getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(ScrollableTabsActivity.conversionKey1, true);
                        editor.apply();
                    } else if (ScrollableTabsActivity.conversionKeyExhausted2) {
                        ScrollableTabsActivity.conversionKeyExhausted2 = false;
                        SharedPreferences sharedPreferences = appContext.getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(ScrollableTabsActivity.conversionKey2, true);
                        editor.apply();
                    } else if (ScrollableTabsActivity.conversionKeyExhausted3) {
                        ScrollableTabsActivity.conversionKeyExhausted3 = false;
                        SharedPreferences sharedPreferences = appContext.getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(ScrollableTabsActivity.conversionKey3, true);
                        editor.apply();
                    } else {
                        ScrollableTabsActivity.conversionKeyExhausted2 = true;
                    }
                    return 1L;
                }
                // Any other API error removes the output path and falls through to 0L.
                new File(outputPath).delete();
            } catch (IOException e) {
                e.printStackTrace();
                new File(outputPath).delete();
            }

            return 0L;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Long result) {
            // Only 1 counts as a failure here. A 0L from a failed conversion still continues: page
            // counting on the deleted output is then expected to give 0 pages and the error
            // dialog.
            if (result == 1) {
                showToast("Error in Reading File, Please try Again!");
                ScanActivity.hideLoader();
            } else {
                PdfSelectActivity.selectedPdf = outputPath;
                // 1 is only the starting value. It is returned unchanged if page counting throws,
                // and is then treated as a non-empty file.
                new MyProgressUpdateTask(1).execute();
            }
        }
    }

    public class MyProgressUpdateTask extends AsyncTask<Integer, Integer, Integer> {
        int totalPages = 0;

        public MyProgressUpdateTask(int totalPages) {
            super();
            this.totalPages = totalPages;
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            try {
                PdfUtils pdfUtils = new PdfUtils(getActivity());
                // Counts the pages of selectedPdf, which onPostExecute has just set to the
                // conversion output.
                totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return totalPages;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(@NonNull Integer totalPages) {
            try {
                // A positive page count opens AllDocsProgressFragment through the activity's
                // fragment manager; zero or less hides the loader and shows a dialog that can only
                // be dismissed with OK.
                if (totalPages > 0) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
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
                            .onPositive((dialog, which) -> {
                                dialog.cancel();
                            })
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private RecyclerView recyclerView;
    ArrayList<PdfDirModel> pdfList = new ArrayList<>();
    private PdfListAdapter mAdapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.files_listing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout(view);
        pdfFileList.clear();

    }

    public void initLayout(View view) {
        try {
            // If the intent has no extras, this throws and the outer catch skips all list setup,
            // but the choose button below is still wired.
            imageListSize = getActivity().getIntent().getExtras().getInt("imageListSize");
            isFromDocumentListActivity = getActivity().getIntent().getExtras().getString("isFromDocumentActivity");

            // Clears any earlier selection stored in the static fields before this screen sets new
            // ones.
            PdfSelectActivity.selectedPdf = "";
            PdfSelectActivity.selectedPdfName = "";
            searchView = view.findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(this);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_pdf);
            // The adapter shares pdfList, so changes to that list appear after a notify or
            // animateTo call.
            mAdapter = new PdfListAdapter(pdfList, this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);

            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // The tap acts only when Utils.isNetworkConnected returns true.
                    if (Utils.isNetworkConnected(getActivity(), true, R.style.AppCompatAlertDialogStyle)) {
                        PdfDirModel pdfModel = pdfList.get(position);
                        try {
                            PdfSelectActivity.selectedPdf = pdfModel.getFilePath();
                            // When the host intent's "isFromDocumentActivity" extra is "yes", the
                            // output is named after DocumentsListActivity.key. Otherwise it takes
                            // the file name with every ".xlsx" removed, so report.xlsx becomes
                            // files/PdfFiles/report.pdf. A null extra throws here, and the catch
                            // below stops the conversion.
                            if (isFromDocumentListActivity.equals("yes")) {
                                PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                            } else {
                                PdfSelectActivity.selectedPdfName = pdfModel.getFileName().replace(".xlsx", "");
                            }
                            String outputPath = getActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                            // The dialog is kept in the static ScanActivity.mProgressDialog; the
                            // tasks and onDestroy later call ScanActivity.hideLoader.
                            ScanActivity.mProgressDialog = new CustomProgressDialog(getActivity());
                            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                            ScanActivity.mProgressDialog.show();
                            new DownloadFilesTask(PdfSelectActivity.selectedPdf, outputPath).execute();
                        } catch (Exception ex) {
                            ex.printStackTrace();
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
        choosePdfBtn = (Button) view.findViewById(R.id.choosePdfBtn);
        choosePdfBtn.setText(getResources().getString(R.string.get_from_xlsx));
        choosePdfBtn.setOnClickListener(view1 -> {
            openFile();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only an OK result from the picker started in openFile is handled.
        if (requestCode == PICK_PDF_FILE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                try {
                    Uri uri = resultData.getData();
                    File file = new File(uri.getPath());
                    // Falls back to the raw URI path when copying the content fails
                    File originalFile = file;
                    try {
                        originalFile = FileUtil.from(getActivity(), uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (originalFile == null || !originalFile.exists()) {
                        // The host activity is finished when no readable file results from the
                        // URI; the toast is still raised with that activity as its context.
                        getActivity().finish();
                        Toast.makeText(getActivity(), "Failed to load the File!", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (isFromDocumentListActivity.equals("yes")) {
                            PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                        } else {
                            PdfSelectActivity.selectedPdfName = originalFile.getName().replace(".xlsx", "");
                        }
                        PdfSelectActivity.selectedPdf = originalFile.getAbsolutePath();
                        ScanActivity.mProgressDialog = new CustomProgressDialog(getActivity());
                        ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                        ScanActivity.mProgressDialog.show();
                        // Uses the same naming rule and output folder as a tap on a listed file;
                        // the picked file's absolute path becomes selectedPdf.
                        String outputPath = getActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                        new DownloadFilesTask(PdfSelectActivity.selectedPdf, outputPath).execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void openFile() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

            // Filter to only show results that can be "opened", such as a
            // file (as opposed to a list of contacts or timezones)
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            // Filter to show only xlsx files
            intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setFlags replaces every flag, so after addFlags the intent carries only the read
            // grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, PICK_PDF_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // isInForeground is true between onResume and onPause.
        isInForeground = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onResume() {
        super.onResume();
        isInForeground = true;
    }

    /**
     * Case-insensitive substring match on the file name, lowercased with the default locale. It
     * returns a new list in the input order and leaves the input untouched.
     */
    private List<PdfDirModel> filter(List<PdfDirModel> models, String query) {
        query = query.toLowerCase();

        final List<PdfDirModel> filteredModelList = new ArrayList<>();
        for (PdfDirModel model : models) {
            final String text = model.getFileName().toLowerCase();

            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Appends the full scan to pdfList without clearing it first, then redraws.
     */
    private void prepareMovieData() {
        pdfList.addAll(pdfFileList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any loader still shown when the fragment is destroyed.
        ScanActivity.hideLoader();
    }

    @Override
    public void setTAG(String interPolatorType) {

    }

    /**
     * Recurses depth-first through every subfolder, appending each file whose name ends in ".xlsx"
     * to pdfFileList. The match is case-sensitive, so "A.XLSX" is skipped. The recursive calls
     * share that list, so their return values are not needed. A null listFiles result adds nothing
     * for that folder.
     */
    public ArrayList<PdfDirModel> walkdir(File dir) {
        Utils utils = new Utils(getActivity());
        File listFile[] = dir.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    walkdir(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".xlsx")) {
                        PdfDirModel pdfModel = new PdfDirModel();
                        pdfModel.setFilePath(listFile[i].getAbsolutePath());
                        pdfModel.setFileName(listFile[i].getName());
                        pdfModel.setFileSize(Utils.fileSize(listFile[i]));
                        // Each entry stores a formatted date and size for display, plus the raw
                        // byte length and lastModified milliseconds.
                        pdfModel.setDateOfCreation(Utils.splitDate(new Date(listFile[i].lastModified()).toString()));
                        pdfModel.setSize(listFile[i].length());
                        pdfModel.setDate(listFile[i].lastModified());
                        pdfFileList.add(pdfModel);
                    }
                }
            }
        }
        return pdfFileList;
    }

}
