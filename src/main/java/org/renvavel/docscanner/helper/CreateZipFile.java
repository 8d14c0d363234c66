/*
 * Packs files or folders into zip archives and hands them to other apps through share intents.
 * zipSingleFile and zipFileAtPath each write one archive and share it through shareZipFile.
 * multipleZipFileAtPath writes one archive per name and shares them all together. zipSubFolder
 * walks folders recursively and names each entry relative to the folder's parent, so the folder
 * name becomes the archive's top level. The three public zip methods print exceptions rather than
 * throw them.
 */
package org.renvavel.docscanner.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.scanlibrary.common.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.renvavel.docscanner.R;

public class CreateZipFile {

    /**
     * context resolves the FileProvider URI and reads resources; activity launches the share
     * intents.
     */
    Context context;
    Activity activity;

    public CreateZipFile(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Writes the single file at sourcePath into the archive at zipFilePath under the file's bare
     * name, then shares the archive. The streams are closed by try-with-resources.
     */
    public void zipSingleFile(String sourcePath,String zipFilePath){

        File dir = new File(sourcePath);
        if (!dir.exists()) {
            dir.mkdir();
            Log.i("", "Created a new directory for PDF");
        }

        try (FileOutputStream fos = new FileOutputStream(zipFilePath);
             ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
             FileInputStream fi = new FileInputStream(sourcePath);
             BufferedInputStream origin = new BufferedInputStream(fi, 2048)) {
            byte[] bytesIn = new byte[2048];

            // The entry name is only the last path segment, so "dir/doc.pdf" is stored as
            // "doc.pdf".
            ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
            zos.putNextEntry(entry);
            int read=0;
            // Copies in chunks of up to 2048 bytes until read returns -1 at the end of the file.
            while ((read = origin.read(bytesIn, 0, 2048)) != -1) {
                zos.write(bytesIn, 0, read);
            }

            // Closed explicitly before sharing, so the archive's central directory is written
            // before another app reads the file. The later automatic close then does nothing.
            zos.close();

            shareZipFile(new File(zipFilePath));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Zips each named folder (or file) under the source directory into its own
     * archive in the zip directory and shares all archives together.
     *
     * @param sourceNames
     * @param sourceDir
     * @param zipDir
     */
    public void multipleZipFileAtPath(ArrayList<String> sourceNames, String sourceDir,String zipDir) {
        ArrayList<Uri> fileUris = new ArrayList<>();
        for (String sourceName : sourceNames) {
            // Names are joined directly, so sourceDir and zipDir must end with a separator. For
            // example, "/x/" and "a" give the source "/x/a/" and the archive "/x/a.zip".
            String sourcePath = sourceDir + sourceName + "/";
            File source = new File(sourcePath);
            String zipPath = zipDir + sourceName + ".zip";
            try (FileOutputStream dest = new FileOutputStream(zipPath);
                 ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
                if (!source.isDirectory()) {
                    byte[] bytesIn = new byte[2048];


                    try (FileInputStream fi = new FileInputStream(sourcePath);
                         BufferedInputStream origin = new BufferedInputStream(fi, 2048)) {
                        ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
                        out.putNextEntry(entry);
                        int read=0;
                        while ((read = origin.read(bytesIn, 0, 2048)) != -1) {
                            out.write(bytesIn, 0, read);
                        }
                    }
                } else {
                    // Passes the length of the parent path, so each entry name is the file's path
                    // after that parent, keeping the folder itself as the archive's top directory.
                    zipSubFolder(out, source, source.getParent().length());
                }

                // Closed before the URI is added, so the archive is complete by the time it is
                // shared.
                out.close();
                File file = new File(zipDir + sourceName + ".zip");
                // Only archives written without an exception get a URI; when a name fails, it is
                // skipped and the loop continues.
                Uri contentUri = FileProvider.getUriForFile(context, context.getString(R.string.content_provide_path), file);
                fileUris.add(contentUri);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        // Nothing is shared if the name list was empty or every name failed.
        if (fileUris.isEmpty())
            return;
        Intent shareIntent = new Intent();
        // All archives go into one ACTION_SEND_MULTIPLE intent as an EXTRA_STREAM list.
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("application/zip");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        activity.startActivity(shareIntent);

    }

    /**
     * Zips a folder at the given folder's all inner files and sub-folders
     *
     * @param sourceName
     * @param zipDir
     */
    public void zipFileAtPath(String sourceName, String zipDir) {
        File dir = new File(sourceName);
        if (!dir.exists()) {
            dir.mkdir();
            Log.i("", "Created a new directory for PDF");
        }

        // zipDir is the full path of the archive file, not a directory; the file is created or
        // overwritten.
        try (FileOutputStream dest = new FileOutputStream(zipDir);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
            if (!dir.isDirectory()) {
                byte[] bytesIn = new byte[2048];


                try (FileInputStream fi = new FileInputStream(sourceName);
                     BufferedInputStream origin = new BufferedInputStream(fi, 2048)) {
                    ZipEntry entry = new ZipEntry(getLastPathComponent(sourceName));
                    out.putNextEntry(entry);
                    int read=0;
                    while ((read = origin.read(bytesIn, 0, 2048)) != -1) {
                        out.write(bytesIn, 0, read);
                    }
                }
            } else {
                // The folder's files are added recursively with names relative to its parent, so
                // the folder name leads each entry.
                zipSubFolder(out, dir, dir.getParent().length());
            }

            // Closed before sharing so the archive is complete when the receiving app reads it.
            out.close();

            shareZipFile(new File(zipDir));
        } catch (Exception e) {
            e.printStackTrace();

        }
    }




    /**
     * Zips a subfolder
     *
     * @param out
     * @param folder
     * @param basePathLength
     * @throws IOException
     */
    private void zipSubFolder(ZipOutputStream out, File folder, int basePathLength) throws IOException {

        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        for (File file : fileList) {
            // Recurses into subfolders with the same base length, so nested entries keep their
            // full relative path; empty folders produce no entry.
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                String unmodifiedFilePath = file.getPath();
                // Cuts the shared parent prefix off the file's path to form the entry name.
                String relativePath = unmodifiedFilePath.substring(basePathLength);
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, 2048);
                ZipEntry entry = new ZipEntry(relativePath);
                out.putNextEntry(entry);
                int read=0;
                byte[] bytesIn = new byte[2048];
                while ((read = origin.read(bytesIn, 0, 2048)) != -1) {
                    out.write(bytesIn, 0, read);
                }
                origin.close();
            }
        }
    }

    /**
     * Returns the text after the last '/', so "a/b/c.pdf" gives "c.pdf". A trailing slash is
     * ignored because split drops trailing empty strings, and a string made only of slashes gives
     * an empty string.
     */
    public String getLastPathComponent(String filePath) {
        String[] segments = filePath.split("/");
        if (segments.length == 0)
            return "";
        return segments[segments.length - 1];
    }

    /**
     * Wraps the archive in a FileProvider content URI and sends it with ACTION_SEND as
     * application/zip, granting the receiver read access. The promotional text is added only when
     * Constants.SHOW_ADS is set.
     */
    private void shareZipFile(File file){

        Uri contentUri = FileProvider.getUriForFile(context, context.getString(R.string.content_provide_path), file);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("application/zip");
        share.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        if (Constants.SHOW_ADS)
            share.putExtra(Intent.EXTRA_TEXT, "Zip Made By - 'Sign Doc' App \n" +
                    context.getResources().getString(renvavel.scanlibrary.R.string.get_it_from_play_store));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        activity.startActivity(share);
    }

}
