/*
 * Lets the user convert a legacy Excel spreadsheet to PDF, either by picking one through the
 * system document picker or by tapping an entry in a searchable list of spreadsheets found under
 * the app's files directory. Whichever way it is chosen, the file path and an output name go into
 * static fields of PdfSelectActivity, a progress dialog goes into ScanActivity.mProgressDialog,
 * and DownloadFilesTask sends the file to a remote conversion API and writes the returned bytes to
 * filesDir/PdfFiles/<name>.pdf. When that finishes, MyProgressUpdateTask counts the PDF's pages on
 * a background thread. It then shows AllDocsProgressFragment, or an error dialog when the count is
 * zero.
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

//Lists .xls files and converts the chosen one to PDF
public class OneFragment extends BaseFragment implements SearchView.OnQueryTextListener,PdfListAdapter.deleteSelected {
    /**
     * Request code for the picker launched in openFile; onActivityResult acts only on results
     * carrying this code.
     */
    private static final int PICK_PDF_FILE =2;
    SearchView searchView;
    private PdfListAdapter mAdapter;
    /**
     * Full set of scanned spreadsheets filled by walkdir, while pdfList below is the list the
     * adapter displays and the search filters.
     */
    public ArrayList<PdfDirModel> pdfFileList=new ArrayList<>();
    ArrayList<PdfDirModel> pdfList=new ArrayList<>();
    private RecyclerView recyclerView;
    public static int imageListSize;
    boolean isInForeground;
    Button choosePdfBtn;
    /**
     * Read from the intent extra "isFromDocumentActivity"; the value "yes" makes the output PDF
     * take DocumentsListActivity.key as its name instead of the spreadsheet's name.
     */
    String isFromDocumentListActivity;



    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // An empty query rebuilds pdfList from the full pdfFileList, so clearing the search brings
        // back every scanned entry.
        if(newText.equals("")){
            pdfList.clear();
            pdfList.addAll(pdfFileList);
        }
        // For example, typing "Rep" is lowered to "rep" and keeps "Q1report.xls" while dropping
        // "budget.xls".
        List<PdfDirModel> filteredModelList = filter(pdfList, newText);
        mAdapter.animateTo(filteredModelList);
        // Jumps back to the top so the first match is visible after the list changes.
        recyclerView.scrollToPosition(0);
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.files_listing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout(view);
        // Clears earlier scan results, because walkdir only appends to this list.
        pdfFileList.clear();
        choosePdfBtn=(Button)view.findViewById(R.id.choosePdfBtn);
        // The shared listing layout's button is relabelled here for the spreadsheet picker.
        choosePdfBtn.setText(getResources().getString(R.string.get_from_xls));
        choosePdfBtn.setOnClickListener((view1 -> {
            openFile();
        }));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes fall through with nothing done.
        if (requestCode == PICK_PDF_FILE && resultCode == Activity.RESULT_OK) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            try {
                if (data != null) {
                    Uri uri = null;
                    uri = data.getData();
                    // Fallback built from the raw URI path; FileUtil.from replaces it with a local
                    // copy, and if that throws IOException this fallback is what the existence
                    // check below tests.
                    File file=new File(uri.getPath());

                    try {
                        file=FileUtil.from(getActivity(),uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(file!=null&&file.exists()){
                        // The null check covers launches without the extra, in which case the
                        // file's own name is used.
                        if(isFromDocumentListActivity!=null&&isFromDocumentListActivity.equals("yes")){
                            PdfSelectActivity.selectedPdfName=DocumentsListActivity.key;
                        }else {
                            // For example, "budget.xls" becomes "budget"; replace removes every
                            // occurrence of ".xls" in the name.
                            PdfSelectActivity.selectedPdfName = file.getName().replace(".xls", "");
                        }

                        PdfSelectActivity.selectedPdf=file.getAbsolutePath();
                        // Kept in a static field so ScanActivity.hideLoader can dismiss it from
                        // the tasks' callbacks later.
                        ScanActivity.mProgressDialog = new CustomProgressDialog(getActivity());
                        ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                        ScanActivity.mProgressDialog.show();
                        // For example, a name "budget" gives filesDir + "/PdfFiles/budget.pdf",
                        // and an existing file with that name is overwritten when the task opens
                        // its stream.
                        String outputPath=getActivity().getFilesDir()+"/PdfFiles/"+
                                PdfSelectActivity.selectedPdfName+".pdf";
                        new DownloadFilesTask(PdfSelectActivity.selectedPdf,outputPath).execute();

                    }else {
                        // An unreadable pick closes the host activity and shows a short toast.
                        getActivity().finish();
                        Toast.makeText(getActivity(),"Failed to load the File!",Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs the remote conversion off the UI thread; its generic parameters are not used and it
     * always returns 0.
     */
    private class DownloadFilesTask extends AsyncTask<Long, Integer, Long> {
        String filePath="";
        String outputPath="";
        /**
         * Field initialisers run when the task is constructed on the UI thread, so the fragment
         * must be attached to an activity at that moment.
         */
        final String apiKey=getActivity().getResources().getString(R.string.converion_doc_api_key5);
        public DownloadFilesTask (String filePath,String outputPath){
            this.filePath=filePath;
            this.outputPath=outputPath;
        }
        @Override
        protected Long doInBackground(Long... urls) {
            // Sets the key on the library's process-wide default client on each run, and
            // ConvertDocumentApi created below uses that shared client.
            ApiClient defaultClient = Configuration.getDefaultApiClient();
            // Configure API key authorization: Apikey
            ApiKeyAuth Apikey = (ApiKeyAuth) defaultClient.getAuthentication("Apikey");
            Apikey.setApiKey(apiKey);

            ConvertDocumentApi apiInstance = new ConvertDocumentApi();
            File inputFile = new File(filePath); // File | Input file to perform the operation on.

            try {
                // Blocking network call that lets the service detect the input format and returns
                // the whole PDF as a byte array.
                byte[] result = apiInstance.convertDocumentAutodetectToPdf(inputFile);
                System.out.println(result);
                // Open output stream
                DataOutputStream output = new DataOutputStream(new FileOutputStream(outputPath));
                // Save file
                output.write(result);
                output.flush();
                output.close();
            } catch (ApiException e) {
                System.err.println("Exception when calling ConvertDocumentApi#convertDocumentDocxToPdf");
                e.printStackTrace();
                // On an API failure no bytes were written, and deleting the output path also
                // removes any older PDF of the same name.
                new File(outputPath).delete();
            }
            catch (IOException e) {
                e.printStackTrace();
                // An IOException here includes a missing PdfFiles directory, since
                // FileOutputStream does not create parent directories.
                new File(outputPath).delete();
            }
            return 0L;
        }
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Runs on the UI thread after the conversion, whether or not it succeeded.
         */
        protected void onPostExecute(Long result) {
            // Points the shared selection at the converted PDF, so later screens work on the PDF
            // rather than on the spreadsheet.
            PdfSelectActivity.selectedPdf=outputPath;
            // The 1 is the page count MyProgressUpdateTask returns if counting throws.
            new MyProgressUpdateTask(1).execute();
        }

    }

    /* This Methods Open a dialog to restrict the user to select files only in .xls format from file explorer*/
    private void openFile() {
        try {
            // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to documents whose
            // content can be opened as a stream.
            Intent intent23 = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent23.addCategory(Intent.CATEGORY_OPENABLE);
            // Filters the picker to the legacy Excel MIME type.
            intent23.setType("application/vnd.ms-excel");
            intent23.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setFlags replaces the flags set on the previous line, which leaves the same single
            // read-permission flag.
            intent23.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chosen document comes back in onActivityResult under PICK_PDF_FILE.
            startActivityForResult(intent23, PICK_PDF_FILE);
        }catch (Exception e){
            e.printStackTrace();
            // Covers the case where no app can handle the picker intent.
            showToast("No Activity Found to handle this task!");
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void initLayout(View view) {
        try {
            // If the intent has no extras, the exception is caught at the end of this method and
            // none of the views below get wired.
            imageListSize = getActivity().getIntent().getExtras().getInt("imageListSize");
            isFromDocumentListActivity=getActivity().getIntent().getExtras().getString("isFromDocumentActivity");
            // Resets the shared selection so nothing from an earlier run carries over.
            PdfSelectActivity.selectedPdf = "";
            PdfSelectActivity.selectedPdfName = "";
            searchView = view.findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(this);
            recyclerView =(RecyclerView) view.findViewById(R.id.recycler_view_pdf);
            // The adapter is backed by pdfList, and this fragment is passed as its deleteSelected
            // callback.
            mAdapter = new PdfListAdapter(pdfList, this);
            recyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    // Needs a network connection because the conversion is remote; the helper
                    // takes the dialog style, presumably for its own alert when offline.
                    if (Utils.isNetworkConnected(getActivity(),true,R.style.AppCompatAlertDialogStyle)) {
                        // The tapped position indexes into pdfList, the list shown by the adapter.
                        PdfDirModel pdfDirModel = pdfList.get(position);
                        try {
                            PdfSelectActivity.selectedPdf = pdfDirModel.getFilePath();
                            if(isFromDocumentListActivity.equals("yes")){
                                PdfSelectActivity.selectedPdfName=DocumentsListActivity.key;
                            }else {
                                PdfSelectActivity.selectedPdfName = pdfDirModel.getFileName().replace(".xls","");
                            }
                            String outputPath=getActivity().getFilesDir()+"/PdfFiles/"+
                                    PdfSelectActivity.selectedPdfName+".pdf";
                            ScanActivity.mProgressDialog = new CustomProgressDialog(getActivity());
                            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                            ScanActivity.mProgressDialog.show();
                            new DownloadFilesTask(PdfSelectActivity.selectedPdf,outputPath).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Counts the pages of the PDF at PdfSelectActivity.selectedPdf and decides which dialog
     * follows the conversion.
     */
    public class MyProgressUpdateTask extends AsyncTask<Integer, Integer, Integer> {
        int totalPages=0;
        public MyProgressUpdateTask (int totalPages){
            this.totalPages=totalPages;
        }
        @Override
        protected Integer doInBackground(Integer... integers) {
            try {
                // If counting throws, totalPages keeps the value given to the constructor.
                totalPages= new PdfUtils(getActivity()).efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
            }catch (Exception e){
                e.printStackTrace();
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
        protected void onPostExecute(Integer integer) {
            // A detached fragment has no activity to host dialogs, so only the loader is hidden.
            if (getActivity() == null) {
                ScanActivity.hideLoader();
                return;
            }
            // A positive count opens the progress fragment; zero shows an error dialog the user
            // must acknowledge.
            if(integer>0) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                AllDocsProgressFragment alertDialog = AllDocsProgressFragment.newInstance("Some title");
                alertDialog.show(fm, "fragment_alert");
                ScanActivity.hideLoader();
            }else {
                ScanActivity.hideLoader();
                new MaterialDialog.Builder(getActivity())
                        .content("Please try Again!\n" +
                                "Selected File is Empty or Having some Error in File Reading.")
                        .positiveText(R.string.OK)
                        .cancelable(false)
                        .iconRes(R.drawable.ic_dialog_alert)
                        .positiveColorRes(R.color.ytl_theme_blue_color)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                // The dialog's only action is to close itself.
                                materialDialog.cancel();
                            }
                        })
                        .show();
            }
        }
    }
    public void goToMainPage() {

    }

    /*This is to apply the filter on the adapter so that we can get the filter list in recyclerView*/
    private List<PdfDirModel> filter(List<PdfDirModel> pdfFileList, String query) {
        // Case-insensitive substring match; an empty query matches every entry because any string
        // contains "".
        query = query.toLowerCase();

        final List<PdfDirModel> filteredModelList = new ArrayList<>();
        for (PdfDirModel model : pdfFileList) {
            final String text = model.getFileName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Scans the files directory in the background, then fills the displayed list and hides the
     * loader on the UI thread.
     */
    public class MyAsyncTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... integers) {
            // The return value is ignored because results build up in the pdfFileList field.
            walkdir(getActivity().getFilesDir());
            return "OK";
        }
        @Override
        protected void onPostExecute(String s) {
            prepareMovieData();
            ScanActivity.hideLoader();
        }
    }

    /*This method collects the .xls files found under the given directory and its subdirectories*/
    public ArrayList<PdfDirModel> walkdir(File dir) {
        final Utils utilsF=new Utils(getActivity());
        // listFiles returns null for a non-directory or on an I/O error, and that case adds
        // nothing.
        File listFile[] = dir.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    // Recurses into every subdirectory; each call appends to the same field list
                    // and returns it.
                    walkdir(listFile[i]);
                } else {
                    // The suffix test is case-sensitive, so "A.XLS" and "a.xlsx" are both skipped.
                    if (listFile[i].getName().endsWith(".xls")) {
                        PdfDirModel fileList = new PdfDirModel();
                        fileList.setFilePath(listFile[i].getAbsolutePath());
                        fileList.setFileName(listFile[i].getName());
                        fileList.setFileSize(Utils.fileSize(listFile[i]));
                        // Date.toString output is passed to Utils.splitDate to get the creation
                        // date text shown for the entry.
                        String date = new Date(listFile[i].lastModified()).toString();
                        String createDate = Utils.splitDate(date);
                        fileList.setDateOfCreation(createDate);
                        // Raw byte length and millisecond timestamp are stored alongside the
                        // formatted strings.
                        fileList.setSize(listFile[i].length());
                        fileList.setDate(listFile[i].lastModified());
                        // Nothing is cleared here, so calling walkdir again without clearing
                        // pdfFileList adds duplicates.
                        pdfFileList.add(fileList);
                    }
                }
            }
        }
        return pdfFileList;
    }
    @Override
    public void onClick(View view) {

    }

    @Override
    public void extractFileContent(int index) {

    }

    @Override
    public void deleteFile(int index) {

    }

    @Override
    public void setTAG(String TAG) {

    }


    @Override
    public void onPause(){
        super.onPause();
        isInForeground=false;
    }
    @Override
    public void onResume(){
        super.onResume();
        isInForeground=true;
    }
    private void prepareMovieData() {
        // Appends to pdfList without clearing it, then refreshes the whole adapter.
        pdfList.addAll(pdfFileList);
        mAdapter.notifyDataSetChanged();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Hides any loader still showing when the fragment is destroyed.
        ScanActivity.hideLoader();
    }
}
