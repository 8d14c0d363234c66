/*
 * Shows a dialog that cannot be cancelled. It renders each page of the PDF chosen in
 * PdfSelectActivity into an image file, under a folder named after that PDF in the app's files
 * directory. A circular indicator counts the pages as they are done. onViewCreated wires the
 * buttons and the back key, then startBackgroundTask counts the pages, creates the folder and runs
 * MyProgressUpdateTask. Both buttons and the task share the cancelTask flag: a press stops the
 * loop after the current page and stops the completion callback from navigating. A complete,
 * uncancelled run returns to GetOutsideIntentActivity with the PDF name.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import java.io.File;

import org.renvavel.docscanner.GetOutsideIntentActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;

public class OutsidePdfExtractFragment extends DialogFragment {

    private final String TAG = MainActivity.class.getSimpleName();

    //i used a circular progress bar
    CircularProgressIndicator progressBar;
    TextView okBtn, cancelBtn, totalImageCountTv, fileNameTv;
    PdfUtils pdfUtils;
    //to cancel the task whenever requires
    public boolean cancelTask = false;
    /**
     * Set from the page count before the task is built, then handed to it as the loop bound.
     */
    int totalPages =0;

    public OutsidePdfExtractFragment() {
    }
    public static OutsidePdfExtractFragment newInstance(String rowId) {
        OutsidePdfExtractFragment fragment = new OutsidePdfExtractFragment();
        Bundle args = new Bundle();
        args.putString("rowId", rowId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_view, container, false);

        //Initialize the progressbar view
        progressBar = view.findViewById(R.id.circular_progress);
        // Removes the dialog title bar, and setCancelable(false) stops outside taps from closing
        // it, so only the two buttons dismiss it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //initialize the views
        totalImageCountTv = view.findViewById(R.id.totalImageCountTv);
        fileNameTv = view.findViewById(R.id.fileNameTv);

        //initialize the pdf utils class
        pdfUtils = new PdfUtils(getActivity());


        //To cancel the task whenever the user hit the cancel button
        cancelBtn = view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(v -> {

            cancelTask = true; //cancel the task
            dismiss();
            ((GetOutsideIntentActivity) getActivity()).returnToImageListingPage(PdfSelectActivity.selectedPdfName);

        });

        //To dismiss the dialog whenever the user hit the ok button
        okBtn = view.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(v -> {
            // Setting the flag here also makes onPostExecute skip navigation, so OK just closes
            // the dialog.
            cancelTask = true; //cancel the task
            dismiss();

        });

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Consumes the back-key release by returning true, so back does nothing, and lets every
        // other key through.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                return true;
            }

            return false;
        });

        startBackgroundTask();
    }


    private void startBackgroundTask(){
        fileNameTv.setText("Folder Name : "+PdfSelectActivity.selectedPdfName);
        // A count of zero makes the loop run no times, and the task then reports completion at
        // once.
        totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
        totalImageCountTv.setText("Total: "+totalPages+" Pages");

        // create directory to store if not exist
        createDirectory(PdfSelectActivity.selectedPdfName);

        progressBar.setMaxProgress(totalPages);
        progressBar.setCurrentProgress(0);
        // Cleared before execute so a cancel left over from an earlier run cannot stop this one.
        cancelTask = false;
        new MyProgressUpdateTask(totalPages).execute();

    }


    // this method is used to create a new directory
    private void createDirectory(String directoryName) {
        File directory = new File(getActivity().getFilesDir(), "/PdfConverter/" + directoryName);
        // mkdirs is only tried when the folder is missing, and a failure is only logged, so the
        // task still runs.
        if (!directory.exists() && !directory.mkdirs()) {
            Log.d("MainActivity", "Oops! Failed create  directory");
        }
    }



    class MyProgressUpdateTask extends AsyncTask<Integer, Integer, String> {

        int size =0;
        public MyProgressUpdateTask(int size) {
            this.size = size;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                //converting pdf into image and storing it into a folder
                for (int i = 0; i < size; i++) {
                    // Page i is zero-based, and its index is also passed to createNewImage for the
                    // image written into the folder made by createDirectory.
                    Bitmap bitmap = pdfUtils.getBitmap(new File(PdfSelectActivity.selectedPdf), i);
                    pdfUtils.createNewImage(bitmap, i, getActivity().getFilesDir() + "/PdfConverter/" + PdfSelectActivity.selectedPdfName + "/");

                    try {
                        // Reports the number of finished pages, so after index 0 of a 5-page file
                        // the indicator shows 1 of 5.
                        publishProgress(i+1);
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The flag is checked only after a page is written, so a cancel takes effect
                    // at the next page boundary.
                    if(cancelTask) break;
                }


            } catch (Exception e) {
                // Returning null makes onPostExecute neither navigate nor dismiss, and the dialog
                // stays open until a button is pressed.
                e.printStackTrace();
                return null;
            }
            return "Task Completed.";
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // Navigation and dismissal happen only for a run that finished without a cancel or
                // an exception, and any error thrown here is caught and printed.
                if(!cancelTask && result != null) {
                    ((GetOutsideIntentActivity) getActivity()).returnToImageListingPage(PdfSelectActivity.selectedPdfName);
                    dismiss();
                }
            } catch(Exception e) { e.printStackTrace(); }
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Passes size as the maximum on every update, matching the maximum set in
            // startBackgroundTask.
            progressBar.setProgress(values[0], size);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
