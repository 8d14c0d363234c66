/*
 * Lists .docx files and converts a chosen one to PDF through the Cloudmersive ConvertDocumentApi
 * web service, then opens a progress screen for the result. A file comes either from a tap on the
 * searchable list or from the system document picker, and both paths set the static
 * PdfSelectActivity.selectedPdf and selectedPdfName and show a shared progress dialog. They then
 * run DownloadFilesTask, which writes the PDF under filesDir/PdfFiles and chains into
 * MyProgressUpdateTask to count its pages. The list data comes from walkdir, which fills
 * pdfFileList, and MyAsyncTask copies that into pdfList, the list the adapter shows. API key
 * rotation is shared through static flags on ScrollableTabsActivity that are also written to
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cloudmersive.client.ConvertDocumentApi;
import com.cloudmersive.client.invoker.ApiClient;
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
import java.io.OutputStream;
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

public class TwoFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        PdfListAdapter.deleteSelected {
    SearchView searchView;
    /**
     * Read from the hosting activity's intent extras in initLayout.
     */
    public static int imageListSize;
    /**
     * Holds the "isFromDocumentActivity" extra; when it is "yes", the output name comes from
     * DocumentsListActivity.key instead of the file name.
     */
    String isFromDocumentListActivity;
    /**
     * Request code passed to the picker and matched again in onActivityResult.
     */
    private static final int PICK_PDF_FILE = 2;
    private PdfListAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Full set of .docx files collected by walkdir; the unfiltered source the search resets from.
     */
    public ArrayList<PdfDirModel> pdfFileList = new ArrayList<>();
    /**
     * List handed to the adapter and indexed by list taps, so positions refer to what is currently
     * shown.
     */
    ArrayList<PdfDirModel> pdfList = new ArrayList<>();

    Button choosePdfBtn;

    /**
     * Set true in onResume and false in onPause.
     */
    boolean isInForeground;

    public TwoFragment() {
        // Required empty public constructor
    }


    /**
     * Returning false leaves submit to SearchView's default handling; filtering happens as the
     * text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Clearing the query refills pdfList from pdfFileList, so filtering starts again from
        // every collected file; for other text the filter runs on pdfList as it currently stands.
        if (newText.equals("")) {
            pdfList.clear();
            pdfList.addAll(pdfFileList);
        }
        List<PdfDirModel> filteredModelList = filter(pdfList, newText);
        mAdapter.animateTo(filteredModelList);
        // Jumps to the top so the first match is visible after the list changes.
        recyclerView.scrollToPosition(0);

        return true;
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLayout(view);
        // walkdir only appends, so the full list is emptied here so that a later scan does not add
        // duplicates.
        pdfFileList.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.files_listing_layout, container, false);
    }

    public void initLayout(View view) {
        try {
            // If the intent has no extras this throws, the outer catch skips the list setup, and
            // only the picker button below gets wired.
            imageListSize = getActivity().getIntent().getExtras().getInt("imageListSize");
            isFromDocumentListActivity = getActivity().getIntent().getExtras().getString("isFromDocumentActivity");

            // Clears any selection left from an earlier pick before a new one is made.
            PdfSelectActivity.selectedPdf = "";
            PdfSelectActivity.selectedPdfName = "";

            searchView = (SearchView) view.findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(this);

            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_pdf);
            // The fragment is passed as the adapter's deleteSelected callback.
            mAdapter = new PdfListAdapter(pdfList, this);

            RecyclerView.LayoutManager mLayoutManager;
            recyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);

            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Conversion needs the web API, so an offline tap does nothing beyond the
                    // connectivity check.
                    if(!Utils.isNetworkConnected(getActivity(), true, R.style.AppCompatAlertDialogStyle)) {
                        return;
                    }
                    PdfDirModel model = pdfList.get(position);
                    try {
                        PdfSelectActivity.selectedPdf = model.getFilePath();
                        // Constant-first equals keeps a null extra from throwing here.
                        if ("yes".equals(isFromDocumentListActivity)) {
                            PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                        } else {
                            // Strips ".docx" to form the output name, e.g. "report.docx" becomes
                            // "report" and the PDF path becomes filesDir/PdfFiles/report.pdf.
                            PdfSelectActivity.selectedPdfName = model.getFileName().replace(".docx", "");
                        }

                        String newFile = getActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                        CustomProgressDialog mProgressDialog = new CustomProgressDialog(getActivity());
                        // The dialog is stored statically in ScanActivity; the tasks below close
                        // it through ScanActivity.hideLoader.
                        ScanActivity.mProgressDialog = mProgressDialog;
                        mProgressDialog.setTitle(R.string.checking_file_content);
                        mProgressDialog.show();

                        // Conversion runs on a background thread; the dialog stays up until the
                        // task chain ends.
                        new DownloadFilesTask(PdfSelectActivity.selectedPdf, newFile).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside the try, so the picker button works even when list setup failed.
        choosePdfBtn = (Button) view.findViewById(R.id.choosePdfBtn);
        choosePdfBtn.setText(getResources().getString(R.string.get_from_docs));
        choosePdfBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                openFile();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only an OK result from the picker request is handled; cancel or other codes are ignored.
        if (requestCode == PICK_PDF_FILE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                try {
                    Uri uri = resultData.getData();
                    // A File is first built from the URI path, then replaced by FileUtil.from; if
                    // that throws IOException, the fallback stays and the existence check below
                    // decides.
                    File myFile = new File(uri.getPath());

                    try {
                        myFile = FileUtil.from(getActivity(), uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (myFile == null || !myFile.exists()) {
                        // The hosting activity is finished and a toast is shown when the picked
                        // file cannot be read as a local file.
                        getActivity().finish();
                        Toast.makeText(getActivity(), "Failed to load the File!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(isFromDocumentListActivity != null && isFromDocumentListActivity.equals("yes")) {
                        PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                    } else {
                        // Same naming rule as a list tap: every ".docx" in the name is removed.
                        PdfSelectActivity.selectedPdfName = myFile.getName().replace(".docx", "");
                    }
                    PdfSelectActivity.selectedPdf = myFile.getAbsolutePath();
                    CustomProgressDialog mProgressDialog = new CustomProgressDialog(getActivity());
                    ScanActivity.mProgressDialog = mProgressDialog;
                    mProgressDialog.setTitle(R.string.checking_file_content);
                    mProgressDialog.show();
                    // Same output location as a list tap, so both paths write to
                    // filesDir/PdfFiles/<name>.pdf.
                    String newFile = getActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                    new DownloadFilesTask(PdfSelectActivity.selectedPdf, newFile).execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void openFile() {
        try {
            // Opens the system document picker limited to the .docx MIME type.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setFlags overwrites the flag set by addFlags with the same value, so the result is
            // the read grant alone.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, PICK_PDF_FILE);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when startActivityForResult throws, for example when no activity can handle
            // the intent.
            showToast("No Activity Found to handle this task!");
        }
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
     * Case-insensitive substring match on file name, e.g. "Rep" matches "Annual_Report.docx"; an
     * empty query matches every model because contains("") is true.
     */
    private List<PdfDirModel> filter(List<PdfDirModel> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<PdfDirModel> filteredModelList = new ArrayList<>();
        for (PdfDirModel model : models) {
            final String text = model.getFileName().toLowerCase();
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Callbacks required by the implemented interfaces; their bodies are empty, so these events do
     * nothing here.
     */
    @Override
    public void deleteFile(int position) {

    }

    @Override
    public void extractFileContent(int position) {

    }

    /**
     * Appends, not replaces, so pdfList should be cleared first if it already holds entries.
     */
    private void prepareMovieData() {
        pdfList.addAll(pdfFileList);
        mAdapter.notifyDataSetChanged();
    }

    public void goToMainPage() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void setTAG(String tag) {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Scans the app's files directory off the UI thread, then on the UI thread copies the results
     * into the displayed list and closes the loader.
     */
    public class MyAsyncTask extends AsyncTask<Integer, Void, String> {
        public MyAsyncTask() {

        }

        @Override
        protected String doInBackground(Integer... params) {
            walkdir(getActivity().getFilesDir());
            return "OK";
        }

        @Override
        protected void onPostExecute(String message) {
            prepareMovieData();
            ScanActivity.hideLoader();
        }
    }

    /**
     * Closes any loader still open so it is not left showing after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ScanActivity.hideLoader();
    }

    /**
     * Depth-first recursion through subdirectories; each file ending in ".docx" at any depth is
     * appended to pdfFileList, and the same shared list is returned from every level.
     */
    public ArrayList<PdfDirModel> walkdir(File dir) {
        new Utils(getActivity());
        File listFile[] = dir.listFiles();

        // listFiles returns null for a non-directory or unreadable directory, which is then
        // skipped.
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    walkdir(listFile[i]);

                } else {
                    if (listFile[i].getName().endsWith(".docx")) {
                        PdfDirModel model = new PdfDirModel();
                        model.setFilePath(listFile[i].getAbsolutePath());
                        model.setFileName(listFile[i].getName());
                        model.setFileSize(Utils.fileSize(listFile[i]));
                        model.setDateOfCreation(Utils.splitDate(new Date(listFile[i].lastModified()).toString()));
                        model.setSize(listFile[i].length());
                        model.setDate(listFile[i].lastModified());
                        pdfFileList.add(model);
                    }
                }
            }
        }
        return pdfFileList;
    }


    /**
     * Converts the .docx at filePath to a PDF at outputPath; the result 1 means all four API keys
     * were rejected, and 0 covers both success and other failures.
     */
    private class DownloadFilesTask extends AsyncTask<Long, Integer, Long> {

        String filePath = "";
        String outputPath = "";
        /**
         * Captured when the task is built on the UI thread, so the background work uses the
         * application context instead of calling getActivity later.
         */
        final Context appContext = getActivity().getApplicationContext();

        public DownloadFilesTask(String filePath, String outputPath) {
            this.filePath = filePath;
            this.outputPath = outputPath;
        }

        @Override
        protected Long doInBackground(Long... params) {
            return callApi();
        }

        private Long callApi() {
            try {
                ApiClient defaultClient = Configuration.getDefaultApiClient();
                ApiKeyAuth Apikey1 = (ApiKeyAuth) defaultClient.getAuthentication("Apikey");
                // Picks the key after the highest exhausted flag, e.g. with flags 1 and 2 set,
                // key3 is used; with none set, key1 is used.
                if(ScrollableTabsActivity.conversionKeyExhausted3) {
                    Apikey1.setApiKey(appContext.getResources().getString(R.string.converion_doc_api_key4));
                } else if(ScrollableTabsActivity.conversionKeyExhausted2) {
                    Apikey1.setApiKey(appContext.getResources().getString(R.string.converion_doc_api_key3));
                } else if(ScrollableTabsActivity.conversionKeyExhausted1) {
                    Apikey1.setApiKey(appContext.getResources().getString(R.string.converion_doc_api_key2));
                } else {
                    Apikey1.setApiKey(appContext.getResources().getString(R.string.converion_doc_api_key1));
                }

                ConvertDocumentApi apiInstance = new ConvertDocumentApi();
                File afile = new File(filePath);
                try {
                    // The whole converted PDF is returned as one byte array in memory before being
                    // written.
                    byte[] result = apiInstance.convertDocumentDocxToPdf(afile);
                    System.out.println(result);

                    // Use the Output Stream to write to the File object
                    OutputStream output = new DataOutputStream(new FileOutputStream(outputPath));

                    // Write the contents of the Web API response to the file location
                    output.write(result);
                    output.flush();
                    output.close();
                } catch (ApiException e) {
                    System.err.println("Exception when calling ConvertDocumentApi#convertDocumentDocxToPdf");
                    e.printStackTrace();
                    // Switch to the next API key and retry
                    if(e.toString().contains("Invalid API key or exceeded limits")) {
                        if(ScrollableTabsActivity.conversionKeyExhausted3) {
                            return 1L;
                        } else if(ScrollableTabsActivity.conversionKeyExhausted2) {
                            ScrollableTabsActivity.conversionKeyExhausted3 = true;
                            SharedPreferences.Editor editor = appContext.getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                            editor.putBoolean(ScrollableTabsActivity.conversionKey3, true);
                            editor.apply();
                        } else if(ScrollableTabsActivity.conversionKeyExhausted1) {
                            ScrollableTabsActivity.conversionKeyExhausted2 = true;
                            SharedPreferences.Editor editor = appContext.getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                            editor.putBoolean(ScrollableTabsActivity.conversionKey2, true);
                            editor.apply();
                        } else {
                            ScrollableTabsActivity.conversionKeyExhausted1 = true;
                            SharedPreferences.Editor editor = appContext.getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                            editor.putBoolean(ScrollableTabsActivity.conversionKey1, true);
                            editor.apply();
                        }
                        return callApi();
                    }
                    // Any other API error removes the output path so no partial file remains; the
                    // method then returns 0.
                    new File(outputPath).delete();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                // An I/O failure during setup or writing also deletes the output and falls through
                // to return 0.
                new File(outputPath).delete();
            }
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
            // Only exhausted keys are reported here; every other outcome goes on to the page
            // count.
            if(result == 1) {
                showToast("Error in Reading File, Please try Again!");
                ScanActivity.hideLoader();
                return;
            }
            // From here on, selectedPdf names the converted PDF path, which the page count and
            // later screens read.
            PdfSelectActivity.selectedPdf = outputPath;
            // The argument only seeds totalPages; doInBackground replaces it with the real count.
            MyProgressUpdateTask myProgress = new MyProgressUpdateTask(1);
            myProgress.execute();
        }
    }

    public class MyProgressUpdateTask extends AsyncTask<Integer, Integer, Integer> {

        int totalPages = 0;
        public MyProgressUpdateTask(int numberofcount) {
            totalPages = numberofcount;
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... param) {
            try {
                PdfUtils pdfUtils = new PdfUtils(getActivity());
                // Any exception while counting gives 0, which leads to the error dialog in
                // onPostExecute.
                totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return totalPages;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer totalCount) {
            try {
                // A positive page count opens AllDocsProgressFragment; zero or a failed count
                // closes the loader and shows a dialog that only the OK button can dismiss.
                if (totalCount > 0) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    AllDocsProgressFragment progressFragment = AllDocsProgressFragment.newInstance("Some title");
                    progressFragment.show(fm, "fragment_alert");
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
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
