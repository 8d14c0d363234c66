/*
 * Converts a PowerPoint (.ppt) file to PDF and hands the result on for page counting. The user
 * picks a file either from the list or from the system document picker. Both paths store the
 * source path and a base name in the static PdfSelectActivity.selectedPdf and selectedPdfName,
 * show a progress dialog, and start DownloadFilesTask. That task sends the file to
 * ConvertDocumentApi in the background and writes the returned bytes under filesDir/PdfFiles. Its
 * onPostExecute points selectedPdf at the new PDF and starts MyProgressUpdateTask, which counts
 * pages and opens either AllDocsProgressFragment or an error dialog. walkdir collects .ppt entries
 * into pdfFileList, and the search box filters pdfList by name.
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

public class SixFragment extends BaseFragment implements SearchView.OnQueryTextListener, PdfListAdapter.deleteSelected {

    /**
     * Read from the hosting activity's intent extras each time initLayout runs; static, so the
     * last value read is shared by all instances.
     */
    public static int imageListSize = 0;
    private PdfListAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * True between onResume and onPause.
     */
    boolean isInForeground;
    /**
     * Intent extra "isFromDocumentActivity"; when it equals "yes", the selected name comes from
     * DocumentsListActivity.key instead of the file name.
     */
    String isFromDocumentListActivity;
    SearchView searchView;
    /**
     * Full result of walkdir; it only grows through walkdir and is emptied in onViewCreated.
     */
    public ArrayList<PdfDirModel> pdfFileList = new ArrayList<>();
    /**
     * List the adapter was built on and the one that taps and filtering index into; it is refilled
     * from pdfFileList when the query becomes empty.
     */
    ArrayList<PdfDirModel> pdfList = new ArrayList<>();
    Button choosePdfBtn;
    /**
     * Request code matched in onActivityResult; the picker it tags asks for the PowerPoint MIME
     * type despite the name.
     */
    private static final int PICK_PDF_FILE = 2;

    /**
     * Filtering always runs over pdfList, so an empty query first restores pdfList from
     * pdfFileList, and filter("") then keeps every entry. Example: typing "Rep" shows
     * "report.ppt", because both sides are lowercased before the substring test.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText.equals("")){
            pdfList.clear();
            pdfList.addAll(pdfFileList);
        }
        final List<PdfDirModel> filteredModelList = filter(pdfList, newText);
        mAdapter.animateTo(filteredModelList);
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void setTAG(String TAG) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.files_listing_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout(view);
        // walkdir only appends, so clearing here keeps a re-created view from starting with
        // entries from an earlier scan.
        pdfFileList.clear();
    }

    /**
     * Everything up to the button setup sits in one try block, so a missing extras bundle
     * (getExtras() returning null) skips the search and list setup, but the picker button below is
     * still wired.
     */
    public void initLayout(View view){
        try {

            imageListSize = getActivity().getIntent().getExtras().getInt("imageListSize");
            isFromDocumentListActivity = getActivity().getIntent().getExtras().getString("isFromDocumentActivity");
            // Resets the shared selection so a path or name from an earlier pick is not reused.
            PdfSelectActivity.selectedPdf = "";
            PdfSelectActivity.selectedPdfName = "";

            searchView = (SearchView) view.findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(this);
            // init Recycle View...
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_pdf);
            // The adapter shows pdfList and reports delete and extract requests back to this
            // fragment through deleteSelected.
            mAdapter = new PdfListAdapter(pdfList,this);

            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            // item touch listener on recycle view here
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    // Conversion needs the remote API, so a tap does nothing unless
                    // isNetworkConnected reports a connection.
                    if (Utils.isNetworkConnected(getActivity(), true, R.style.AppCompatAlertDialogStyle)) {

                        final PdfDirModel pdfDirModel = pdfList.get(position);
                        try {
                            PdfSelectActivity.selectedPdf = pdfDirModel.getFilePath();
                            // Name choice. Example: "slides.ppt" becomes "slides"; replace removes
                            // every ".ppt", so "a.ppt.ppt" also becomes "a".
                            if (isFromDocumentListActivity != null && isFromDocumentListActivity.equals("yes"))
                                PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                            else
                                PdfSelectActivity.selectedPdfName = "" + pdfDirModel.getFileName().replace(".ppt", "");

                            // Example: name "slides" gives <filesDir>/PdfFiles/slides.pdf, which
                            // DownloadFilesTask writes and later becomes selectedPdf.
                            String outPutFilePath = getActivity().getFilesDir()+"/PdfFiles/"+PdfSelectActivity.selectedPdfName+".pdf";

                            // Stored in the static ScanActivity.mProgressDialog; the task chain
                            // ends by calling ScanActivity.hideLoader().
                            ScanActivity.mProgressDialog = new CustomProgressDialog(getActivity());
                            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                            ScanActivity.mProgressDialog.show();
                            new DownloadFilesTask(PdfSelectActivity.selectedPdf,outPutFilePath).execute();


                        } catch (Exception e) {
                            e.printStackTrace();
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
        choosePdfBtn.setText(getResources().getString(R.string.get_from_ppt));
        choosePdfBtn.setOnClickListener(view1 -> openFile());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only a successful result for this request is handled; a cancelled picker changes
        // nothing.
        if (requestCode == PICK_PDF_FILE && resultCode == Activity.RESULT_OK) {
            try {
                if (resultData != null) {
                    final Uri currentUri = resultData.getData();
                    // Fallback built from the raw URI path; if FileUtil.from throws IOException,
                    // this object is kept and the exists() check below decides.
                    File file=new File(currentUri.getPath());
                    try {
                        file = FileUtil.from(getActivity(),currentUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(file != null && file.exists()) {
                        // Same naming rule as the list tap, so both entry points produce the same
                        // output name for the same file.
                        if ("yes".equals(isFromDocumentListActivity))
                            PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                        else
                            PdfSelectActivity.selectedPdfName = "" + file.getName().replace(".ppt", "");
                        PdfSelectActivity.selectedPdf = "" + file.getAbsolutePath();
                        ScanActivity.mProgressDialog = new CustomProgressDialog(getActivity());
                        ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                        ScanActivity.mProgressDialog.show();
                        String outPutFilePath = getActivity().getFilesDir()+"/PdfFiles/"+PdfSelectActivity.selectedPdfName+".pdf";
                        new DownloadFilesTask(PdfSelectActivity.selectedPdf,outPutFilePath).execute();
                    }
                    else {
                        // A file that could not be resolved closes the hosting activity instead of
                        // leaving an empty selection.
                        getActivity().finish();
                        Toast.makeText(getActivity(), "Failed to load the File!", Toast.LENGTH_SHORT).show();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to files whose content can be
     * opened as a stream. If no app handles the intent, startActivityForResult throws, and the
     * catch shows a toast instead.
     */
    private void openFile() {
        try {
            Intent openDocumentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

            openDocumentIntent.addCategory(Intent.CATEGORY_OPENABLE);

            openDocumentIntent.setType("application/vnd.ms-powerpoint");

            openDocumentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            openDocumentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(openDocumentIntent, PICK_PDF_FILE);
        }catch (Exception e){
            e.printStackTrace();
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
     * Case-insensitive substring match on the file name; returns a new list and leaves models
     * unchanged. contains("") is true, so an empty query keeps every model.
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
     * Appends without clearing first, so calling this twice without resetting pdfList lists each
     * file twice.
     */
    private void prepareMovieData() {
        pdfList.addAll(pdfFileList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the shared loader so it does not stay on screen after the fragment is gone.
        ScanActivity.hideLoader();
    }

    // add all File Object iterated PdfDirModel...
    public ArrayList<PdfDirModel> walkdir(File dir) {
        Utils utils = new Utils(getActivity());
        File listFile[] = dir.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    walkdir(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".ppt")){
                        PdfDirModel pdfDirModel = new PdfDirModel();
                        pdfDirModel.setFilePath(listFile[i].getAbsolutePath());
                        pdfDirModel.setFileName(listFile[i].getName());
                        pdfDirModel.setFileSize(utils.fileSize(listFile[i]));
                        // Creation date here is really the last-modified time, rendered with
                        // Date.toString() and passed through splitDate.
                        pdfDirModel.setDateOfCreation(utils.splitDate(new Date(listFile[i].lastModified()).toString()));
                        pdfDirModel.setSize(listFile[i].length());
                        pdfDirModel.setDate(listFile[i].lastModified());
                        pdfFileList.add(pdfDirModel);
                    }
                }
            }
        }
        return pdfFileList;
    }

    /**
     * Scans filesDir off the UI thread; onPostExecute, on the UI thread, copies the results into
     * the adapter's list and hides the loader.
     */
    public class MyAsyncTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // Background work here
            walkdir(getActivity().getFilesDir());
            return "OK";
        }

        @Override
        protected void onPostExecute(String string) {
            // Here you are in the UI-thread
            prepareMovieData();
            ScanActivity.hideLoader();
        }
    }
    @Override
    public void deleteFile(int position) {

    }

    @Override
    public void extractFileContent(int position) {

    }

    /**
     * The AsyncTask parameters are unused; input and output paths come from the constructor.
     */
    private class DownloadFilesTask extends AsyncTask<Long, Integer, Long> {
        String filePath = "", outputPath = "";
        /**
         * Initialised at construction, which happens on the UI thread while getActivity() is
         * available.
         */
        final String apiKey = getActivity().getResources().getString(R.string.converion_doc_api_key4);
        public DownloadFilesTask(String filePath, String outputPath) {
            this.filePath = filePath;
            this.outputPath = outputPath;
        }

        @Override
        protected Long doInBackground(Long... params) {

            // The key is set on the default client shared through Configuration before each call,
            // and ConvertDocumentApi created with no arguments uses that client.
            ApiKeyAuth Apikey = (ApiKeyAuth) Configuration.getDefaultApiClient().getAuthentication("Apikey");
            Apikey.setApiKey(apiKey);

            ConvertDocumentApi apiInstance = new ConvertDocumentApi();
            File inputFile = new File(filePath);

            try {
                // Blocking network call that returns the converted PDF as bytes, which are written
                // to outputPath below.
                byte [] result = apiInstance.convertDocumentPptToPdf(inputFile);
                System.out.println(result);

                DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(outputPath));
                try {
                    outputStream.write(result);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            } catch (ApiException e) {
                System.err.println("Exception when calling ConvertDocumentApi#convertDocumentDocxToPdf");
                e.printStackTrace();
                // Removes any partial output so a failed conversion leaves no file at outputPath;
                // the task still returns 0 and onPostExecute runs either way.
                new File(outputPath).delete();
            } catch (IOException e) {

                e.printStackTrace();
                new File(outputPath).delete();
            }

            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            // From here on the selection refers to the converted PDF, and the page count below is
            // taken from this path.
            PdfSelectActivity.selectedPdf = outputPath;
            new MyProgressUpdateTask(1).execute();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

    }
    /**
     * Counts the pages of selectedPdf in the background. The constructor value is returned
     * unchanged when efficientPDFPageCount throws.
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
                e.printStackTrace();
            }

            return totalPages;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(Integer totalPages) {
            // The fragment may have been detached while the task ran; with no activity there is no
            // fragment manager or dialog context, so the result is dropped.
            if (getActivity() == null) {
                return;
            }
            // A positive count opens AllDocsProgressFragment; zero or less hides the loader and
            // shows a non-cancelable alert that closes only through its OK button.
            if (totalPages > 0) {
                // show dialog for progress...
                FragmentManager fm = getActivity().getSupportFragmentManager();
                AllDocsProgressFragment alertDialog = AllDocsProgressFragment.newInstance("Some title");
                alertDialog.show(fm, "fragment_alert");
                ScanActivity.hideLoader();
            } else {
                ScanActivity.hideLoader();
                new MaterialDialog.Builder(getActivity())
                        .content("Please try Again!\n" + "Selected File is Empty or Having some Error in File Reading.")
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

}
