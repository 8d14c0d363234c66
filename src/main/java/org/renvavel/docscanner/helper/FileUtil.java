/*
 * Turns a Uri handed to the app (a content Uri from another app or the document picker, or a
 * file Uri) into a local file the app can read by path: the content is copied into the cache
 * folder "received", under the name the provider gives the document (its last path segment when
 * it gives none), replacing an earlier copy of the same name. A Uri of such a copy gives the copy.
 */
package org.renvavel.docscanner.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    private FileUtil() {
    }

    public static File from(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No file was given");
        }
        File directory = new File(context.getCacheDir(), "received");
        directory.mkdirs();
        File file = new File(directory, getFileName(context, uri));
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && file.equals(new File(uri.getPath()))) {
            // Already the local copy (a file received before and handed on): copying it onto
            // itself would empty it.
            return file;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            com.scanlibrary.Utils.copy(in, out);
        }
        return file;
    }

    private static String getFileName(Context context, Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // A name is never a path: only its last part is kept.
        name = name == null ? "" : name.substring(name.lastIndexOf('/') + 1);
        return name.isEmpty() ? "file" : name;
    }
}
