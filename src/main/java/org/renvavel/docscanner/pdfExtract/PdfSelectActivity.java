/*
 * Lists the PDFs kept in the app's private pdfViewerList folder, lets the user search, sort,
 * delete or choose one, and adds new ones through the system document picker. On start,
 * MyAsyncTask walks the folder into pdfFileList off the main thread, and its onPostExecute copies
 * that into pdfList, which is the list the adapter shows. Search and sort both rebuild pdfList
 * from pdfFileList. Choosing a file, from the list or the picker, sets the static selectedPdf and
 * selectedPdfName, then MyProgressUpdateTask counts pages and, if there is at least one, shows
 * DeleteItemFragment. Constants.SHOW_ADS picks the layout and decides whether the banner and
 * interstitial are set up. Each long step replaces the progress dialog held in
 * ScanActivity.mProgressDialog.
 */
package org.renvavel.docscanner.pdfExtract;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.Utils;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.common.Constants;
import com.ytlcomms.ussp.utils.widget.CustomProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.adapter.PdfListAdapter;
import org.renvavel.docscanner.helper.FileUtil;
import org.renvavel.docscanner.model.PdfDirModel;

/**
 * Receives search text from the SearchView and delete or extract requests from PdfListAdapter
 * through the deleteSelected callback.
 */
public class PdfSelectActivity  extends BaseActivity implements SearchView.OnQueryTextListener, PdfListAdapter.deleteSelected {
    public static final String TAG = "PdfSelectActivity";
    SearchView searchView;
    RelativeLayout selectFromGalleryRl;
    private RecyclerView recyclerView;
    private PdfListAdapter mAdapter;

    /**
     * Every PDF found by walkdir, in the order the walk found them. Search and sort reset pdfList
     * from it.
     */
    public ArrayList<PdfDirModel> pdfFileList = new ArrayList<>();
    /**
     * The list backing the adapter. It is cleared and refilled from pdfFileList and never filled
     * any other way.
     */
    ArrayList<PdfDirModel> pdfList = new ArrayList<>();

    Button choosePdfBtn;
    /**
     * Absolute path of the chosen PDF, read by MyProgressUpdateTask when it runs. It is public and
     * static, so it outlives this instance; onCreate resets it to empty.
     */
    public static String selectedPdf= "";
    public static String selectedPdfName= "";
    /**
     * Holds the "isFromDocumentActivity" extra. The value "yes" makes the chosen name come from
     * DocumentsListActivity.key instead of the file name.
     */
    public static String isFromDocumentListActivity;

    /**
     * The last file taken from the picker, replaced by the copy FileUtil.from returns.
     */
    public static File file;
    /**
     * Set true in onResume and false in onPause.
     */
    boolean isInForeground;
    /**
     * Request code sent with the picker intent and matched in onActivityResult.
     */
    private static final int PICK_PDF_FILE = 2;

    private String IronSourc_AppKey;
    IronSourceBannerLayout banner;
    private String interAdsPlacement;
    private String interBannerPlacement;
    public static int imageListSize;
    /**
     * The whole setup runs inside one try block, so any exception, such as a missing extras
     * bundle, is printed and setup stops at that point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The ad layout holds the bannerContainer that intializeAdView looks up, so the layout
            // must be set before the ads are initialised.
            if (Constants.SHOW_ADS) {
                setContentView(R.layout.pdf_search_recyler_view);
                if (Constants.SHOW_ADS) {
                    IronSourc_AppKey = getResources().getString(R.string.app_id);
                    interAdsPlacement = this.getResources().getString(R.string.interstatial_document);
                    interBannerPlacement = this.getResources().getString(R.string.document_list_banner);
                    intializeAdView();
                    loadINterstatialAd();
                }
            } else {
                setContentView(R.layout.pdf_search_recyler_view_without_ad);
            }
            ScanActivity.mProgressDialog = new CustomProgressDialog(this);

            Bundle extras = getIntent().getExtras();
            // Bundle.getInt returns 0 when the key is absent.
            imageListSize = extras.getInt("imageListSize");
            isFromDocumentListActivity = extras.getString("isFromDocumentActivity");
            // Cleared because these fields are static and could still hold the choice from an
            // earlier screen.
            selectedPdf= "";
            selectedPdfName = "";
            // toolbar
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            selectFromGalleryRl = findViewById(R.id.selectFromGalleryRl);
            choosePdfBtn = (Button) findViewById(R.id.choosePdfBtn);
            choosePdfBtn.setOnClickListener((v) -> {
                openFile();
            });

            searchView = (SearchView) findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(this);

            recyclerView = findViewById(R.id.recycler_view_pdf);
            // The adapter starts on the empty pdfList. It fills only after the folder scan
            // finishes.
            mAdapter = new PdfListAdapter(pdfList, this);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);

            // Shown before the scan. MyAsyncTask.onPostExecute dismisses this same shared dialog.
            ScanActivity.mProgressDialog = new CustomProgressDialog(this);
            ScanActivity.mProgressDialog.setTitle(R.string.please_wait);
            ScanActivity.mProgressDialog.show();
            // The argument is ignored by doInBackground.
            new MyAsyncTask().execute(1);

            setLocale();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only registers MyInterAdsListener. showInterstitialAd later checks whether an interstitial
     * is ready.
     */
    public void loadINterstatialAd(){
        try {
            IronSource.setInterstitialListener(new MyInterAdsListener());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Starts the SDK with the app key for both the banner and interstitial units and sets the
     * consent and do_not_sell values. It then adds a banner to bannerContainer and loads it with
     * the banner placement. All failures are caught and printed.
     */
    private void intializeAdView() {
        try {
            IronSource.init(this, IronSourc_AppKey, IronSource.AD_UNIT.BANNER, IronSource.AD_UNIT.INTERSTITIAL);
            IronSource.setConsent(true);
            IronSource.setMetaData("do_not_sell","true");
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.tagForChildDirectedTreatment(true);
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            FrameLayout bannerContainer=findViewById(R.id.bannerContainer);
            // Create a banner
             banner = IronSource.createBanner(this, ISBannerSize.BANNER);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Index 0 puts the banner first in the container.
            bannerContainer.addView(banner, 0, layoutParams);

            // Set the banner listener
            banner.setBannerListener(new BannerListener() {

                @Override
                public void onBannerAdLoaded() {
                }

                // Removing the banner's views must happen on the UI thread, so the removal is
                // posted there. On a load failure the container is left empty.
                @Override
                public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bannerContainer.removeAllViews();
                        }
                    });
                }

                @Override
                public void onBannerAdClicked() {
                }

                @Override
                public void onBannerAdScreenPresented() {
                }

                @Override
                public void onBannerAdScreenDismissed() {
                }

                @Override
                public void onBannerAdLeftApplication() {
                }
            });
            IronSource.loadBanner(banner,interBannerPlacement);
            IntegrationHelper.validateIntegration(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Handles only a successful picker result. The picked content is turned into a local File,
     * copied into pdfViewerList, and then checked for pages. A null intent or null URI only shows
     * a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_PDF_FILE && resultCode == RESULT_OK) {
            try {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // This is a provisional value. It is replaced by FileUtil.from's result
                        // and kept only if that call throws IOException, in which case the exists
                        // check below decides what happens.
                        file = new File(uri.getPath());
                        try {
                            PdfSelectActivity.file = FileUtil.from(this, uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A missing or failed copy closes the screen. The toast still uses this
                        // activity as its context.
                        if (PdfSelectActivity.file == null || !PdfSelectActivity.file.exists()) {
                            finish();
                            Toast.makeText(PdfSelectActivity.this, getResources().getString(R.string.failed_to_load_pdf_file), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Example: a picked "Invoice.pdf" gives the name "Invoice". replace
                        // removes every ".pdf", so "a.pdf.pdf" gives "a".
                        if (isFromDocumentListActivity.equals("yes")) {
                            selectedPdfName = DocumentsListActivity.key;
                        } else {
                            selectedPdfName = file.getName().replace(".pdf", "");
                        }

                        selectedPdf = file.getAbsolutePath();

                        // Copying the file into pdfViewerList makes it appear in the list the next
                        // time the folder is scanned.
                        savePdfToDirectory(this.file);
                        ScanActivity.mProgressDialog = new CustomProgressDialog(this);
                        ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                        ScanActivity.mProgressDialog.show();
                        // The argument is the starting totalPages. If counting throws, the count
                        // stays at 1, so the file is treated as non-empty.
                        new MyProgressUpdateTask(1).execute();
                    } else
                        showToast(getString(R.string.please_select_the_file_again));
                } else
                    showToast(getString(R.string.please_select_the_file_again));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the file under the same name into filesDir/pdfViewerList, made first if it does not
     * exist.
     */
    private void savePdfToDirectory(File filePath){
        try (InputStream in = getContentResolver().openInputStream(Uri.fromFile(filePath))) {
            File saveFilePath = new File(PdfSelectActivity.this.getFilesDir().getAbsolutePath()+"/pdfViewerList/"+filePath.getName());
            saveFilePath.getParentFile().mkdirs();
            try (OutputStream out = getContentResolver().openOutputStream(Uri.fromFile(saveFilePath))) {
            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system picker limited to openable PDF documents. The result arrives in
     * onActivityResult under PICK_PDF_FILE.
     */
    private void openFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, PICK_PDF_FILE);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Counts the pages of the file at selectedPdf off the main thread, so selectedPdf must be set
     * before execute is called. The result picks the next step.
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
                PdfUtils pdfUtils = new PdfUtils(PdfSelectActivity.this);
                // Any exception here leaves totalPages at the value given to the constructor.
                totalPages = pdfUtils.efficientPDFPageCount(new File(selectedPdf));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return totalPages;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // With one or more pages, the loader is hidden, DeleteItemFragment opens, and an
                // interstitial is shown if one is ready.
                if (result > 0) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeleteItemFragment alertDialog = DeleteItemFragment.newInstance("Some title");
                    alertDialog.show(fm, "fragment_alert");
                    ScanActivity.hideLoader();
                    showInterstitialAd();
                } else {
                    ScanActivity.hideLoader();
                    // With zero pages, this dialog cannot be cancelled and closes only through its
                    // OK button.
                    new MaterialDialog.Builder(PdfSelectActivity.this)
                            .content(getResources().getString(R.string.selected_pdf_is_empty))
                            .positiveText(R.string.OK)
                            .cancelable(false)
                            .iconRes(R.drawable.ic_dialog_alert)
                            .positiveColorRes(R.color.ytl_theme_blue_color)
                            .onPositive((dialog, which) -> dialog.cancel())
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Scans pdfViewerList recursively into pdfFileList in the background, then rebuilds the shown
     * list and dismisses the shared dialog. walkdir only appends, so pdfFileList must be empty
     * before the task runs, as it is in onCreate and after deleteFile.
     */
    public class MyAsyncTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... urls) {
            walkdir(new File(PdfSelectActivity.this.getFilesDir().getAbsolutePath()+"/pdfViewerList/"));
            return "OK";
        }

        /**
         * Runs on the main thread, which is required because it replaces the RecyclerView adapter.
         */
        protected void onPostExecute(String result) {
            prepareMovieData();
            ScanActivity.mProgressDialog.dismiss();
        }
    }

        @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * An empty query restores the full list, and filtering with "" then keeps every entry. Any
     * other text filters pdfList by file name and moves the list to the top.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (query.equals("")) {
            prepareMovieData();
            pdfList.clear();
            pdfList.addAll(pdfFileList);
        }
        List<PdfDirModel> filteredModelList = filter(pdfList, query);
        mAdapter.animateTo(filteredModelList);
        recyclerView.scrollToPosition(0);
        return true;
    }


    /**
     * Copies the full pdfFileList into pdfList and sets a new adapter on it. The
     * select-from-gallery prompt shows only when no PDFs were found.
     */
    private void prepareMovieData() {
        try {
            pdfList.clear();
            pdfList.addAll(pdfFileList);

            mAdapter = new PdfListAdapter(pdfList, this);
            recyclerView.setAdapter(mAdapter);

            if (pdfList.size() > 0) {
                selectFromGalleryRl.setVisibility(View.GONE);
            } else {
                selectFromGalleryRl.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScanActivity.hideLoader();
    }

    /**
     * On the way out, an interstitial is shown if one is ready. showInterstitialAd does nothing
     * otherwise.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            ScanActivity.hideLoader();
            showInterstitialAd();
            finish();
        }catch (Exception e ){
            e.printStackTrace();
        }
    }
    /**
     * Shows an interstitial for interAdsPlacement only when the SDK reports one ready. Errors are
     * printed.
     */
    public void showInterstitialAd(){
        try {
            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial(interAdsPlacement);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Logs each interstitial event under TAG and takes no other action.
     */
    class MyInterAdsListener implements InterstitialListener {
        @Override
        public void onInterstitialAdReady() {
            Log.i(TAG, "onInterstitialAdReady: ");
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            Log.i(TAG, "onInterstitialAdLoadFailed: "+ironSourceError.getErrorMessage());
        }

        @Override
        public void onInterstitialAdOpened() {
            Log.i(TAG, "onInterstitialAdOpened: ");
        }

        @Override
        public void onInterstitialAdClosed() {
            Log.i(TAG, "onInterstitialAdClosed: ");
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            Log.i(TAG, "onInterstitialAdShowSucceeded: ");
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            Log.i(TAG, "onInterstitialAdShowFailed: "+ironSourceError.getErrorMessage());
        }

        @Override
        public void onInterstitialAdClicked() {
            Log.i(TAG, "onInterstitialAdClicked: ");
        }
    }

    /**
     * Sets RESULT_OK with the NEW_DIR extra and then finishes on the UI thread. The result must be
     * set before finish, or the caller does not receive it.
     */
    public void returnToImagePreviewPage(String newDir) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent result=new Intent();
                    result.putExtra("NEW_DIR", newDir);
                    setResult(RESULT_OK, result);
                    System.gc();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ScanActivity.hideLoader();
                            finish();
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void replaceView() {

    }
    /**
     * Walks the folder tree depth-first, descending into subfolders, and appends one PdfDirModel
     * for each file ending in ".pdf". The match is case-sensitive, so "A.PDF" is skipped. A
     * missing or unreadable folder gives a null listing and adds nothing. It returns pdfFileList
     * itself.
     */
    public ArrayList<PdfDirModel> walkdir(File dir) {
        new Utils(this);
        File listFile[] = dir.listFiles();

        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    walkdir(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".pdf")) {
                        PdfDirModel imageModel = new PdfDirModel();
                        imageModel.setFilePath(listFile[i].getAbsolutePath());
                        imageModel.setFileName(listFile[i].getName());
                        imageModel.setFileSize(Utils.fileSize(listFile[i]));
                        // Stores a formatted date text and size alongside the raw byte length and
                        // millisecond timestamp, so both forms come from one file read.
                        Date date = new Date(listFile[i].lastModified());
                        imageModel.setDateOfCreation(Utils.splitDate(date.toString()));
                        imageModel.setSize(listFile[i].length());
                        imageModel.setDate(listFile[i].lastModified());

                        pdfFileList.add(imageModel);
                    }

                }
            }
        }
        return pdfFileList;
    }

    /**
     * Looks the position up in pdfList, the list shown, deletes that file, and rescans the
     * folder. Both lists are cleared first and the adapter is notified, so the list shows empty while the scan runs.
     */
    @Override
    public void deleteFile(int position) {
        PdfDirModel pdfDirModel = pdfList.get(position);
        File file = new File(pdfDirModel.getFilePath());
        file.delete();
        showToast("File Deleted Successfully");
        ScanActivity.mProgressDialog = new CustomProgressDialog(this);
        ScanActivity.mProgressDialog.setTitle(R.string.please_wait);
        ScanActivity.mProgressDialog.show();
        // Cleared because walkdir appends to pdfFileList rather than replacing it.
        pdfList.clear();
        pdfFileList.clear();
        mAdapter.notifyDataSetChanged();
        new MyAsyncTask().execute(1);

    }

    /**
     * Selects the list entry at this pdfList position. It uses the same naming rule as the
     * picker path, then runs the page check.
     */
    @Override
    public void extractFileContent(int position) {
        PdfDirModel pdfDirModel = pdfList.get(position);
        try {
            selectedPdf = pdfDirModel.getFilePath();
            if (isFromDocumentListActivity.equals("yes")) {
                selectedPdfName = DocumentsListActivity.key;
            } else {
                selectedPdfName = pdfDirModel.getFileName().replace(".pdf", "");
            }
            ScanActivity.mProgressDialog = new CustomProgressDialog(this);
            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
            ScanActivity.mProgressDialog.show();
            new MyProgressUpdateTask(1).execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pdf_search_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both the add and select items open the picker, and the home arrow closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add) {
            openFile();
            return true;
        } else if (id == R.id.action_select) {
            openFile();
            return true;
        } else if (id == R.id.action_sort) {
            showSortOptionDialog();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Single-choice dialog with nothing preselected. A null label falls back to name ascending.
     */
    private void showSortOptionDialog() {
        new MaterialDialog.Builder(this)
                .title("Sort Items")
                .items(R.array.sort_order_list)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (text != null)
                            setUpSortOrder(text);
                        else
                            setUpSortOrder("Name A-Z (Ascending)");

                        return true;
                    }
                })
                .positiveText(R.string.choose)
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isInForeground = true;
    }

    /**
     * Resets pdfList to the full list and empties the search box, then sorts by comparing exact
     * labels. The entries in R.array.sort_order_list must match these strings; any other label
     * leaves the walk order unchanged.
     */
    private void setUpSortOrder(CharSequence text) {
        pdfList.clear();
        pdfList.addAll(pdfFileList);
        searchView.setQuery("", false);
        if (text.toString().equals("Name A-Z (Ascending)")) {
            Collections.sort(pdfList, PdfDirModel.StuNameComparatorAscending);
        } else if (text.toString().equals("Name Z-A (Descending)")) {
            Collections.sort(pdfList, PdfDirModel.StuNameComparatorDescending);
        } else if (text.toString().equals("Date (Ascending)")) {
            Collections.sort(pdfList, PdfDirModel.dateAscending);
        } else if (text.toString().equals("Date (Descending)")) {
            Collections.sort(pdfList, PdfDirModel.dateDecending);
        } else if (text.toString().equals("Size (Ascending)")) {
            Collections.sort(pdfList, PdfDirModel.sizeAsecending);
        } else if (text.toString().equals("Size (Descending)")) {
            Collections.sort(pdfList, PdfDirModel.sizeDecending);
        }
        mAdapter = new PdfListAdapter(pdfList, this);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Keeps the models whose file name contains the query, ignoring case, and returns a new list
     * without changing the input. Example: "Inv" matches "my_invoice.pdf".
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

}
