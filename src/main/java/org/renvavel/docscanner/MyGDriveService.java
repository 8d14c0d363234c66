/*
 * Syncs scanned albums with a Google Drive folder from a started service. On each start it clears
 * the local download folder, pulls Drive PDFs and turns their pages into images, rebuilds and
 * pushes album PDFs, and removes stray JPEG files from the app's files directory. Drive work goes
 * through the static helper on MainActivity as chains of success callbacks: searchGDriveFolder
 * leads to searchFolderOrCreateRootFolder, which starts the build, the upload or update, and the
 * duplicate cleanup. Album names from MainActivity.albumList are matched case-insensitively
 * against Drive names with a ".pdf" suffix, and the folder id is kept in
 * MainActivity.rootFolderGdriveId.
 */
package org.renvavel.docscanner;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gdriverest.GoogleDriveFileHolder;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.model.Album;
import org.renvavel.docscanner.pdfExtract.PdfUtils;

public class MyGDriveService extends Service {

    public final String TAG = "LockActivity";
    PdfUtils pdfUtils;
    CreatePdfAndPreview createPdfAndPreview;
    /**
     * Album names collected for the PDF build; cleared and refilled on each call to
     * createPdfIntoLocalGdrivePdfFolder, so it holds only the latest album list.
     */
    public ArrayList<String>GdriveFileName=new ArrayList<>();

    public MyGDriveService() {
    }

    @Override
    public void onCreate() {
        pdfUtils=new PdfUtils(MyGDriveService.this);
        // MainActivity.activity must already be set when the service is created, because it is
        // captured here once and not read again by this class.
        createPdfAndPreview=new CreatePdfAndPreview(MyGDriveService.this,MainActivity.activity);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Empties the download folder first so only PDFs fetched in this run land there; the Drive
        // query below is asynchronous, so the JPEG cleanup on the next lines runs before its
        // callbacks complete.
        deleteLocalGdrivePdf("GdrivePdfFiles");
        searchGDriveFolder();
        deleteExtraFilesFromRootFolder();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void searchGDriveFolder() {
        // Without a helper the whole sync is skipped, because every later Drive step in this run
        // is started from this query's callbacks.
        if (MainActivity.mDriveServiceHelper == null) {
            return;
        }
        MainActivity.mDriveServiceHelper.queryFiles()
                .addOnSuccessListener((fileList) -> {
                    Log.d(TAG, "onSuccess: searchGDriveFolder" + new Gson().toJson(fileList));
                    if (fileList.size() > 0) {
                        for (int i = 0; i < fileList.size(); i++) {
                            GoogleDriveFileHolder googleDriveFileHolder = fileList.get(i);
                            if (googleDriveFileHolder.getMimeType().equals("application/pdf")) {
                                // True means a local album with this name already has pages, so
                                // the Drive copy is skipped; only PDFs with no matching non-empty
                                // album are downloaded. Example: Drive has Bills.pdf and album
                                // Bills has 3 entries in directoryList, so the flag is set and
                                // Bills.pdf is not fetched.
                                boolean isDownloadRequired = false;
                                for (int k = 0; k < MainActivity.albumList.size(); k++) {
                                    if (googleDriveFileHolder.getName().equalsIgnoreCase(MainActivity.albumList.get(k).getName() + ".pdf")) {
                                        if (MainActivity.directoryList.get(MainActivity.albumList.get(k).getName()).size() > 0)
                                            isDownloadRequired = true;
                                    }
                                }
                                if (!isDownloadRequired) {
                                    downloadFilesFromGoogleDrive(googleDriveFileHolder.getName(), googleDriveFileHolder.getId());
                                }
                            }
                        }
                    }
                    // Runs once the download requests are issued, not finished, so the upload
                    // phase can start while downloads and page extraction are still in progress.
                    searchFolderOrCreateRootFolder();
                })
                .addOnFailureListener((exception) -> {
                    Log.d(TAG, "onFailure: " + exception.getMessage());
                    // If the listing fails, only the root folder is created; no download or upload
                    // follows in this run.
                    createRootFolderOnDrive();
                });

    }

    private void downloadFilesFromGoogleDrive(String name, String id) {
        if (MainActivity.mDriveServiceHelper == null) {
            return;
        }
        // Saves under GdrivePdfFiles with the Drive name, which already ends in .pdf, so the
        // extract step rebuilds the same path from it.
        MainActivity.mDriveServiceHelper.downloadFile(new File(getApplicationContext().getFilesDir() + "/GdrivePdfFiles/", name), id)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Log.d(TAG, "onSuccess:  downloadFilesFromGoogleDrive api file created");
                        ExtractImageFromPdfFile(getFilesDir() + "/GdrivePdfFiles/" + name, name);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "onFailure: " + e.getMessage());
                    }
                });

    }

    public void updatePdfFiletoGdrive(String fiId, String name) {
        // Overwrites the Drive file with the given id using the PDF built under
        // GdrivePdfFilesUpload, so it relies on createPdfIntoLocalGdrivePdfFolder having written
        // that file first.
        MainActivity.mDriveServiceHelper.updatePdfFile(new File(getFilesDir() + "/GdrivePdfFilesUpload/" + name + ".pdf"), fiId, name + ".pdf")
                .addOnSuccessListener((fileList) -> {
                    Log.d(TAG, "onSuccess: updatePdfFiletoGdrive" + new Gson().toJson(fileList));

                })
                .addOnFailureListener((exception) -> Log.d(TAG, "onFailure: " + exception.getMessage()));
    }

    /**
     * Checks the download exists, counts its pages, creates the album folder and hands rendering
     * to a background task. The folder name is the file name with every ".pdf" removed, e.g.
     * "a.pdf.pdf" becomes "a".
     */
    private void ExtractImageFromPdfFile(String pdf_Path, String name) {
        File selectedPdf = new File(pdf_Path);
        if (!selectedPdf.exists()) {
            Toast.makeText(MyGDriveService.this, "Failed to load Pdf File!", Toast.LENGTH_SHORT).show();
            return;
        }
        //Calling Method to Remove .pdf from folder name
        String selectedPdfName = name.replace(".pdf", "");
        String selectedPdfPath = selectedPdf.getAbsolutePath();
        // The page count bounds the task's loop; a count of 0 renders nothing yet still reports
        // success.
        int size = pdfUtils.efficientPDFPageCount(new File(selectedPdfPath));
        //Creating Folder with given name.
        createDirectory(selectedPdfName);

        new MyProgressUpdateTask(size, selectedPdfName, selectedPdfPath).execute();
    }

    //Creating Folder with given Name
    private void createDirectory(String fName) {
        // Same base path the task writes page images to, so each downloaded PDF becomes an album
        // folder named after it.
        File file = new File(getFilesDir(), "/PdfConverter/" + fName);
        if (!file.exists()) {
            // A failed mkdirs is only logged; the extraction task is still started afterwards.
            if (!file.mkdirs()) {
                Log.d("MainActivity", "Oops! Failed create  directory");
            }
        }
    }


    private void searchFolderOrCreateRootFolder() {
        MainActivity.mDriveServiceHelper.searchFolder(getString(R.string.google_drive_folder_name))
                .addOnSuccessListener(new OnSuccessListener<List<GoogleDriveFileHolder>>() {
                    @Override
                    public void onSuccess(List<GoogleDriveFileHolder> list) {
                        Log.d(TAG, "onSuccess: searchFolderOrCreateRootFolder" + new Gson().toJson(list));
                        // An empty result means the named folder was not found, so it is created
                        // and the rebuild and upload wait for a later start.
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                GoogleDriveFileHolder googleDriveFileHolder = list.get(i);
                                // Only an exact name match sets the id; if no entry matches
                                // exactly, rootFolderGdriveId keeps whatever value it already had.
                                if (googleDriveFileHolder.getName().equals(getString(R.string.google_drive_folder_name))) {
                                    MainActivity.rootFolderGdriveId = googleDriveFileHolder.getId();
                                    break;
                                }
                            }
                            // Clears old built PDFs, rebuilds one PDF per album, then pushes them.
                            // The upload step and the duplicate cleanup each start their own
                            // listing without waiting for each other, so the cleanup may see a
                            // listing taken before new uploads land.
                            deleteLocalGdrivePdf("GdrivePdfFilesUpload");
                            createPdfIntoLocalGdrivePdfFolder();
                            uploadOrUpdatePdfFileToGDrive();
                            deleteDuplicateFilesIfAny();
                        } else {
                            createRootFolderOnDrive();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "onFailure: " + e.getMessage());
                    }
                });
    }

    private void uploadPdfFilesToGdriveFolder(String BaseName) {
        if (MainActivity.mDriveServiceHelper == null) {
            return;
        }
        // The new file goes inside the folder whose id is in rootFolderGdriveId, using the PDF
        // built locally under the album's name.
        MainActivity.mDriveServiceHelper.uploadFile(new File(getApplicationContext().getFilesDir() + "/GdrivePdfFilesUpload/", BaseName + ".pdf"), "application/pdf", MainActivity.rootFolderGdriveId)
                .addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
                    @Override
                    public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {
                        Log.d(TAG, "onSuccess: uploadPdfFilesToGdriveFolder" + new Gson().toJson(googleDriveFileHolder));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "onFailure: " + e.getMessage());
                    }
                });
    }

    private void createRootFolderOnDrive() {
        if (MainActivity.mDriveServiceHelper == null) {
            return;
        }
        // No parent id is passed; the returned folder's id is stored as the upload target for
        // later steps.
        MainActivity.mDriveServiceHelper.createFolderIfNotExist(getString(R.string.google_drive_folder_name), null)
                .addOnSuccessListener((googleDriveFileHolder) -> {
                    Log.d(TAG, "onSuccess: createRootFolderOnDrive" + new Gson().toJson(googleDriveFileHolder));
                    MainActivity.rootFolderGdriveId = googleDriveFileHolder.getId();
                })
                .addOnFailureListener((exception) -> Log.d(TAG, "onFailure: " + exception.getMessage()));
    }

    private void createPdfIntoLocalGdrivePdfFolder() {
        // Cleared first so names from an earlier run are not built twice.
        GdriveFileName.clear();
        for (int k = 0; k < MainActivity.albumList.size(); k++) {
            GdriveFileName.add(MainActivity.albumList.get(k).getName());
        }
        try {
            // Builds into GdrivePdfFilesUpload from the page images in PdfConverter, one PDF per
            // name; an exception is only printed, and the upload step still runs against whatever
            // files exist.
            createPdfAndPreview.createGdriveMultiplePdf(getFilesDir()+"/GdrivePdfFilesUpload/",GdriveFileName,getFilesDir()+"/PdfConverter/");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadOrUpdatePdfFileToGDrive() {
        if (MainActivity.mDriveServiceHelper == null) {
            return;
        }
        MainActivity.mDriveServiceHelper.queryFiles()
                .addOnSuccessListener((fileList) -> {
                    Log.d(TAG, "onSuccess: uploadOrUpdatePdfFileToGDrive" + new Gson().toJson(fileList));
                    // Set once any PDF is listed on Drive, whether or not it matched an album.
                    boolean isGdrivePdfSyncedFiles = false;
                    for (int i = 0; i < fileList.size(); i++) {
                        GoogleDriveFileHolder googleDriveFileHolder = fileList.get(i);
                        if (googleDriveFileHolder.getMimeType().equals("application/pdf")) {
                            for (int j = 0; j < MainActivity.albumList.size(); j++) {
                                Album album = MainActivity.albumList.get(j);
                                if (googleDriveFileHolder.getName().equalsIgnoreCase(album.getName() + ".pdf")) {
                                    // Marking the album lets the later loop skip it, so a matched
                                    // album is updated in place rather than uploaded again.
                                    // Example: Drive lists Bills.pdf and albums are Bills and
                                    // Notes, so Bills is updated by id and Notes is uploaded.
                                    album.setInSyncWithGDrive(true);
                                    MainActivity.albumList.set(j, album);
                                    updatePdfFiletoGdrive(googleDriveFileHolder.getId(), album.getName());
                                }
                            }
                            isGdrivePdfSyncedFiles = true;
                        }
                    }
                    // With at least one PDF on Drive only unmarked albums are uploaded; with none,
                    // every album is uploaded regardless of its sync flag.
                    if (isGdrivePdfSyncedFiles) {
                        for (int k = 0; k < MainActivity.albumList.size(); k++) {
                            if (!MainActivity.albumList.get(k).isInSyncWithGDrive()) {
                                uploadPdfFilesToGdriveFolder(MainActivity.albumList.get(k).getName());
                            }
                        }
                    }
                    if (!isGdrivePdfSyncedFiles) {
                        for (int k = 0; k < MainActivity.albumList.size(); k++) {
                            uploadPdfFilesToGdriveFolder(MainActivity.albumList.get(k).getName());
                        }
                    }
                })
                .addOnFailureListener((exception) -> Log.d(TAG, "onFailure: " + exception.getMessage()));
    }

    private void deleteDuplicateFilesIfAny() {
        if (MainActivity.mDriveServiceHelper == null) {
            return;
        }
        MainActivity.mDriveServiceHelper.queryFiles()
                .addOnSuccessListener((fileList) -> {
                    Log.d(TAG, "onSuccess: deleteDuplicateFilesIfAny" + new Gson().toJson(fileList));
                    List<GoogleDriveFileHolder> copyList = new ArrayList<>();
                    // copyList holds the same holder objects as fileList, so counts set through it
                    // are visible through both lists.
                    copyList.addAll(fileList);
                    for (int i = 0; i < fileList.size(); i++) {
                        GoogleDriveFileHolder googleDriveFileHolder = fileList.get(i);
                        if (googleDriveFileHolder.getMimeType().equals("application/pdf")) {
                            // The count restarts for each PDF, and every item sharing its name
                            // case-insensitively, of any type, gets its running position, so the
                            // first in list order gets 1 and later ones 2, 3 and so on. Example:
                            // A.pdf, a.pdf, A.pdf get 1, 2, 3, and the last two are deleted,
                            // keeping the first listed.
                            int countOfDuplicatePdf = 0;
                            for (int u = 0; u < copyList.size(); u++) {
                                GoogleDriveFileHolder copyGoogleFile = copyList.get(u);
                                if (googleDriveFileHolder.getName().equalsIgnoreCase(copyGoogleFile.getName())) {
                                    countOfDuplicatePdf++;
                                    copyGoogleFile.setOccuranceCount(countOfDuplicatePdf);
                                    copyList.set(u, copyGoogleFile);
                                }
                            }
                        }
                    }
                    if (copyList.size() > 0) {
                        for (int p = 0; p < copyList.size(); p++) {
                            // Only entries numbered above 1 are removed; entries never matched
                            // keep whatever count the holder started with.
                            if (copyList.get(p).getOccuranceCount() > 1) {
                                deleteGdriveFile(copyList.get(p).getId());
                            }
                        }
                    }
                })
                .addOnFailureListener((exception) -> Log.d(TAG, "onFailure: " + exception.getMessage()));
    }

    private void deleteGdriveFile(String googleFileId) {
        if (MainActivity.mDriveServiceHelper == null) {
            return;
        }
        MainActivity.mDriveServiceHelper.deleteFolderFile(googleFileId)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Log.d(TAG, "onSuccess  "+googleFileId+" file deleted.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "onFailure: " + e);
                    }
                });
    }


    private void deleteLocalGdrivePdf(String name) {
        // Deletes only the direct children and ignores failures; a non-empty subdirectory stays
        // because File.delete does not remove it. A missing folder is a no-op.
        File fileDirectory = new File(getFilesDir().getPath() + "/" + name);
        if (fileDirectory.isDirectory() == true) {
            String[] children = fileDirectory.list();
            //list() may return null on an I/O error
            if (children != null && children.length > 0) {
                for (int k = 0; k < children.length; k++) {
                    new File(fileDirectory, children[k]).delete();
                }
            }
        }
    }

    private void deleteExtraFilesFromRootFolder() {
        try {
            File fileDirectory = new File(getFilesDir().getAbsolutePath());
            if (fileDirectory.isDirectory() == true) {
                String[] children = fileDirectory.list();
                //list() may return null on an I/O error
                if (children != null && children.length > 0) {
                    for (int k = 0; k < children.length; k++) {
                        String filename = new File(fileDirectory, children[k]).getName();
                        // Matches the text anywhere in the name, not just the extension, so
                        // "photo.jpg" and "jpgnotes.txt" both go; only the top level of the files
                        // directory is scanned.
                        if (filename.contains("jpg") || filename.contains("jpeg")) {
                            new File(fileDirectory, children[k]).delete();
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // Any failure is printed and the service carries on.
            ex.printStackTrace();
        }
    }


    /**
     * Renders each page of one downloaded PDF into image files in its PdfConverter album folder
     * off the main thread, returning a message string that onPostExecute checks to decide whether
     * to announce the import.
     */
    class MyProgressUpdateTask extends AsyncTask<Integer, Integer, String> {
        int size = 0;
        String selectedPdfName;
        String selectedPdf;

        public MyProgressUpdateTask(int size, String selectedPdfName, String selectedPdf) {
            this.size = size;
            this.selectedPdf = selectedPdf;
            this.selectedPdfName = selectedPdfName;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                //Bitmap for each page
                Bitmap myBitmap;
                // Pages run from 0 to size - 1, with a 100 ms pause after each, so a 20-page PDF
                // takes at least 2 seconds.
                for (int i = 0; i < size; i++) {
                    myBitmap = pdfUtils.getGDriveBitmap(new File(selectedPdf), i);
                    pdfUtils.createGriveNewImage(myBitmap, i, getFilesDir() + "/PdfConverter/" + selectedPdfName + "/");

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interruption stops the loop with the error text; images already
                        // written stay on disk.
                        return getString(R.string.error_please_try_again);
                    }
                }

            } catch (Exception file_got_protected) {
                // Any failure while reading or writing a page returns the same error text, so the
                // caller cannot tell the causes apart.
                file_got_protected.printStackTrace();
                return getString(R.string.error_please_try_again);
            }
            return selectedPdfName + getString(R.string.pdf_imported_successfuly);
        }

        @Override
        protected void onPostExecute(String finalPdfName) {
            // Success is detected by the absence of the error text because both outcomes arrive as
            // plain strings; only success shows a toast and sends the local "UPDATE" broadcast,
            // and failures stay silent here.
            if (!finalPdfName.contains(getString(R.string.error_please_try_again))) {
                Toast.makeText(MyGDriveService.this, finalPdfName, Toast.LENGTH_LONG).show();
                Intent i=new Intent();
                i.setAction("UPDATE");
                LocalBroadcastManager.getInstance(MyGDriveService.this).sendBroadcast(i);
            }
        }
    }
}
