/*
 * Helpers of the scan screens and the file lists: reading an image from a Uri, writing a bitmap
 * to a file and handing back its Uri, the JPEG reduction of the editor's Reduce tab, readable file
 * sizes, dates and names, and the network check. ScanActivity tells it which page file a scan
 * edits: the scan's result is written there.
 */
package com.scanlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.scanlibrary.finalScanActivity.CompressImageFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import renvavel.scanlibrary.R;

public class Utils {

    /**
     * The file the last reduction of the Reduce tab was written to.
     */
    public static Uri reducedSizeUri;

    /**
     * The page file the running scan edits (its "selectContent"), or the page being compressed;
     * null when none.
     */
    public static String resultPath;

    /**
     * Callers make one before using the helpers, which are all static; it keeps nothing.
     */
    public Utils(Context context) {
    }

    /**
     * Decodes the image at uri (a file or content Uri).
     */
    public static Bitmap getBitmap(Context context, Uri uri) throws IOException {
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap == null) {
                throw new IOException("Not an image: " + uri);
            }
            return bitmap;
        }
    }

    /**
     * A mutable copy of bitmap.
     */
    public static Bitmap cloneBitmap(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Writes bitmap as a JPEG: with isResult, as the scan's result to the page file being edited;
     * otherwise to name.jpg in the cache. Returns the file's Uri.
     */
    public static Uri bitmapToUriConverter(Context context, String name, Bitmap bitmap, boolean isResult) {
        if (isResult && resultPath != null) {
            return bitmapToUriConvert(name, bitmap);
        }
        return writeJpeg(bitmap, 100, new File(context.getCacheDir(), name + ".jpg"));
    }

    /**
     * Writes bitmap as the scan's result to the page file being edited and returns its Uri.
     */
    public static Uri bitmapToUriConvert(String name, Bitmap bitmap) {
        return saveRotatedImage(bitmap, resultPath);
    }

    /**
     * Writes bitmap as a JPEG to path and returns the file's Uri.
     */
    public static Uri saveRotatedImage(Bitmap bitmap, String path) {
        return writeJpeg(bitmap, 100, new File(path));
    }

    /**
     * Encodes bitmap as a JPEG whose quality falls from 100 by 8 for each step of value (0 to 10),
     * writes it to reduced.jpg in the cache (reducedSizeUri), shows its size on the Reduce tab and
     * returns the picture as the JPEG shows it.
     */
    public static Bitmap bitmapCompress(Context context, Bitmap bitmap, int value) {
        File file = new File(context.getCacheDir(), "reduced.jpg");
        reducedSizeUri = writeJpeg(bitmap, 100 - 8 * value, file);
        if (CompressImageFragment.imageSizeTv != null) {
            CompressImageFragment.imageSizeTv.setText(fileSize(file));
        }
        try {
            return getBitmap(context, reducedSizeUri);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Copies the file at uri onto the page file being edited, so that callers reading the page
     * from disk find the result there too.
     */
    public static void keepAsResult(Context context, Uri uri) {
        if (resultPath == null || uri == null) {
            return;
        }
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(resultPath)) {
            copy(input, output);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies all of input to output. */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    private static Uri writeJpeg(Bitmap bitmap, int quality, File file) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        try (FileOutputStream output = new FileOutputStream(file)) {
            bytes.writeTo(output);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * The file's size in readable units, such as "0 B" or "1.25 MB".
     */
    public static String fileSize(File file) {
        long size = file.length();
        if (size <= 0) return "0 B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Day, month and year of a Date.toString() text ("Mon Jan 05 10:20:30 GMT 2024"), as
     * "05 Jan 2024".
     */
    public static String splitDate(String date) {
        String[] parts = date.split(" ");
        return parts[2] + " " + parts[1] + " " + parts[parts.length - 1];
    }

    /**
     * The last part of a path: the name of the file or folder.
     */
    public static String splitName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file name of an image path.
     */
    public static String splitImageName(String path) {
        return splitName(path);
    }

    /**
     * A file name without its extension.
     */
    public static String splitImageNameTwo(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Whether the device has a connected network; if not and showDialog, says so in a dialog
     * drawn with the theme themeResId.
     */
    public static boolean isNetworkConnected(Context context, boolean showDialog, int themeResId) {
        return org.renvavel.docscanner.helper.Utils.isNetworkConnected(context, showDialog, themeResId);
    }
}
