/*
 * Extracts each page of the PDF at PdfSelectActivity.selectedPdf into images under
 * filesDir/PdfConverter/<selectedPdfName>/ behind a non-cancellable progress dialog, with
 * GetOutsideWebpageIntoPdf as the host. Setup in onViewCreated wires the buttons and the back-key
 * block, counts the pages, makes the folder and starts an AsyncTask that saves one page at a time.
 * The cancelTask flag is shared by the buttons, the loop and onPostExecute. Cancel sends the host
 * to its image listing page straight away. A full run goes to the same page when the task ends. OK
 * only closes the dialog.
 */
package org.renvavel.docscanner.pdfExtract;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import java.io.File;

import org.renvavel.docscanner.GetOutsideWebpageIntoPdf;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;

public class OutsidePdfExtractEditFragment  extends DialogFragment {
  private final String TAG = MainActivity.class.getSimpleName();
    private Spinner mBackgroundColorSpinner;
    private SeekBar mSeekBar;
    CircularProgressIndicator progressBar;
    public boolean cancelTask = false;
    public static OutsidePdfExtractEditFragment newInstance(String rowId) {
        OutsidePdfExtractEditFragment f = new OutsidePdfExtractEditFragment();
        Bundle args = new Bundle();
        args.putString("rowId", rowId);
        f.setArguments(args);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_delete_view, container, false);
        progressBar = (CircularProgressIndicator) rootView.findViewById(R.id.circular_progress);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Blocks outside taps and system back from closing the dialog, so the buttons are the only
        // way out.
        this.setCancelable(false);

        return rootView;
    }

    TextView totalImageCountTv , fileNameTv, cancelBtn, okBtn;
    PdfUtils pdfUtils;
    int totalPages = 0;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // All setup, including starting the task, sits inside this try; any exception is printed,
        // and the task may then never start.
        try {
            totalImageCountTv = (TextView) v.findViewById(R.id.totalImageCountTv);
            fileNameTv = (TextView) v.findViewById(R.id.fileNameTv);
            pdfUtils = new PdfUtils(getActivity());
            cancelBtn = (TextView) v.findViewById(R.id.cancelBtn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelTask = true;
                    OutsidePdfExtractEditFragment.this.dismiss();
                    ((GetOutsideWebpageIntoPdf)getActivity()).returnToImageListingPage(PdfSelectActivity.selectedPdfName);
                }
            });

            okBtn = (TextView) v.findViewById(R.id.okBtn);
            // Unlike cancel, OK only stops the loop and closes the dialog, with no navigation.
            okBtn.setOnClickListener(view -> {
                cancelTask = true;
                OutsidePdfExtractEditFragment.this.dismiss();
            });
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            // Swallow the back key so the dialog stays open while extracting
            v.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            startBackgroundTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startBackgroundTask(){


        fileNameTv.setText("Folder Name : "+PdfSelectActivity.selectedPdfName);
        // The page count sets both the loop bound and the progress maximum; for 4 pages the
        // indicator goes 1/4 up to 4/4.
        totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
        totalImageCountTv.setText("Total: "+totalPages+" Pages");
        createDirectory(PdfSelectActivity.selectedPdfName);
        progressBar.setMaxProgress(totalPages);
        progressBar.setCurrentProgress(0);
        // Cleared before each run so that a flag set earlier does not stop the new loop.
        cancelTask = false;
        new MyProgressUpdateTask(totalPages).execute();

    }

    // Creates the output folder for the extracted pages
    private void createDirectory(String pdfName) {

        File mFolder = new File(getActivity().getFilesDir(), "/PdfConverter/"+pdfName);
        if (!mFolder.exists()) {
            if (!mFolder.mkdirs()) {
                Log.d("MainActivity", "Oops! Failed create "
                        + " directory");

            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }




    /**
     * Field initializers run when startBackgroundTask calls the constructor, so the folder path is
     * fixed to the PDF name chosen at that moment.
     */
    class MyProgressUpdateTask extends AsyncTask<Integer, Integer, String> {
        int size = 0;
        // read on the main thread: the fragment may be detached before the loop checks cancelTask
        final String folder = getActivity().getFilesDir()+"/PdfConverter/"+PdfSelectActivity.selectedPdfName+"/";
        public MyProgressUpdateTask(int _size) {
            super();
            size = _size;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... args0) {
                // No exception is caught inside this method.
                for(int i=0; i<size; i++){
                    Bitmap bitmap = pdfUtils.getBitmap(new File(PdfSelectActivity.selectedPdf), i);
                    pdfUtils.createNewImage(bitmap,i, folder);
                    try{
                        publishProgress(i+1);
                        // After each saved page the loop reports i+1, pauses 100 ms, then checks
                        // the flag; a cancel during page index 2 still keeps pages 0 to 2.
                        Thread.sleep(100);
                    } catch(InterruptedException e) { e.printStackTrace(); }
                    if(cancelTask){
                        break;
                    }
                }
            // The same text is returned whether the loop ran to the end or broke on cancel;
            // onPostExecute decides only on cancelTask.
            return "Task Completed.";
        }
        @Override
        protected void onPostExecute(String result) {
            try{
                // Navigation and dismissal happen only when no button was pressed during the run.
                if(!cancelTask){
                    ((GetOutsideWebpageIntoPdf)getActivity()).returnToImageListingPage(PdfSelectActivity.selectedPdfName);
                    OutsidePdfExtractEditFragment.this.dismiss();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress((int) values[0], (int) size);
        }
    }
}
