/*
 * Shows a non-cancellable progress dialog while copying every path in MainActivity.imagePathList
 * into a new folder under the app's files directory, then asks the hosting MainActivity to refresh
 * onto that folder. onViewCreated first builds a month-day-time suffix, creates the folder from it
 * and keeps both in fields. It then starts an AsyncTask that saves one image per step into that
 * folder, publishing progress and checking the public cancelTask flag after each image.
 * onPostExecute reuses the stored suffix, so the refresh names the same folder the images went
 * into. The host must be a MainActivity for that cast to succeed.
 */
package org.renvavel.docscanner.multiple_images;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.scanlibrary.utils.BitmapUtils;
import com.scanlibrary.utils.Common;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.helper.SaveImageUtils;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;
import org.renvavel.docscanner.pdfExtract.PdfUtils;

public class MulitpleImageDialog extends DialogFragment {

    CircularProgressIndicator progressBar;
    TextView cancelBtn, okBtn, totalImageCountTv, fileNameTv;
    public boolean cancelTask = false;
    int totalPages = 0;
    PdfUtils pdfUtils;
    /**
     * Folder suffix built once in onViewCreated, for example "73091542" on 3 July at 09:15:42. It
     * is not the per-image timestamp, which is a local of the same name inside doInBackground.
     */
    String timeStamp;
    /**
     * Absolute folder that every image of this run is written to; it is set before the task
     * starts, and the task relies on it.
     */
    String path;
    public static MulitpleImageDialog newInstance(String RowId) {
        MulitpleImageDialog frag = new MulitpleImageDialog();
        Bundle args = new Bundle();

        args.putString("rowId", RowId);
        frag.setArguments(args);
        return frag;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_view, container, false);
        progressBar = (CircularProgressIndicator)view.findViewById(R.id.circular_progress);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void createDir(String dirName) {

        // mkdir creates only the last path element, so the PdfConverter parent must already exist;
        // an existing folder is left as it is, and mkdir's result is not checked.
        File f = new File(dirName);
        if (!f.exists()) {
            f.mkdir();
            Log.i("", "Created a new directory for PDF");
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        totalImageCountTv = (TextView) view.findViewById(R.id.totalImageCountTv);
        fileNameTv = (TextView) view.findViewById(R.id.fileNameTv);

        pdfUtils = new PdfUtils(getActivity());

        Date cal = Calendar.getInstance().getTime();
         int month = BitmapUtils.getMonth(cal);
         int day = BitmapUtils.getDay(cal);
        String  timeStampDir = new SimpleDateFormat("HH:mm:ss").format(cal);
        timeStampDir = timeStampDir.replace(":", "");
        // Month and day are joined without padding or separators: month 7, day 3 and 09:15:42 give
        // "73091542". The same suffix is used for both the folder name and the later refresh.
        timeStamp = month+""+day+timeStampDir;
        // Appends a space and the suffix to "New Doc " plus Common.newDirectoryName, so each run
        // gets its own folder unless two runs start in the same second.
        path = getActivity().getFilesDir() + "/PdfConverter/New Doc " + Common.newDirectoryName+" "+month+day+timeStampDir;
        createDir(path);

        cancelBtn = (TextView) view.findViewById(R.id.cancelBtn);
        // Both buttons set cancelTask and dismiss; the loop then stops after the current image and
        // onPostExecute does nothing, so the host is never refreshed.
        cancelBtn.setOnClickListener(v -> {
            cancelTask = true;
            dismiss();
        });
        okBtn = (TextView) view.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(v -> {
            cancelTask = true;
            dismiss();
        });

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Consumes the back key's ACTION_UP; with setCancelable(false), the dialog closes only
        // through its buttons or when the task ends.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });

        startBackgroundTask();
    }


    private void startBackgroundTask(){
        totalImageCountTv.setText("Total: " + MainActivity.imagePathList.size() + " Pages");
        progressBar.setMaxProgress(totalPages);
        progressBar.setCurrentProgress(0);

        cancelTask = false;
        new MyProgressUpdateTask(MainActivity.imagePathList.size()).execute();
    }



    class MyProgressUpdateTask extends AsyncTask<Integer, Integer, String>{
        int size = 0;
        public MyProgressUpdateTask(int _size) {
            size = _size;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... voids) {
            try{
                for (int i = 0; i < MainActivity.imagePathList.size(); i++) {
                    Date cal = Calendar.getInstance().getTime();
                    // A fresh HHmmss is taken for each image and shadows the timeStamp field, so
                    // file names within one run differ by both index and time.
                    String timeStamp = new SimpleDateFormat("HH:mm:ss").format(cal);
                    timeStamp = timeStamp.replace(":", "");
                    String imageName = "";
                    if (PdfSelectActivity.imageListSize > 0) {
                        // With 3 images already listed, i = 0 at 09:15:42 gives IMG_4_1091542.jpg;
                        // with none listed it gives IMG_1_1091542.jpg.
                        imageName = "IMG_" + (PdfSelectActivity.imageListSize + (i + 1)) + "_" + (i + 1) + timeStamp+".jpg";
                    } else {
                        imageName = "IMG_" + (i + 1) + "_" + (i + 1) + timeStamp+".jpg";
                    }
                    // Images go into the folder created in onViewCreated rather than a path
                    // rebuilt here, which keeps them in step with the name passed to refreshPage.
                    String pathToCopy = path+"/"+imageName;
                    new SaveImageUtils(getActivity()).saveMulitpleImage(MainActivity.imagePathList.get(i), Common.pdfQuality, imageName, pathToCopy);
                    try {
                        publishProgress(i + 1);
                        // Pauses 200 ms after each image; an interrupt is logged and the loop
                        // continues.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(cancelTask){
                        // Returns the success text; it is cancelTask, not the result, that keeps
                        // onPostExecute from refreshing.
                        return "Task Completed.";
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                // Any exception aborts the remaining images and returns null, which onPostExecute
                // reports as an error.
                return null;
            }
            return "Task Completed.";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (cancelTask==false) {
                    // On success, refreshes with "New Doc " plus the name, a space and the stored
                    // timeStamp field, which matches the folder built in onViewCreated.
                    if (result == null) {
                        // Images saved before the failure stay in the folder, but the refresh is
                        // given null instead of its name.
                        Toast.makeText(getActivity(), R.string.error_please_try_again, Toast.LENGTH_SHORT).show();
                        ((MainActivity)getActivity()).refreshPage(null);
                        dismiss();
                        return;
                    }
                    ((MainActivity)getActivity()).refreshPage("New Doc " + Common.newDirectoryName+" "+timeStamp);
                    dismiss();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread with the 1-based count of saved images and, as the total, the
            // list size captured at construction.
            progressBar.setProgress(values[0], size);
        }
    }


}
