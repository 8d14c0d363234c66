/*
 * Replacement for the Drive REST helper, outside code that no package registry serves. Google's
 * server can't be reached here, so 'Drive' is a folder on this machine: the "driveFolder" value in
 * "settingPref" names it (default: Drive under the app's files dir). Ids are paths relative to it
 * ("" is the root); folders, uploads, updates, downloads and deletes happen there for real, each
 * answered through a Task.
 */
package com.gdriverest;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class DriveServiceHelper {
    public static final String TYPE_FOLDER = "application/vnd.google-apps.folder";
    // the work is local file copying: it runs at once, listeners still come on the main thread
    private final Executor mExecutor = Runnable::run;
    private final File mDrive;

    public DriveServiceHelper(File drive) {
        mDrive = drive;
    }

    // The 'Drive' of the signed-in account: the folder the setting names.
    public static File getGoogleDriveService(Context context, GoogleSignInAccount account, String appName) {
        String path = context.getSharedPreferences("settingPref", Context.MODE_PRIVATE)
                .getString("driveFolder", new File(context.getFilesDir(), "Drive").getPath());
        File drive = new File(path);
        drive.mkdirs();
        return drive;
    }

    // Every file and folder on 'Drive'.
    public Task<List<GoogleDriveFileHolder>> queryFiles() {
        return searchFolder(null);
    }

    public Task<List<GoogleDriveFileHolder>> searchFolder(String folderName) {
        return call(() -> {
            List<GoogleDriveFileHolder> list = new ArrayList<>();
            list(mDrive, list, folderName);
            return list;
        });
    }

    public Task<GoogleDriveFileHolder> createFolderIfNotExist(String folderName, String folderId) {
        return call(() -> {
            File folder = new File(at(folderId), folderName);
            if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("Cannot create " + folderName);
            return holder(folder);
        });
    }

    public Task<GoogleDriveFileHolder> uploadFile(File localFile, String mimeType, String folderId) {
        return call(() -> {
            File target = new File(at(folderId), localFile.getName());
            Files.copy(localFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return holder(target);
        });
    }

    public Task<GoogleDriveFileHolder> updatePdfFile(File localFile, String fileId, String name) {
        return call(() -> {
            File old = existing(fileId);
            File target = new File(old.getParentFile(), name);
            Files.copy(localFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (!old.equals(target)) old.delete();
            return holder(target);
        });
    }

    public Task<Void> downloadFile(File targetFile, String fileId) {
        return call(() -> {
            File source = existing(fileId);
            targetFile.getParentFile().mkdirs();
            Files.copy(source.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return null;
        });
    }

    public Task<Void> deleteFolderFile(String fileId) {
        return call(() -> {
            delete(existing(fileId));
            return null;
        });
    }

    private <T> Task<T> call(Callable<T> work) {
        return Tasks.call(mExecutor, work);
    }

    private File at(String id) {
        return id == null || id.isEmpty() ? mDrive : new File(mDrive, id);
    }

    private File existing(String id) throws FileNotFoundException {
        File file = at(id);
        if (!file.exists()) throw new FileNotFoundException("No file " + id + " on Drive");
        return file;
    }

    private GoogleDriveFileHolder holder(File file) {
        String id = mDrive.toURI().relativize(file.toURI()).getPath();
        if (id.endsWith("/")) id = id.substring(0, id.length() - 1);
        String type = file.isDirectory() ? TYPE_FOLDER
                : file.getName().toLowerCase().endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        return new GoogleDriveFileHolder(id, file.getName(), type);
    }

    // Adds the files under dir (only the folders named folderName when one is given).
    private void list(File dir, List<GoogleDriveFileHolder> list, String folderName) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (folderName == null || (file.isDirectory() && file.getName().equals(folderName))) list.add(holder(file));
            if (file.isDirectory()) list(file, list, folderName);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
