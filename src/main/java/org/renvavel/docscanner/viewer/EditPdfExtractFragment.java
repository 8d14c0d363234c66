/*
 * Shows a non-cancelable dialog that renders each page of the PDF at PdfSelectActivity.selectedPdf
 * into an image file in filesDir/PdfConverter/<selectedPdfName>/, and advances a circular progress
 * indicator page by page. Both static fields must be set before the dialog is shown, because
 * startBackgroundTask reads them from onViewCreated and the background task reads them again for
 * every page. The cancelTask flag is shared between the UI thread and the worker. Either button
 * sets it, the loop checks it after each saved page, and onPostExecute only navigates back to the
 * hosting EditPdfIntentActivity when it is still false.
 */
package org.renvavel.docscanner.viewer;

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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import java.io.File;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;
import org.renvavel.docscanner.pdfExtract.PdfUtils;

public class EditPdfExtractFragment extends DialogFragment {
    TextView totalImageCountTv;
    TextView fileNameTv;

    public static EditPdfExtractFragment newInstance(String rowId) {
        EditPdfExtractFragment f = new EditPdfExtractFragment();

        Bundle args = new Bundle();
        args.putString("rowId", rowId);

        f.setArguments(args);

        return f;
    }

    TextView cancelBtn;
    TextView okBtn;
    CircularProgressIndicator progressBar;

    /**
     * Written on the UI thread by the buttons and read by the worker thread between pages, so a
     * cancel takes effect only after the page in progress is saved.
     */
    public boolean cancelTask = false;
    PdfUtils pdfUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_delete_view, container, false);

        progressBar = (CircularProgressIndicator) v.findViewById(R.id.circular_progress);
        // Drops the dialog's title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);


        // Keeps touches outside the dialog from closing it, so only the two buttons can dismiss
        // it.
        setCancelable(false);
        return v;
    }

    int totalPages = 0;

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        totalImageCountTv = v.findViewById(R.id.totalImageCountTv);
        fileNameTv = v.findViewById(R.id.fileNameTv);
        pdfUtils = new PdfUtils(getActivity());
        cancelBtn = v.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is raised before dismissing so the loop stops and onPostExecute skips
                // its own navigation. Pages already written stay in the folder that is opened.
                cancelTask = true;
                dismiss();

                ((EditPdfIntentActivity) getActivity()).returnToImageListingPage(PdfSelectActivity.selectedPdfName);


            }
        });
        okBtn = v.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Also raises cancelTask, so extraction stops and onPostExecute does nothing. The
                // dialog simply closes without navigating.
                cancelTask = true;
                dismiss();
            }
        });

        // The root view must be focusable and focused to receive key events for the listener
        // below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // Swallow the back key so the extraction dialog can't be left with it
        v.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the ACTION_UP of back is consumed. The ACTION_DOWN returns false and passes
                // on.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }

                return false;
            }

        });


        startBackgroundTask();
    }

    private void startBackgroundTask() {
        fileNameTv.setText("Folder Name: " + PdfSelectActivity.selectedPdfName);
        // Counted synchronously on the UI thread. The same number sets the label, the progress
        // maximum and the loop bound of the task.
        totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
        totalImageCountTv.setText("Total: " + totalPages + " Pages");

        // Created before the task starts so the first page write has a target folder.
        createDirectory(PdfSelectActivity.selectedPdfName);
        progressBar.setMaxProgress(totalPages);
        progressBar.setCurrentProgress(0);
        cancelTask = false;
        new MyProgressUpdateTask(totalPages).execute();
    }

    private void createDirectory(String newDirectoryName) {
        // mkdirs also creates a missing PdfConverter parent. A failure is only logged and
        // extraction still starts.
        File directory = new File(getActivity().getFilesDir(), "/PdfConverter/" + newDirectoryName);
        if (!directory.exists()) {
            boolean result = directory.mkdirs();
            if (!result) {
                Log.d("MainActivity", "Oops! Failed create  directory");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    class MyProgressUpdateTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Number of pages to render, fixed when the task is built.
         */
        int size;

        public MyProgressUpdateTask(int totalPages) {
            this.size = totalPages;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... args) {
            try {
                int i = 0;
                while (i < size) {
                    // Page indices are zero-based, so the loop covers pages 0 to size-1.
                    Bitmap bitmap = pdfUtils.getBitmap(new File(PdfSelectActivity.selectedPdf), i);


                    File storagePath = new File(getActivity().getFilesDir() + "/PdfConverter/" + PdfSelectActivity.selectedPdfName + "/");
                    // mkdir creates only the last level, relying on the parent made by
                    // createDirectory.
                    if (!storagePath.exists()) {
                        storagePath.mkdir();
                    }

                    // SAVE IMAGE
                    pdfUtils.createNewImage(bitmap, i, getActivity().getFilesDir() + "/PdfConverter/" + PdfSelectActivity.selectedPdfName + "/");


                    // Incremented before publishing so progress counts finished pages. With size
                    // 5, the first saved page reports 1 of 5.
                    i++;
                    try {
                        publishProgress(i);
                        // Pauses 100 ms after every page, so a 20-page file spends at least 2 s
                        // sleeping.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (cancelTask) {
                        break;
                    }

                }


            } catch (Exception e) {
                // Any failure ends the loop with a null result. Images saved so far are kept.
                Log.e("EditPdfExtractFragment", "Extraction failed", e);
                return null;
            }


            return "Task Completed.";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // A cancelled run does nothing here, because the button handler already dismissed
                // and navigated.
                if (!cancelTask) {
                    // On failure the dialog stays open with the message in the count label, and
                    // the user leaves through a button.
                    if (result == null) {
                        totalImageCountTv.setText("Extraction failed");
                        return;
                    }
                    ((EditPdfIntentActivity) getActivity()).returnToImageListingPage(PdfSelectActivity.selectedPdfName);
                    dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            // Passes both the current count and the maximum.
            progressBar.setProgress(values[0], size);
        }
    }
}
