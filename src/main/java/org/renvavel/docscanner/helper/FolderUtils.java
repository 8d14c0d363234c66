/*
 * Maps a folder picked with the system folder picker (a document tree Uri of the external
 * storage provider, such as "primary:Download") to its path on the device. "/" stands for a
 * folder that can't be mapped, which the callers refuse to save into.
 */
package org.renvavel.docscanner.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

public class FolderUtils {

    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    private FolderUtils() {
    }

    public static String getFullPathFromTreeUri(Uri treeUri, Context context) {
        if (treeUri == null || !EXTERNAL_STORAGE_AUTHORITY.equals(treeUri.getAuthority())) {
            return File.separator;
        }
        // The tree's document id is "<volume>:<path in the volume>".
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        String[] parts = documentId.split(":", 2);
        String volumePath = "primary".equalsIgnoreCase(parts[0])
                ? Environment.getExternalStorageDirectory().getPath()
                : "/storage/" + parts[0];
        String relativePath = parts.length > 1 ? parts[1] : "";
        if (relativePath.isEmpty()) {
            return volumePath;
        }
        return volumePath + File.separator + relativePath;
    }
}
