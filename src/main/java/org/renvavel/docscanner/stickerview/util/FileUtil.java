/*
 * Builds a timestamp-named .jpg path, either in a subfolder of the public Pictures directory or in
 * internal storage. getNewFile checks whether external storage is mounted. If it is, getFolderName
 * creates the subfolder when needed; if it is not, the app's private files directory is used. Only
 * a File object is returned, and nothing is written to disk.
 */
package org.renvavel.docscanner.stickerview.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Returns the absolute path of the subfolder, creating any missing parent folders. If creation
     * fails it returns an empty string, which getNewFile treats as failure.
     */
    public static String getFolderName(String lastPath) {
        File fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), lastPath);
        if (!fileDir.exists()) {
            boolean result = fileDir.mkdirs();
            if (!result)
                return "";
        }
        return fileDir.getAbsolutePath();
    }

    // whether has sd card
    private static boolean isSDAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static File getNewFile(Context context, String path) {
        // The pattern gives names of the form yyyyMMdd_HHmmss, to the second, so two calls within
        // the same second with the same path give the same file name.
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String name = s.format(new Date());
        String result = "";
        if (isSDAvailable()) {
            String folder = getFolderName(path);
            // When the external folder cannot be created the method returns null instead of
            // falling back to internal storage, so callers must handle null.
            if (TextUtils.isEmpty(folder))
                return null;
            result = folder + File.separator + name + ".jpg";
        } else
            result = context.getFilesDir().getPath() + File.separator + name + ".jpg";
        if (TextUtils.isEmpty(result))
            return null;
        else
            return new File(result);
    }
}
