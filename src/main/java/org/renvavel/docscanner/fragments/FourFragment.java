/*
 * Lists Word .doc files, lets the user narrow them by name through the SearchView, and converts a
 * chosen file to PDF before handing it to the page-extraction progress dialog. A file comes either
 * from a row tap or from the system document picker; both paths set the shared
 * PdfSelectActivity.selectedPdf and selectedPdfName statics, show ScanActivity's progress dialog
 * and start DownloadFilesTask. That task sends the file to the Cloudmersive DOC-to-PDF API and
 * writes the returned bytes under filesDir/PdfFiles, then chains MyProgressUpdateTask, which
 * counts PDF pages and hides the loader. pdfFileList holds the scanned files while pdfList backs
 * the adapter and is refilled from it.
 */
package org.renvavel.docscanner.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import org.renvavel.docscanner.adapter.PdfListAdapter;
import org.renvavel.docscanner.helper.FileUtil;
import org.renvavel.docscanner.helper.RecyclerTouchListener;
import org.renvavel.docscanner.model.PdfDirModel;
import org.renvavel.docscanner.pdfExtract.AllDocsProgressFragment;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;
import org.renvavel.docscanner.pdfExtract.PdfUtils;

public class FourFragment extends BaseFragment implements
        SearchView.OnQueryTextListener, PdfListAdapter.deleteSelected {

    /**
     * Request code for the picker intent started in openFile; onActivityResult acts only when this
     * code comes back with RESULT_OK.
     */
    private static final int PICK_PDF_FILE = 2;

    /**
     * Static, so the count read from the launching intent in initLayout is reachable through the
     * class rather than an instance.
     */
    public static int imageListSize = 0;

    /**
     * Unfiltered set of files found by walkdir; it is kept apart from pdfList so that an empty
     * search query can restore every row.
     */
    public ArrayList<PdfDirModel> pdfFileList = new ArrayList<>();


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Here is where we are going to implement the filter logic
        if (query.equals("")) {
            // An empty query first restores pdfList from the master list, so clearing the search
            // box shows every file again.
            pdfList.clear();
            pdfList.addAll(pdfFileList);
        }
        // A non-empty query is matched against pdfList as it currently stands, not against
        // pdfFileList.
        final List<PdfDirModel> filteredModelList = filter(pdfList, query);
        mAdapter.animateTo(filteredModelList);
        // Scrolling to the top keeps the first match in view after the rows change.
        recyclerView.scrollToPosition(0);
        return true;
    }

    /**
     * Case-insensitive substring match on the file name, keeping the input order: query "Rep"
     * becomes "rep" and keeps "Report.doc" (lowered to "report.doc") and "prep.doc". An empty
     * query keeps every model.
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

    private RecyclerView recyclerView;
    /**
     * Rows shown by mAdapter; the adapter is built over this list and row-tap positions index into
     * it.
     */
    ArrayList<PdfDirModel> pdfList = new ArrayList<>();
    private PdfListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.files_listing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout(view);
        // Clears scan results after the view is built, so the new view starts without entries from
        // an earlier scan.
        pdfFileList.clear();
    }


    Button choosePdfBtn;

    public void initLayout(View view) {
        // If the launching intent has no extras, the exception is caught at the end of this block
        // and the list setup is skipped; the choose button below is still wired.
        try {
            imageListSize = getActivity().getIntent().getExtras().getInt("imageListSize");
            // String flag: "yes" makes the output name come from DocumentsListActivity.key instead
            // of the file name, in both selection paths.
            isFromDocumentListActivity = getActivity().getIntent().getExtras().getString("isFromDocumentActivity");
            // Resets the shared selection so nothing is selected until the user picks a file.
            PdfSelectActivity.selectedPdf = "";
            PdfSelectActivity.selectedPdfName = "";
            searchView = (SearchView) view.findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(this);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_pdf);
            mAdapter = new PdfListAdapter(pdfList, FourFragment.this);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                    recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Conversion calls a remote API, so a tap does nothing unless
                    // isNetworkConnected returns true.
                    if (Utils.isNetworkConnected(getActivity(), true, R.style.AppCompatAlertDialogStyle)) {
                        PdfDirModel d = pdfList.get(position);
                        try {
                            PdfSelectActivity.selectedPdf = d.getFilePath();
                            if (isFromDocumentListActivity.equals("yes")) {
                                PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                            } else {
                                // The anchored pattern strips only a trailing ".doc": "notes.doc"
                                // becomes "notes", while "notes.docx" and "a.doc.bak" stay whole.
                                PdfSelectActivity.selectedPdfName = d.getFileName().replaceAll("\\.doc$", "");
                            }

                            // With the name "notes" the converted file goes to
                            // <filesDir>/PdfFiles/notes.pdf.
                            String filePath = getActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                            // Kept in the static ScanActivity.mProgressDialog because it is
                            // dismissed later through ScanActivity.hideLoader in
                            // MyProgressUpdateTask.
                            ScanActivity.mProgressDialog = new CustomProgressDialog(getActivity());
                            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                            ScanActivity.mProgressDialog.show();
                            new DownloadFilesTask(PdfSelectActivity.selectedPdf, filePath).execute();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                }


            }));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        choosePdfBtn = (Button) view.findViewById(R.id.choosePdfBtn);
        choosePdfBtn.setText(getResources().getString(R.string.get_from_doc));
        choosePdfBtn.setOnClickListener(v -> {
            openFile();
        });
    }

    /**
     * Depth-first scan; each recursive call appends into the shared pdfFileList field, so its
     * return value is not needed. Entries accumulate across calls, so the list has to be cleared
     * first to avoid duplicates.
     */
    public ArrayList<PdfDirModel> walkdir(File dir) {
        Utils utils = new Utils(getActivity());

        // listFiles returns null when dir is not a directory or cannot be read; such a dir adds
        // nothing.
        File listFile[] = dir.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    walkdir(listFile[i]);
                } else {
                    // Case-sensitive suffix test: "a.doc" matches, "a.DOC" and "a.docx" do not.
                    if (listFile[i].getName().endsWith(".doc")) {
                        PdfDirModel fileModel = new PdfDirModel();
                        fileModel.setFilePath(listFile[i].getAbsolutePath());
                        fileModel.setFileName(listFile[i].getName());
                        fileModel.setFileSize(Utils.fileSize(listFile[i]));
                        // The model keeps a formatted size and date for display next to the raw
                        // byte length and millisecond timestamp.
                        fileModel.setDateOfCreation(Utils.splitDate(new Date(listFile[i].lastModified()).toString()));
                        fileModel.setSize(listFile[i].length());
                        fileModel.setDate(listFile[i].lastModified());
                        pdfFileList.add(fileModel);
                    }
                }
            }
        }
        return pdfFileList;
    }


    /**
     * Empty handler; taps on rows are handled by the RecyclerTouchListener set in initLayout.
     */
    @Override
    public void onClick(View v) {

    }


    String isFromDocumentListActivity;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_PDF_FILE && resultCode == Activity.RESULT_OK) {
            try {
                if (data != null) {
                    Uri uri = data.getData();
                    // Fallback File built from the uri's path; it is replaced by FileUtil.from's
                    // result unless that call throws IOException.
                    File file = new File(uri.getPath());//create path from uri

                    try {

                        file = FileUtil.from(getActivity(), uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // When no existing file is obtained, the host activity is closed and a toast
                    // reports the failure.
                    if (file != null && file.exists()) {
                        if (isFromDocumentListActivity.equals("yes")) {
                            PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                        } else {
                            PdfSelectActivity.selectedPdfName = file.getName().replaceAll("\\.doc$", "");
                        }
                        PdfSelectActivity.selectedPdf = file.getAbsolutePath();
                        ScanActivity.mProgressDialog = new CustomProgressDialog(getActivity());
                        ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                        ScanActivity.mProgressDialog.show();
                        // Same output naming as the row-tap path, so both write
                        // <filesDir>/PdfFiles/<name>.pdf.
                        String filePath = getActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                        new DownloadFilesTask(PdfSelectActivity.selectedPdf, filePath).execute();

                    } else {
                        getActivity().finish();
                        Toast.makeText(getActivity(), "Failed to load the File!", Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


    }

    /**
     * Runs the DOC-to-PDF conversion off the UI thread; the Long parameter and result carry no
     * data and doInBackground returns 0 in every case.
     */
    private class DownloadFilesTask extends AsyncTask<Long, Integer, Long> {
        String filePath = "", outputPath = "", apiKey = "";

        public DownloadFilesTask(String path, String outputPath) {
            filePath = path;
            this.outputPath = outputPath;
            // The key is resolved in the constructor, on the thread that builds the task, before
            // execute is called.
            apiKey = getActivity().getResources().getString(R.string.converion_doc_api_key5);

        }

        protected Long doInBackground(Long... urls) {

            /** Convert DOC to PDF **/
            ApiKeyAuth Apikey = (ApiKeyAuth) Configuration.getDefaultApiClient().getAuthentication("Apikey");
            // The key is set on the library's shared default client, which ConvertDocumentApi's
            // no-argument constructor uses.
            Apikey.setApiKey(apiKey);
            ConvertDocumentApi apiInstance = new ConvertDocumentApi();
            File inputFile = new File(filePath);
            try {
                // The whole PDF comes back as one byte array held in memory and is written to
                // outputPath in a single write.
                byte[] result = apiInstance.convertDocumentDocToPdf(inputFile);
                System.out.println(result);
                try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(outputPath))) {
                    dos.write(result);
                    dos.flush();
                }
            } catch (ApiException e) {
                System.err.println("Exception when calling ConvertDocumentApi#convertDocumentDocxToPdf");
                e.printStackTrace();
                // On an API or IO failure any partly written output is deleted, so no truncated
                // PDF stays at outputPath.
                new File(outputPath).delete();
            } catch (IOException e) {
                e.printStackTrace();
                new File(outputPath).delete();
            }
            /** End DOC convert to PDF BLOCK **/

            return 0L;


        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(Long result) {

            // From here selectedPdf names the converted PDF instead of the .doc source, and
            // MyProgressUpdateTask reads it from there.
            PdfSelectActivity.selectedPdf = outputPath;
            // 1 is only the starting totalPages; doInBackground overwrites it with the counted
            // value when counting succeeds.
            new MyProgressUpdateTask(1).execute();
        }
    }


    /**
     * Counts pages of the converted PDF on a worker thread, then on the UI thread either opens the
     * progress dialog or reports an error.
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

                PdfUtils pdfUtils = new PdfUtils(getActivity());

                totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));

            } catch (Exception e) {
                // Counting errors are logged and the current totalPages is returned.
                e.printStackTrace();
            }

            return totalPages;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Integer response) {


            try {
                // A positive page count opens AllDocsProgressFragment; otherwise the loader is
                // hidden and a non-cancelable alert asks the user to try again.
                if (response > 0) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    AllDocsProgressFragment alertDialog = AllDocsProgressFragment.newInstance("Some title");
                    alertDialog.show(fm, "fragment_alert");
                    // The shared loader is hidden in both branches, so the dialog shown before
                    // DownloadFilesTask always ends here when this method completes.
                    ScanActivity.hideLoader();
                } else {
                    ScanActivity.hideLoader();
                    MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isInForeground mirrors whether the fragment is resumed; it is cleared here and set in
        // onResume.
        isInForeground = false;
    }

    boolean isInForeground;

    @Override
    public void onResume() {
        super.onResume();
        isInForeground = true;
    }

    /**
     * Scans filesDir on a worker thread, then fills the visible list on the UI thread, where
     * adapter notifications have to happen.
     */
    public class MyAsyncTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // Background Code

            walkdir(getActivity().getFilesDir());

            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            // UI Thread Code
            prepareMovieData();
            ScanActivity.hideLoader();
        }
    }

    private void prepareMovieData() {
        // Appends without clearing, so pdfList is expected to be empty beforehand or rows repeat.
        pdfList.addAll(pdfFileList);
        mAdapter.notifyDataSetChanged();
    }

    SearchView searchView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the shared loader on destroy as well as after the background tasks finish.
        ScanActivity.hideLoader();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Callbacks required by PdfListAdapter.deleteSelected; delete, extract and tag do nothing for
     * this list.
     */
    @Override
    public void deleteFile(int position) {

    }

    @Override
    public void extractFileContent(int position) {

    }

    @Override
    public void setTAG(String TAG) {

    }


    private void openFile() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The picker offers only the application/msword type, matching the .doc files listed
            // here; the result returns to onActivityResult under PICK_PDF_FILE.
            intent.setType("application/msword");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setFlags replaces the flags just added, leaving only FLAG_GRANT_READ_URI_PERMISSION
            // on the intent.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, PICK_PDF_FILE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


}
