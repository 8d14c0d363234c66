/*
 * Runs the same page-by-page PDF-to-image extraction into filesDir/PdfConverter/<selectedPdfName>/
 * behind a non-cancellable circular progress dialog, using its own progress layout. The static
 * PdfSelectActivity fields supply both the source file and the folder name. The AsyncTask reports
 * each saved page and returns either a success message or an error message. onPostExecute compares
 * the result with that success message: on success without cancel, the host PdfSelectActivity
 * opens its image preview page. In every case the message is shown as a toast and the dialog is
 * dismissed.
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
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import java.io.File;

import org.renvavel.docscanner.R;

public class DeleteItemFragment extends DialogFragment {

    CircularProgressIndicator progressBar;
    /**
     * Written by the buttons and read by the loop after each page, and again in onPostExecute to
     * skip navigation.
     */
    public boolean cancelTask = false;

    public static DeleteItemFragment newInstance(String rowId) {
        DeleteItemFragment f = new DeleteItemFragment();
        Bundle args = new Bundle();
        args.putString("rowId", rowId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must contain circular_progress, totalImageCountTv, fileNameTv, cancelBtn and
        // okBtn, or the casts and listeners that follow fail.
        View rootView = inflater.inflate(R.layout.fragment_progress_dialog_layout, container, false);
        progressBar = (CircularProgressIndicator) rootView.findViewById(R.id.circular_progress);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        return rootView;
    }

    TextView totalImageCountTv , fileNameTv, cancelBtn, okBtn;
    PdfUtils pdfUtils;
    int totalPages = 0;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        totalImageCountTv = (TextView) v.findViewById(R.id.totalImageCountTv);
        fileNameTv = (TextView) v.findViewById(R.id.fileNameTv);
        pdfUtils = new PdfUtils(getActivity());
        cancelBtn = (TextView) v.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(view -> {
            cancelTask = true;
            DeleteItemFragment.this.dismiss();
        });

        okBtn = (TextView) v.findViewById(R.id.okBtn);
        // OK behaves like cancel: it sets the flag and closes the dialog.
        okBtn.setOnClickListener(view -> {
            cancelTask = true;
            DeleteItemFragment.this.dismiss();
        });
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // Swallow the back key so the dialog stays open while extracting
        v.setOnKeyListener((v1, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
        startBackgroundTask();
    }

    private void startBackgroundTask(){
        // If the page count, labels or folder creation throw, the error is only printed and the
        // task never starts. The dialog then stays open until a button is pressed.
        try {
            fileNameTv.setText("Folder Name : " + PdfSelectActivity.selectedPdfName);
            totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
            totalImageCountTv.setText("Total: " + totalPages + " Pages");
            createDirectory(PdfSelectActivity.selectedPdfName);
            progressBar.setMaxProgress(totalPages);
            progressBar.setCurrentProgress(0);
            cancelTask = false;
            // Progress runs from 0 up to totalPages; each saved page index i reports i+1.
            new MyProgressUpdateTask(totalPages).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    class MyProgressUpdateTask extends AsyncTask<Integer, Integer, String> {
        int size = 0;
        public MyProgressUpdateTask(int _size) {
            super();
            size = _size;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... args0) {
            try {
                for(int i=0; i<size; i++){
                    Bitmap bitmap = pdfUtils.getBitmap(new File(PdfSelectActivity.selectedPdf), i);
                    // The target folder is rebuilt from the activity's files dir for each page and
                    // has to match the folder made in createDirectory.
                    pdfUtils.createNewImage(bitmap,i, getActivity().getFilesDir()+"/PdfConverter/"+PdfSelectActivity.selectedPdfName+"/");
                    try{
                        publishProgress(i+1);
                        Thread.sleep(100);
                    } catch(InterruptedException e) { e.printStackTrace(); return  "Error! Please try Again"; }
                    if(cancelTask){
                        break;
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
                return "Error! Please try Again";
            }
            // Reached after all pages or after a cancel break. This exact text is what
            // onPostExecute checks for success.
            return "File imported successfully.";
        }
        @Override
        protected void onPostExecute(String result) {
            try{
                // The literal must match the success return above; changing only one of them would
                // stop navigation.
                if(!cancelTask && "File imported successfully.".equals(result)){
                    ((PdfSelectActivity)getActivity()).returnToImagePreviewPage(PdfSelectActivity.selectedPdfName);
                }
                // Reached on success, error and cancel alike, so the result text is always shown
                // and the dialog is always dismissed.
                Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
                DeleteItemFragment.this.dismiss();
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
